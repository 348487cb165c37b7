/*
 * Builds a TLV that carries one authenticator index byte under the authenticator index tag, using
 * UAFValue's byte constructor.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagAuthenticatorIndex extends UAF1TLV {
	
	public TagAuthenticatorIndex(byte index) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_AUTHENTICATOR_INDEX.id);
		value = new UAFValue(index);
	}

}
