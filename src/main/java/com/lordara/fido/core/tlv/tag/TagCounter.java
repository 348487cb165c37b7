/*
 * Represents a counters TLV holding a signature counter and an optional registration counter. It
 * is either parsed from an existing TLV or built from one or two ints.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.UnsignedUtil;

public class TagCounter extends UAF1TLV {
	public int signatureCounter;
	public int registrationCounter;

	/**
	 * Reuses the tag and value objects of the parsed TLV, then decodes the counters from the
	 * value's raw bytes.
	 */
	public TagCounter(UAF1TLV tlv) throws Exception {
		this.tag = tlv.tag;
		this.value = tlv.value;

		byte[] rawData = value.toRawData();
		ByteInputStream is = new ByteInputStream(rawData);
		// Unsigned values above 2147483647 read back negative.
		signatureCounter = UnsignedUtil.read_UAFV1_UINT32(is);
		// The second counter is read only when bytes remain after the first; otherwise
		// registrationCounter keeps its default of 0.
		if (is.available() > 0)
			registrationCounter = UnsignedUtil.read_UAFV1_UINT32(is);
		is.close();
	}

	public TagCounter(int signatureCounter) throws Exception {
		this.tag = new UAFTag((short) TagsEnum.TAG_COUNTERS.id);
		// Only the signature counter is stored here, so a TLV parsed back from this value leaves
		// registrationCounter at 0.
		this.value = new UAFValue(new int[] { signatureCounter });
	}

	public TagCounter(int signatureCounter, int registrationCounter) throws Exception {
		this.tag = new UAFTag((short) TagsEnum.TAG_COUNTERS.id);
		this.value = new UAFValue(new int[] { signatureCounter, registrationCounter });

	}
}
