/*
 * Builds the GetInfo response TLV from a status code, an API version byte and a prebuilt
 * authenticator info tag, nested as children in that order.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagApiVersion;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorInfo;
import com.lordara.fido.core.tlv.tag.TagStatusCode;

public class GetInfoCmdResp extends UAF1TLV {
    public GetInfoCmdResp(short status, byte apiVersion, TagAuthenticatorInfo authenticatorInfo) throws Exception {
        tag = new UAFTag((short)TagsEnum.TAG_UAFV1_GETINFO_CMD_RESPONSE.id);
        // The authenticator info object is placed as given rather than rewrapped, so the caller
        // must build it fully beforehand.
        value = new UAFValue(new UAF1TLV[] {
                new TagStatusCode(status),
                new TagApiVersion(apiVersion),
                authenticatorInfo
        });
    }
}
