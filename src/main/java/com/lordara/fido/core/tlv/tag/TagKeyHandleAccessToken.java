/*
 * Wraps the given key handle access token bytes as a TLV tagged with the key handle access token
 * entry of the tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagKeyHandleAccessToken extends UAF1TLV {
	
	public TagKeyHandleAccessToken(byte[] token) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id);
		value = new UAFValue(token);
		
	}

}
