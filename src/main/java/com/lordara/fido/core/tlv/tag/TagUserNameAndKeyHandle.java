/*
 * Builds a composite TLV whose value nests a user-name TLV followed by a key-handle TLV. Each
 * child is built from the matching byte array argument.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagUserNameAndKeyHandle extends UAF1TLV {
	
	public TagUserNameAndKeyHandle(byte[] username, byte[] keyhandle) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_USERNAME_AND_KEYHANDLE.id);
		value = new UAFValue(new UAF1TLV[]{ new TagUserName(username), new TagKeyHandle(keyhandle)});
	}
}
