/*
 * Turns a hex server-key string into an RSA public key and a 32-byte salt. The first 32 hex
 * characters give the IV, and the rest is decrypted with a fixed key; the first 64 characters of
 * that result give the salt bytes, and the remainder is a PEM public key. encrypt then
 * RSA-encrypts data with the parsed key.
 */
package com.belnelor.truemessage;

import com.belnelor.ixSmart.cryptolite.engine.BelnelorCrypto;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;
import com.belnelor.ixSmart.util.Base64;
import com.belnelor.ixSmart.util.HexUtils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class INCAServerKey {

    private byte[] salt = null;
    private PublicKey publicKey = null;

    public INCAServerKey(String serverkey) throws InvalidServerKeyException, CryptoOperationException {
        parseServerKey(serverkey);
    }

    private void parseServerKey(String serverkey) throws InvalidServerKeyException, CryptoOperationException {
        // Needs at least 32 characters for the IV, and an even length so the rest splits into
        // whole hex byte pairs.
        if ((serverkey == null) || (32 > serverkey.length()) ||
                (serverkey.length() % 2) != 0 ) throw new InvalidServerKeyException("");

        // Cleared before parsing and assigned together at the end, so the two fields are either
        // both null or both set.
        salt = null;
        publicKey = null;

        // 32 hex characters decode to a 16-byte IV.
        byte[] IV = HexUtils.toByteArray(serverkey.substring(0, 32));
        if(IV == null) throw new InvalidServerKeyException("IV is not hex-string");

        // 32-byte key that decrypts the server key (placeholder value)
        byte[] ENC_KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};

        byte[] encKey = HexUtils.toByteArray(serverkey.substring(32));
        if(encKey == null) throw new InvalidServerKeyException("invaild encrypted key");

        new BelnelorCrypto();

        byte[] decKey = null;
        try {
            // Both crypto failures are reported as CryptoOperationException, while bad hex or key
            // text below is reported as InvalidServerKeyException.
            decKey = BelnelorCrypto.decrypt(encKey, ENC_KEY, IV);
        } catch (CryptoNotInitialize e1) {
            throw new CryptoOperationException();
        } catch (CryptoException e1) {
            throw new CryptoOperationException();
        }

        String strDecKey = new String(decKey);

        // Decrypted text shorter than 64 chars makes substring throw
        // StringIndexOutOfBoundsException, not InvalidServerKeyException.
        byte[] decKey_ov = HexUtils.toByteArray(strDecKey.substring(0, 64));

        if(decKey_ov == null) throw new InvalidServerKeyException("");

        byte[] key_ov = new byte[32];
        // Each salt byte is picked from the decoded bytes by index: for v = 0, if decKey_ov[0] is
        // 0x45 (69), then 69 % 32 = 5 and key_ov[0] = decKey_ov[5]. Masking with 0xFF keeps
        // negative bytes in 0..255 before the modulo, so the index stays in 0..31.
        for(int v=0; v<32; v++)
            key_ov[v] = decKey_ov[(decKey_ov[v]&0xFF)%32];

        strDecKey = strDecKey.substring(64);


        // The rest is stripped of surrounding whitespace, line breaks and the PEM header and
        // footer lines, leaving only the Base64 body.
        String strKey = strDecKey.trim();
        strKey = strKey.replace("\r", "");
        strKey = strKey.replace("\n", "");
        strKey = strKey.replace("-----BEGIN PUBLIC KEY-----", "");
        strKey = strKey.replace("-----END PUBLIC KEY-----", "");

        byte[] encodedKey = null;
        try {
            encodedKey   = Base64.decode(strKey);
        } catch (Exception e) {
            throw new InvalidServerKeyException("");
        }

        X509EncodedKeySpec pubKeySpec = null;
        PublicKey pubKey = null;

        try {
            pubKeySpec = new X509EncodedKeySpec(encodedKey);
            // The decoded bytes are parsed as an X.509-encoded RSA public key.
            pubKey = KeyFactory.getInstance("RSA").generatePublic(pubKeySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidServerKeyException("");
        } catch (InvalidKeySpecException e) {
            throw new InvalidServerKeyException("");
        } catch (Exception  e) {
            // Every decoding or key-building failure is reported as InvalidServerKeyException.
            throw new InvalidServerKeyException("");
        }

        salt = key_ov;
        publicKey = pubKey;
    }

    public byte[] encrypt(byte[] plain) throws CertificateException, InvalidPublicKey, CryptoNotInitialize, CryptoException {
        new BelnelorCrypto();

        // The cast relies on publicKey being an RSA key, which the RSA KeyFactory in
        // parseServerKey produces after a successful construction.
        return BelnelorCrypto.encrypt(plain, (RSAPublicKey) this.publicKey);
    }

    public byte[] getSalt() {
        // Returns the stored array itself, not a copy.
        return this.salt;
    }
}
