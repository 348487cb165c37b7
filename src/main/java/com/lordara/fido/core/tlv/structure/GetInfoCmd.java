/*
 * Builds the GetInfo command TLV, which carries no children; its value is made from a zero-length
 * byte array rather than from a TLV array.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class GetInfoCmd extends UAF1TLV {
    public GetInfoCmd() throws Exception {
        tag = new UAFTag((short)TagsEnum.TAG_UAFV1_GETINFO_CMD.id);
        value = new UAFValue(new byte[]{});
    }
}
