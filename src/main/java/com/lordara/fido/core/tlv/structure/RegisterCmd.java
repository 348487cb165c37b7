/*
 * Builds the register command TLV from six inputs, each wrapped in its own child tag in a fixed
 * order: authenticator index, app ID, final challenge, user name, attestation type and key handle
 * access token.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAppID;
import com.lordara.fido.core.tlv.tag.TagAttestationType;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorIndex;
import com.lordara.fido.core.tlv.tag.TagFinalChallenge;
import com.lordara.fido.core.tlv.tag.TagKeyHandleAccessToken;
import com.lordara.fido.core.tlv.tag.TagUserName;

public class RegisterCmd extends UAF1TLV {
    public RegisterCmd(byte authIdx, byte[] appId, byte[] finalChall,
                       byte[] username, short attestationType, byte[] keyHandleAccessToken) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_REGISTER_CMD.id);
        // Unlike DeRegisterCmd and SignCmd, no input here is checked for null, so every child tag
        // is always created and the value always has six children.
        value = new UAFValue(new UAF1TLV[]{
                new TagAuthenticatorIndex(authIdx),
                new TagAppID(appId),
                new TagFinalChallenge(finalChall),
                new TagUserName(username),
                new TagAttestationType(attestationType),
                new TagKeyHandleAccessToken(keyHandleAccessToken)
        });
    }
}
