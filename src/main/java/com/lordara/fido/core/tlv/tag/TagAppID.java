/*
 * Wraps the given application ID bytes as a TLV tagged with the application ID entry of the tags
 * enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagAppID extends UAF1TLV {

	public TagAppID(byte[] appId) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_APPID.id);
		value = new UAFValue(appId);				
	}
}
