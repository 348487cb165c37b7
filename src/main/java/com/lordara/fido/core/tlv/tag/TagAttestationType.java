/*
 * Builds a TLV that carries a single short attestation type under the attestation type tag, using
 * UAFValue's short constructor.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagAttestationType extends UAF1TLV {

	public TagAttestationType(short type) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_ATTESTATION_TYPE.id);
		value = new UAFValue(type);
	}

}
