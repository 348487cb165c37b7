/*
 * Builds the TLV that pairs an attestation signature with its attestation certificate. Each is
 * wrapped in its own child tag under the basic-full attestation tag, signature first, and
 * RegAssertion places this block after its UAFV1_KRD.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAttestationCert;
import com.lordara.fido.core.tlv.tag.TagSignature;

public class AttestationBasicFull extends UAF1TLV {
    public AttestationBasicFull(byte[] signature, byte[] attestationCert) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_ATTESTATION_BASIC_FULL.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagSignature(signature),
                new TagAttestationCert(attestationCert)
        });
    }
}
