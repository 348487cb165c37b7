/*
 * Wraps the given user name bytes as a TLV tagged with the user name entry of the tags
 * enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagUserName extends UAF1TLV {

	public TagUserName(byte[] userName) throws Exception {
		tag = new UAFTag((short) TagsEnum.TAG_USERNAME.id);
		value = new UAFValue(userName);
	}

}
