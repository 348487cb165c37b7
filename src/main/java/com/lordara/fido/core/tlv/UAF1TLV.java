package com.lordara.fido.core.tlv;

/**
 * Unit of the declaration set
 */
public class UAF1TLV {
	/**
	 * Both fields must be set before toRawData is called, since encoding reads the tag id and the
	 * value.
	 */
	public UAFTag tag;
	public UAFValue value;
	
	public UAF1TLV() {
	}

	public byte[] toRawData() throws Exception {
		return UAF1TLVEncoder.encode(this);
	}
}
