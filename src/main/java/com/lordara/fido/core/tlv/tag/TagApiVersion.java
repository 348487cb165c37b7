/*
 * Builds a TLV that carries one version byte under the API version tag, passing the byte to
 * UAFValue's byte constructor.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagApiVersion extends UAF1TLV {
	
	public TagApiVersion(byte version) throws Exception {
		tag = new UAFTag((short)TagsEnum.TAG_API_VERSION.id);	
		value = new UAFValue(version);
		
		
	}

}
