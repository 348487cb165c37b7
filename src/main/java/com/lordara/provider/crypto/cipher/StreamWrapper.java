/*
 * Runs CFB and OFB stream encryption over a block-cipher delegate, leaving the per-segment and
 * per-byte work to the CFBWrapper and OFBWrapper subclasses. Initialisation records the mode and
 * random source, sets up the delegate and copies the IV into the shared iv buffer of length
 * blockSize. Update and doFinal both go through the five-argument _engineDoFinal. It picks the
 * segment size from modeName and calls encryptBlock/decryptBlock or encryptByte/decryptByte.
 * shiftBuffer slides new bytes into the end of iv. Output always matches input length, with no
 * padding and nothing buffered between calls.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.IvParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * CFB and OFB use only the forward block function in both directions, so the delegate is always
 * initialised with ENCRYPT_MODE.
 */
public abstract class StreamWrapper extends Wrapper {
	private int blockSize = 0;

	public StreamWrapper(Cipher delegationCipher) {
		super(delegationCipher);
	}

	/**
	 * This overload, which takes the length as its third argument, is not the one the segment loop
	 * calls, and it throws if reached.
	 */
	protected int encryptBlock(byte plaintext[], int pOffset,
			int plen, byte ciphertext[], int cOffset) {
		throw new RuntimeException ("Don't call me~~~" );
	}

	protected int decryptBlock(byte ciphertext[], int cOffset,
			int clen, byte plaintext[], int pOffset) {
		throw new RuntimeException ("Don't call me~~~" );
	}

	protected void _engineInit(int mode, Key key, AlgorithmParameterSpec aps,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {

		this.cipherMode = mode;
		this.random = random;
		
		// With no spec the delegate gets only the key and the random source, and iv and blockSize
		// keep whatever values they had.
		if (aps == null || aps instanceof IvParameterSpec) {
			delegationCipher.init(Cipher.ENCRYPT_MODE, key, random);
			if (aps != null) {
				blockSize = delegationCipher.getBlockSize();
				if (aps instanceof IvParameterSpec) {
					iv = new byte[delegationCipher.getBlockSize()];
					// Only the first blockSize bytes of the supplied IV are kept; a shorter IV
					// makes arraycopy throw.
					System.arraycopy(((IvParameterSpec)aps).getIV(), 0, iv, 0, blockSize);
					parameters = aps;
				} else {
					throw new InvalidAlgorithmParameterException("StreamWrapper receives only IvParameterSpec");
				}
			}
		} else {
			// Any other spec goes to the delegate unchanged, and the IV is read back from it.
			delegationCipher.init(Cipher.ENCRYPT_MODE, key, aps, random);
			iv = delegationCipher.getIV();
			blockSize = delegationCipher.getBlockSize();
		}
	}

	protected int _engineGetKeySize(Key key) throws InvalidKeyException {

		// Key size in bits from the raw length; for example, 16 bytes gives 128.
		return (key.getEncoded().length) * 8;
	}

	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte[] out = new byte[inputLen];
		try {
			_engineUpdate(input, inputOffset, inputLen, out, 0);
		} catch (ShortBufferException e) {
		}
		return out;
	}

	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException {
		int ret = 0;
		try {
			// Stream modes need no buffering, so update runs the same path as doFinal. If
			// IllegalBlockSizeException or BadPaddingException is thrown, the result stays 0.
			ret = _engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException f) {
		}
		return ret;
	}

	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException,
			BadPaddingException {
		byte[] out = new byte[inputLen];
		_engineDoFinal(input, inputOffset, inputLen, out, 0);
		return out;
	}

	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws IllegalBlockSizeException, BadPaddingException {
		// The segment size comes from this instance's mode (Wrapper.modeName).
		String streamMode = modeName;
		int delLength = 0;
		int j;
		if(this instanceof CFBWrapper){
			// The segment size in bytes comes from the bit count in the name: CFB64 gives 8, and
			// plain CFB gives a full block. A 16-byte block accepts CFB128, but an 8-byte block
			// does not.
			if(blockSize == 16){
			    if (streamMode.equalsIgnoreCase("CFB128")) delLength = 16;
			    else if (streamMode.equalsIgnoreCase("CFB64")) delLength = 8;
			    else if (streamMode.equalsIgnoreCase("CFB32")) delLength = 4;
			    else if (streamMode.equalsIgnoreCase("CFB16")) delLength = 2;
			    else if (streamMode.equalsIgnoreCase("CFB8")) delLength = 1;
			    else if (streamMode.equalsIgnoreCase("CFB")) delLength = 16;    
			}else if(blockSize == 8){
			    if (streamMode.equalsIgnoreCase("CFB64")) delLength = 8;
			    else if (streamMode.equalsIgnoreCase("CFB32")) delLength = 4;
			    else if (streamMode.equalsIgnoreCase("CFB16")) delLength = 2;
			    else if (streamMode.equalsIgnoreCase("CFB8")) delLength = 1;
			    else if (streamMode.equalsIgnoreCase("CFB")) delLength = 8;
			}

			if (delLength == 0) throw new IllegalBlockSizeException("no segment size for " + streamMode + " with block size " + blockSize);
			// For example, CFB32 over 12 bytes makes three 4-byte calls at offsets 0, 4 and 8; over 10
			// bytes the last call takes the 2 bytes left.
			for(j=0; j<inputLen; j+=delLength){
			    if(cipherMode == Cipher.ENCRYPT_MODE){
				encryptBlock(input, inputOffset+j, output, outputOffset+j, Math.min(delLength, inputLen-j));
			    }else if(cipherMode == Cipher.DECRYPT_MODE){
				decryptBlock(input, inputOffset+j, output, outputOffset+j, Math.min(delLength, inputLen-j));
			    }
			}
		} else if (this instanceof OFBWrapper) {
			System.out.println("[*] modeName : " + streamMode);
			// Only the names OFB and OFB128 are processed, one byte at a time; others are refused.
			if (streamMode.equalsIgnoreCase("OFB") || streamMode.equalsIgnoreCase("OFB128")) {
				for(j=0; j<inputLen; j++){
				    if(cipherMode == Cipher.ENCRYPT_MODE){
						output[outputOffset+j] = encryptByte(input[inputOffset+j]);
				    }else if(cipherMode == Cipher.DECRYPT_MODE){
						output[outputOffset+j] = decryptByte(input[inputOffset+j]);
				    }
				}
			} else throw new IllegalBlockSizeException("no OFB segment size for " + streamMode);
		}

		// Each input byte yields one output byte, so the count written equals inputLen.
		return inputLen;
	}
	
	/**
	 * Drops iv[0], moves the rest one place left and puts newByte last.
	 */
	protected void shiftBuffer(byte newByte) {

	    for (int a = 0; a < blockSize-1; a++)
		iv[a] = iv[a + 1];
	    iv[blockSize-1] = newByte;
	}
	
	/**
	 * Same shift for len bytes: with blockSize 16 and len 4, iv[0..11] takes iv[4..15] and
	 * iv[12..15] takes newBytes[offset..offset+3].
	 */
	protected void shiftBuffer(byte newBytes[], int offset, int len) {

	    for (int a = 0; a < blockSize-len; a++)
		iv[a] = iv[a + len];
	    for (int i=blockSize-len; i<blockSize; i++)
		iv[i] = newBytes[offset++];
	}


	protected int _engineGetOutputSize(int inputLen) {
		return inputLen;
	}
	
	/**
	 * Reports a block size of 1, since input of any length is processed.
	 */
	protected int engineGetBlockSize(int type) {
		return 1;
	}
	
	protected abstract byte decryptByte (byte ch);

	protected abstract byte encryptByte (byte ch);

	protected abstract void decryptBlock (byte[] c, int c_offset, byte[] p, int p_offset, int blockLen);

	protected abstract void encryptBlock (byte[] p, int p_offset, byte[] c, int c_offset, int blockLen);
}
