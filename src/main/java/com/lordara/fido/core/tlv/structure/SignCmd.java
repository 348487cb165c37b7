/*
 * Builds the sign command TLV, gathering child tags in a list so that optional inputs can be
 * skipped. Authenticator index, final challenge and key handle access token are always added. App
 * ID, transaction content, user verify token and key handle appear only when non-null, and the
 * children keep the order in which they were added.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAppID;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorIndex;
import com.lordara.fido.core.tlv.tag.TagFinalChallenge;
import com.lordara.fido.core.tlv.tag.TagKeyHandle;
import com.lordara.fido.core.tlv.tag.TagKeyHandleAccessToken;
import com.lordara.fido.core.tlv.tag.TagTransactionContent;
import com.lordara.fido.core.tlv.tag.TagUserVerifyToken;

import java.util.ArrayList;

public class SignCmd extends UAF1TLV {
    public SignCmd(byte authIdx, byte[] appId, byte[] finalChall, byte[] transactionContent,
                   byte[] keyHandleAccessToken, byte[] userVerifyToken, byte[] keyHandle) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_SIGN_CMD.id);
        ArrayList<UAF1TLV> tlvs = new ArrayList<UAF1TLV>();
        tlvs.add(new TagAuthenticatorIndex(authIdx));
        if (appId != null) {
            tlvs.add(new TagAppID(appId));
        }
        tlvs.add(new TagFinalChallenge(finalChall));
        if (transactionContent != null) {
            tlvs.add(new TagTransactionContent(transactionContent));
        }
        tlvs.add(new TagKeyHandleAccessToken(keyHandleAccessToken));
        if (userVerifyToken != null) {
            tlvs.add(new TagUserVerifyToken(userVerifyToken));
        }
        if (keyHandle != null) {
            tlvs.add(new TagKeyHandle(keyHandle));
        }
        // For example, with only the app ID and key handle null, the value has five children:
        // index, challenge, transaction content, access token and user verify token.
        value = new UAFValue(tlvs.toArray(new UAF1TLV[tlvs.size()]));
    }
}
