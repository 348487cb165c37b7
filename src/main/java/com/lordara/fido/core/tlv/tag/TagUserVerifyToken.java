/*
 * Wraps the given user verification token bytes as a TLV tagged with the user-verify token entry
 * of the tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagUserVerifyToken extends UAF1TLV {
	
	public TagUserVerifyToken(byte[] token) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_USERVERIFY_TOKEN.id);
		value = new UAFValue(token);
		
	}
}
