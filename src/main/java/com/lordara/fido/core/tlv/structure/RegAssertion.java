/*
 * Builds the registration assertion TLV by nesting a prebuilt UAFV1_KRD block followed by an
 * AttestationBasicFull block, both placed without change.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class RegAssertion extends UAF1TLV {
    public RegAssertion(UAFV1_KRD krd, AttestationBasicFull attestationBasicFull) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_REG_ASSERTION.id);
        value = new UAFValue(new UAF1TLV[]{
                krd,
                attestationBasicFull
        });
    }
}
