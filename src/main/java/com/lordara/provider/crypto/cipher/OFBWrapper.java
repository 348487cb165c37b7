package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Output feedback with full-block feedback: the register iv is replaced by its forward block,
 * whose bytes are XORed with the data one at a time, in both directions.
 */
public class OFBWrapper extends StreamWrapper {
    private int used;

    public OFBWrapper(Cipher delegationCipher) {
        super(delegationCipher);
    }

    protected void _engineInit(int mode, Key key, AlgorithmParameterSpec aps, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        super._engineInit(mode, key, aps, random);
        used = 0;
    }

    protected byte encryptByte(byte ch) {
        if (used == 0) {
            iv = encryptIV();
        }
        byte k = iv[used];
        used = (used + 1) % iv.length;
        return (byte) (ch ^ k);
    }

    protected byte decryptByte(byte ch) {
        return encryptByte(ch);
    }

    protected void encryptBlock(byte[] p, int pOffset, byte[] c, int cOffset, int len) {
        for (int i = 0; i < len; i++) {
            c[cOffset + i] = encryptByte(p[pOffset + i]);
        }
    }

    protected void decryptBlock(byte[] c, int cOffset, byte[] p, int pOffset, int len) {
        encryptBlock(c, cOffset, p, pOffset, len);
    }
}
