/*
 * Wraps the given authenticator nonce bytes as a TLV tagged with the authenticator nonce entry of
 * the tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagAuthenticatorNonce extends UAF1TLV {
	
	public TagAuthenticatorNonce(byte[] nonce) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_AUTHENTICATOR_NONCE.id);
		value = new UAFValue(nonce);
		
	}

}
