/*
 * Wraps the given final challenge bytes as a TLV tagged with the final challenge entry of the tags
 * enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagFinalChallenge extends UAF1TLV {

	public TagFinalChallenge(byte[] challenge) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_FINAL_CHALLENGE.id);
		value = new UAFValue(challenge);

	}
}
