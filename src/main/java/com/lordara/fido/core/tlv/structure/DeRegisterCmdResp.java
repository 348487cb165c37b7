/*
 * Builds the deregistration response TLV. Its value holds a single child, the status code passed
 * in, and nothing else is added whatever the status is.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagStatusCode;

public class DeRegisterCmdResp extends UAF1TLV {
    public DeRegisterCmdResp(short status) throws Exception {
        tag = new UAFTag((short)TagsEnum.TAG_UAFV1_DEREGISTER_CMD_RESPONSE.id);
        value = new UAFValue(new UAF1TLV[] {
                new TagStatusCode(status)
        });
    }
}
