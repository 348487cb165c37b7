/*
 * Builds the sign command response TLV under one tag in three forms: status only, status with a
 * user name and key handle tag, or status with an authenticator assertion tag. The second and
 * third forms take prebuilt child objects and place them after the status unchanged.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorAssertion;
import com.lordara.fido.core.tlv.tag.TagStatusCode;
import com.lordara.fido.core.tlv.tag.TagUserNameAndKeyHandle;

public class SignCmdResp extends UAF1TLV {
    public SignCmdResp(short statusCode) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_SIGN_CMD_RESPONSE.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagStatusCode(statusCode)
        });
    }

    /**
     * This form and the assertion form take the same number of parameters, so the type of the
     * second argument selects which one runs.
     */
    public SignCmdResp(short status, TagUserNameAndKeyHandle userNameAndKeyHandle) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_SIGN_CMD_RESPONSE.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagStatusCode(status),
                userNameAndKeyHandle
        });
    }

    public SignCmdResp(short status, TagAuthenticatorAssertion authenticatorAssertion) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_SIGN_CMD_RESPONSE.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagStatusCode(status),
                authenticatorAssertion
        });
    }
}
