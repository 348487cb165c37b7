/*
 * Wraps the given public key bytes as a TLV tagged with the public key entry of the tags
 * enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagPubKey extends UAF1TLV {
	
	public TagPubKey(byte[] data) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_PUB_KEY.id);
		value = new UAFValue(data);
	}
}
