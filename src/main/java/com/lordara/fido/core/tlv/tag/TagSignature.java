/*
 * Wraps the given signature bytes as a TLV tagged with the signature entry of the tags
 * enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagSignature extends UAF1TLV {
	
	public TagSignature(byte[] signature) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_SIGNATURE.id);
		value = new UAFValue(signature);
		
	}

}
