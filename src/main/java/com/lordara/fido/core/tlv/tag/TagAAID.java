/*
 * Wraps the given AAID bytes as a TLV whose tag is taken from the AAID entry of the tags
 * enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagAAID extends UAF1TLV {

	public TagAAID(byte[] aaid) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_AAID.id);
		value = new UAFValue(aaid);

	}

}
