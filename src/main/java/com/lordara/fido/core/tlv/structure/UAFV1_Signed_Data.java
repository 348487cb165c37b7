/*
 * Builds the UAFV1_Signed_Data TLV that AuthAssertion places before its signature. Its inputs are
 * the AAID, assertion info, authenticator nonce, final challenge, transaction content hash, key ID
 * and sign counter, each in its own child tag in that order.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAAID;
import com.lordara.fido.core.tlv.tag.TagAssertionInfo;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorNonce;
import com.lordara.fido.core.tlv.tag.TagCounter;
import com.lordara.fido.core.tlv.tag.TagFinalChallenge;
import com.lordara.fido.core.tlv.tag.TagKeyID;
import com.lordara.fido.core.tlv.tag.TagTransactionContentHash;

public class UAFV1_Signed_Data extends UAF1TLV {
    public UAFV1_Signed_Data(byte[] aaid, TagAssertionInfo assertionInfo, byte[] authenticatorNonce,
                             byte[] finalChallenge, byte[] transactionContentHash, byte[] keyId,
                             int signCounter) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_SIGNED_DATA.id);
        // Only one counter is passed to TagCounter here, whereas UAFV1_KRD gives it both a
        // signature and a registration counter; unlike SignCmd, no input is optional.
        value = new UAFValue(new UAF1TLV[]{
                new TagAAID(aaid),
                assertionInfo,
                new TagAuthenticatorNonce(authenticatorNonce),
                new TagFinalChallenge(finalChallenge),
                new TagTransactionContentHash(transactionContentHash),
                new TagKeyID(keyId),
                new TagCounter(signCounter)
        });
    }
}
