/*
 * Wraps a prebuilt UAFV1_Signed_Data block and the signature over it into one authentication
 * assertion TLV, with the signed data as the first child and the signature tag second.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagSignature;

public class AuthAssertion extends UAF1TLV {
    public AuthAssertion(UAFV1_Signed_Data signed_data, byte[] signature) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_AUTH_ASSERTION.id);
        value = new UAFValue(new UAF1TLV[]{
                signed_data,
                new TagSignature(signature)
        });
    }
}
