/*
 * Assembles an authenticator-info TLV whose value is a list of child TLVs in a fixed order. The
 * order is index, AAID, metadata, optional display content type, optional PNG characteristics,
 * assertion scheme, then attestation type.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

import java.util.ArrayList;
import java.util.List;

public class TagAuthenticatorInfo extends UAF1TLV {

	public TagAuthenticatorInfo(byte authenticatorIndex, byte[] aaid, TagAuthenticatorMetadata authenticatorMetadata,
			byte[] tcDisplayContentType, TagTCDisplayPngChar tcDisplayPngCharacteristics, byte[] assertionScheme,
			short attestationType) throws Exception {
		this.tag = new UAFTag((short) TagsEnum.TAG_AUTHENTICATOR_INFO.id);

		// The list collects the children in order, and it is then turned into an array for
		// UAFValue.
		List<UAF1TLV> tlvList = new ArrayList<>();
		tlvList.add(new TagAuthenticatorIndex(authenticatorIndex)); // 0
		tlvList.add(new TagAAID(aaid)); // 1
		tlvList.add(authenticatorMetadata); // 2
		// The two display entries are added only when they are non-null. The trailing numbers
		// therefore match positions only when both are present; with neither, the scheme sits at
		// position 3.
		if (tcDisplayContentType != null)
			tlvList.add(new TagTCDisplayContentType(tcDisplayContentType)); // 3
		if (tcDisplayPngCharacteristics != null)
			tlvList.add(tcDisplayPngCharacteristics); // 4
		tlvList.add(new TagAssertionScheme(assertionScheme)); // 5
		tlvList.add(new TagAttestationType(attestationType)); // 6
		value = new UAFValue(tlvList.toArray(new UAF1TLV[tlvList.size()]));
	}
}
