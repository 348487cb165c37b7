/*
 * Wraps the given key ID bytes as a TLV tagged with the key ID entry of the tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagKeyID extends UAF1TLV {
	
	public TagKeyID(byte[] keyID) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_KEYID.id);
		value = new UAFValue(keyID);
	}

}
