/*
 * Holds the PNG characteristics for a transaction display and serializes them into a little-endian
 * value. The value holds a 13-byte header, followed by optional palette bytes copied in as they
 * are.
 */
package com.lordara.fido.core.tlv.tag;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TagTCDisplayPngChar extends UAF1TLV {
	public int width;
	public int height;
	public byte bitDepth;
	public byte colorType;
	public byte compression;
	public byte filter;
	public byte interlace;
	public byte[] plte;

	public TagTCDisplayPngChar(int width, int height, byte bitDepth, byte colorType, byte compression, byte filter,
			byte interlace, byte[] plte) throws Exception {
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
		this.colorType = colorType;
		this.compression = compression;
		this.filter = filter;
		this.interlace = interlace;
		this.plte = plte;

		tag = new UAFTag((short) TagsEnum.TAG_TC_DISPLAY_PNG_CHARACTERISTICS.id);

		// All fields are set before this call because toByteArray reads them to build the stored
		// value.
		value = new UAFValue(toByteArray());
	}

	public byte[] toByteArray() {
		byte[] data;
		// The header takes 4 bytes for width, 4 for height and 5 single bytes, which gives 13. A
		// 6-byte palette makes the total 19, and a null palette writes none.
		if (plte == null)
			data = new byte[13];
		else
			data = new byte[13 + plte.length];
		ByteBuffer bb = ByteBuffer.wrap(data);
		// In little-endian order, a width of 320 is written as the bytes 40 01 00 00.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(width);
		bb.putInt(height);
		bb.put(bitDepth);
		bb.put(colorType);
		bb.put(compression);
		bb.put(filter);
		bb.put(interlace);
		if (plte != null)
			bb.put(plte);

		return data;
	}
}
