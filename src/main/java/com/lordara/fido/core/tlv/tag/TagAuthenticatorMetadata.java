/*
 * Holds the authenticator metadata fields and serializes them into a fixed 15-byte little-endian
 * value. The value is built once, from the constructor arguments.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TagAuthenticatorMetadata extends UAF1TLV {
	public short authenticatorType;
	public byte maxKeyHandles;
	public int userVerification;
	public short keyProtection;
	public short matcherProtection;
	public short tcDisplay;
	public short authenticationAlg;

	public TagAuthenticatorMetadata(short authenticatorType, byte maxKeyHandles, int userVerification,
			short keyProtection, short matcherProtection, short tcDisplay, short authenticationAlg) throws Exception {
		this.authenticatorType = authenticatorType;
		this.maxKeyHandles = maxKeyHandles;
		this.userVerification = userVerification;
		this.keyProtection = keyProtection;
		this.matcherProtection = matcherProtection;
		this.tcDisplay = tcDisplay;
		this.authenticationAlg = authenticationAlg;

		this.tag = new UAFTag((short) TagsEnum.TAG_AUTHENTICATOR_METADATA.id);
		// The fields must already be assigned at this point, since toByteArray reads them to
		// produce the stored value.
		value = new UAFValue(toByteArray());
	}

	public byte[] toByteArray() {
		// The size is 2+1+4+2+2+2+2 = 15 bytes. userVerification is written as a full four-byte
		// int, and every other field except maxKeyHandles takes two bytes.
		byte[] data = new byte[15];
		ByteBuffer bb = ByteBuffer.wrap(data);
		// Because of little-endian order, an authenticatorType of 0x0004 is written as the bytes
		// 04 00.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(authenticatorType);
		bb.put(maxKeyHandles);
		bb.putInt(userVerification);

		bb.putShort(keyProtection);
		bb.putShort(matcherProtection);
		bb.putShort(tcDisplay);
		bb.putShort(authenticationAlg);

		return data;
	}
}
