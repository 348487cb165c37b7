/*
 * Wraps the given assertion scheme bytes as a TLV tagged with the assertion scheme entry of the
 * tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagAssertionScheme extends UAF1TLV {

	public TagAssertionScheme(byte[] scheme) throws Exception {
		tag = new UAFTag((short) TagsEnum.TAG_ASSERTION_SCHEME.id);
		value = new UAFValue(scheme);
	}
}
