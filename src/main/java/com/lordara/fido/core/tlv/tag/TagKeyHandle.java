/*
 * Wraps the given key handle bytes as a TLV tagged with the key handle entry of the tags
 * enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagKeyHandle extends UAF1TLV {
	
	public TagKeyHandle(byte[] keyHandle) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_KEYHANDLE.id);
		value = new UAFValue(keyHandle);
		
	}

}
