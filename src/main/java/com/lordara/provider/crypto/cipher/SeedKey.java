/*
 * Wraps a raw 16-byte SEED secret that zeroize can clear in place, and that serializes as a length
 * byte followed by the key bytes.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

public class SeedKey implements Zeroizable, SecretKey,
		com.lordara.cryptox.SecretKey, Externalizable {
	private byte[] key;
	static final long serialVersionUID = 1L;

	public SeedKey() {
	}

	/**
	 * Only the first 16 bytes are copied; a shorter array makes arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	public SeedKey(byte[] key) {
		this.key = new byte[16];
		System.arraycopy(key, 0, this.key, 0, 16);
	}

	public byte[] getEncoded() {
		byte[] copy = new byte[16];
		// Returns a fresh copy, so callers cannot change the stored key through it.
		System.arraycopy(key, 0, copy, 0, copy.length);

		return copy;
	}

	public String getFormat() {
		return "RAW";
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.write((byte) key.length);
		out.write(key);
	}

	public void readExternal(ObjectInput in) throws IOException {
		int len = in.read();
		key = new byte[len];
		in.readFully(key, 0, len);
	}

	public void zeroize() {
		for (int i = 0; i < key.length; i++) {
			key[i] = 0;
		}
	}

	public String getAlgorithm() {
		return "SEED";
	}
}
