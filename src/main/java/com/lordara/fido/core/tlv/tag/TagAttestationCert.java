/*
 * Wraps the given attestation certificate bytes as a TLV tagged with the attestation certificate
 * entry of the tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagAttestationCert extends UAF1TLV {
	
	public TagAttestationCert(byte[] cert) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_ATTESTATION_CERT.id);	
		value = new UAFValue(cert);
		
	}

}
