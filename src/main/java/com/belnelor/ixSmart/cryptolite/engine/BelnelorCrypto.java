package com.belnelor.ixSmart.cryptolite.engine;

import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * The crypto module: ARIA-CBC (Bouncy Castle's engine) to unwrap the server key and RSA
 * (PKCS#1 v1.5, the platform's) to wrap the session random. Its users create it before each use.
 */
public class BelnelorCrypto {
    private static volatile boolean initialized;

    public BelnelorCrypto() {
        initialized = true;
    }

    /** ARIA-CBC with PKCS#7 padding; null when it fails. */
    public static byte[] aria(boolean encrypt, byte[] in, byte[] key, byte[] iv) {
        try {
            PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()));
            c.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[c.getOutputSize(in.length)];
            int n = c.processBytes(in, 0, in.length, out, 0);
            n += c.doFinal(out, n);
            byte[] ret = new byte[n];
            System.arraycopy(out, 0, ret, 0, n);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /** Decrypts with ARIA-CBC, a 32-byte key and a 16-byte IV. */
    public static byte[] decrypt(byte[] cipher, byte[] key, byte[] iv) throws CryptoNotInitialize, CryptoException {
        if (!initialized) {
            throw new CryptoNotInitialize("BelnelorCrypto");
        }
        byte[] plain = aria(false, cipher, key, iv);
        if (plain == null) {
            throw new CryptoException("decryption failed");
        }
        return plain;
    }

    /** Encrypts with the RSA public key, PKCS#1 v1.5 padding. */
    public static byte[] encrypt(byte[] plain, RSAPublicKey pub) throws InvalidPublicKey, CryptoNotInitialize, CryptoException {
        if (!initialized) {
            throw new CryptoNotInitialize("BelnelorCrypto");
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, pub);
            return c.doFinal(plain);
        } catch (InvalidKeyException e) {
            throw new InvalidPublicKey(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
