/*
 * Builds a TLV that carries a single short status code under the status code tag, using UAFValue's
 * short constructor.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagStatusCode extends UAF1TLV {
	
	public TagStatusCode(short statusCode) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_STATUS_CODE.id);
		value = new UAFValue(statusCode);
		
	}

}
