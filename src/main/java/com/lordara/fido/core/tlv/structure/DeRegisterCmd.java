/*
 * Builds a deregistration command TLV from an authenticator index, an optional app ID, a key ID
 * and a key handle access token. The child tags are collected in a list so that the app ID can be
 * left out.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAppID;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorIndex;
import com.lordara.fido.core.tlv.tag.TagKeyHandleAccessToken;
import com.lordara.fido.core.tlv.tag.TagKeyID;

import java.util.ArrayList;

public class DeRegisterCmd extends UAF1TLV {
    public DeRegisterCmd(byte authIdx, byte[] appId, byte[] keyId, byte[] keyHandleAccessToken) throws Exception {
        tag = new UAFTag((short)TagsEnum.TAG_UAFV1_DEREGISTER_CMD.id);
        ArrayList<UAF1TLV> tlvs = new ArrayList<UAF1TLV>();
        tlvs.add(new TagAuthenticatorIndex(authIdx));
        // A null appId leaves out the app ID child entirely rather than adding an empty one.
        if (appId != null) {
            tlvs.add(new TagAppID(appId));
        }

        tlvs.add(new TagKeyID(keyId));
        tlvs.add(new TagKeyHandleAccessToken(keyHandleAccessToken));
        // The list becomes an array sized to its count, so the value holds three or four children
        // in the order they were added.
        value = new UAFValue(tlvs.toArray(new UAF1TLV[tlvs.size()]));
    };
}
