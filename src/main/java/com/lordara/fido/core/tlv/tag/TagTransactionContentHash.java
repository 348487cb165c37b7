/*
 * Builds a transaction-content-hash TLV from the given bytes. A null hash is replaced with an
 * empty array, so UAFValue never receives null here.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

public class TagTransactionContentHash extends UAF1TLV {

	public TagTransactionContentHash(byte[] txHash) throws Exception {
		this.tag = new UAFTag((short) TagsEnum.TAG_TRANSACTION_CONTENT_HASH.id);
		this.value = new UAFValue((txHash != null) ? txHash : new byte[0]);
	}
}
