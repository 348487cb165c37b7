/*
 * Wraps the given transaction content bytes as a TLV tagged with the transaction content entry of
 * the tags enumeration.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagTransactionContent extends UAF1TLV {

	public TagTransactionContent(byte[] txContent) throws Exception {
		this.tag = new UAFTag((short) TagsEnum.TAG_TRANSACTION_CONTENT.id);
		this.value = new UAFValue(txContent);
	}
}
