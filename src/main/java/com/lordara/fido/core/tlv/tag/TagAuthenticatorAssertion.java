/*
 * Nests one registration or authentication assertion TLV as the only child of an
 * authenticator-assertion TLV. Both constructors use the same tag and differ only in which
 * assertion type they accept. The child is passed to UAFValue inside a one-element TLV array.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.structure.AuthAssertion;
import com.lordara.fido.core.tlv.structure.RegAssertion;

public class TagAuthenticatorAssertion extends UAF1TLV {

	public TagAuthenticatorAssertion(RegAssertion regAsm) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id);
		value = new UAFValue(new UAF1TLV[]{regAsm});
	}

	public TagAuthenticatorAssertion(AuthAssertion authAsm) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id);
		value = new UAFValue(new UAF1TLV[]{authAsm });
	}

}
