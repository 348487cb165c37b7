/*
 * Builds the register command response TLV in three shapes that share one tag: status only, status
 * plus an authenticator assertion, or those two plus a key handle. The constructor chosen decides
 * how many children the value holds.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorAssertion;
import com.lordara.fido.core.tlv.tag.TagKeyHandle;
import com.lordara.fido.core.tlv.tag.TagStatusCode;

public class RegisterCmdResp extends UAF1TLV {

    public RegisterCmdResp(short status) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_REGISTER_CMD_RESPONSE.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagStatusCode(status)
        });
    }

    /**
     * Adds a prebuilt assertion tag after the status, which gives two children.
     */
    public RegisterCmdResp(short status, TagAuthenticatorAssertion authenticatorAssertion) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_REGISTER_CMD_RESPONSE.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagStatusCode(status),
                authenticatorAssertion
        });
    }

    /**
     * Appends the raw key handle, wrapped in its own tag, as a third child after the assertion.
     */
    public RegisterCmdResp(short status, TagAuthenticatorAssertion authenticatorAssertion, byte[] keyHandle) throws Exception {
        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_REGISTER_CMD_RESPONSE.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagStatusCode(status),
                authenticatorAssertion,
                new TagKeyHandle(keyHandle)
        });
    }
}
