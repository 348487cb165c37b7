/*
 * Holds the assertion-info fields and converts them to and from a little-endian value of 5 or 7
 * bytes. The trailing two-byte public key algorithm is optional, and a value of 0 stands for its
 * absence.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.UnsignedUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TagAssertionInfo extends UAF1TLV {
	public short authVersion;
	public byte authMode;
	public short sigAlg;
	public short pkeyAlg = 0;

	/**
	 * Reads the fields in wire order: a two-byte version, a one-byte mode, then a two-byte
	 * signature algorithm. The constructor sets only these fields from the given TLV.
	 */
	public TagAssertionInfo(UAF1TLV tlv) throws Exception {
		ByteInputStream is = new ByteInputStream(tlv.value.toRawData());
		authVersion = (short) UnsignedUtil.read_UAFV1_UINT16(is);
		authMode = is.readByte();
		sigAlg = (short) UnsignedUtil.read_UAFV1_UINT16(is);
		// The public key algorithm is read only when bytes remain after the signature algorithm;
		// otherwise pkeyAlg keeps its default of 0.
		if (is.available() > 0) {
			pkeyAlg = (short) UnsignedUtil.read_UAFV1_UINT16(is);
		}
	}

	public TagAssertionInfo(short authVersion, byte authMode, short sigAlg, short pkeyAlg) throws Exception {
		this.authVersion = authVersion;
		this.authMode = authMode;
		this.sigAlg = sigAlg;
		this.pkeyAlg = pkeyAlg;

		tag = new UAFTag((short) TagsEnum.TAG_ASSERTION_INFO.id);
		// The fields are assigned before this call because toByteArray serializes whatever they
		// hold at that moment.
		value = new UAFValue(toByteArray());
	}

	public byte[] toByteArray() {
		byte[] data;
		// A pkeyAlg of 0 is left out. For example, 2+1+2 gives 5 bytes, and any non-zero pkeyAlg
		// adds 2 more for 7.
		if (this.pkeyAlg == 0)
			data = new byte[5];
		else
			data = new byte[7];

		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(authVersion);
		bb.put(authMode);
		bb.putShort(sigAlg);
		if (pkeyAlg != 0)
			bb.putShort(pkeyAlg);

		return data;
	}
}
