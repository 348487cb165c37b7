/*
 * Wraps the given display content type bytes as a TLV tagged with the display content type entry
 * of the tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagTCDisplayContentType extends UAF1TLV {
	
	public TagTCDisplayContentType(byte[] contentType) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_TC_DISPLAY_CONTENT_TYPE.id);
		value = new UAFValue(contentType);
		
	}

}
