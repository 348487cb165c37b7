/*
 * Derives a key from a password with PBKDF2 over HMAC-SHA1 and uses it to decrypt input with SEED
 * in CBC mode. The static keyPadType picks, by ordinal, one constant from each enum: Pbkdf2Info
 * supplies the salt, iteration count and key length, and DecryptInfo supplies the IV bytes and
 * cipher names. Both public methods read keyPadType when they are called.
 */
package com.lordara.fido.utils;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyPadManager {

    public static final int KEYPAD_TYPE_INCA = 0;

    private static final String TAG = KeyPadManager.class.getName();

    /**
     * Used as an index into both enums' values(). A value at or beyond the enum size makes both
     * methods return null, and a negative value makes the array access throw.
     */
    private static int keyPadType = KEYPAD_TYPE_INCA;

    public static int getKeyPadType() {
        return keyPadType;
    }

    public static void setKeyPadType(int keyPadType) {
        KeyPadManager.keyPadType = keyPadType;
    }

    // placeholder
    private static final byte[] decryptKey = {
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    // placeholder
    private static final byte pbkdf2Salt[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };

    public enum Pbkdf2Info {
        /**
         * keyLength is in bytes, and 16 bytes fits SEED's 128-bit key.
         */
        INCA(pbkdf2Salt, 1024, 16);

        private byte[] salt;
        private int iterationCount;
        private int keyLength;

        Pbkdf2Info(byte[] salt, int iterationCount, int keyLength) {
            this.salt = salt;
            this.iterationCount = iterationCount;
            this.keyLength = keyLength;
        }
    }

    public enum DecryptInfo {
        /**
         * These key bytes become the CBC initialization vector, while the cipher key itself comes
         * from the PBKDF2 output.
         */
        INCA(decryptKey, "SEED", "SEED/CBC/NoPadding");

        private byte[] key;
        private String algorithm;
        private String transformation;

        DecryptInfo(
                byte[] key,
                String algorithm,
                String transformation
        ) {
            this.key = key;
            this.algorithm = algorithm;
            this.transformation = transformation;
        }
    }

    /**
     * Computes one PBKDF2 block. The first MAC input is the salt followed by the 4-byte block
     * index, and each later input is the previous MAC output. All c outputs are XORed into a new
     * zero-filled accumulator, which is then copied into destBuffer at offset.
     */
    private static void pbkdf2Block(byte[] destBuffer, int offset, Mac mac, byte[] salt, int c, int iBlockIndex) {
        int interOutputLength = mac.getMacLength();
        byte[] interOutput = new byte[interOutputLength];
        byte[] macInputBuffer = new byte[salt.length + 4];
        System.arraycopy(salt, 0, macInputBuffer, 0, salt.length);
        writeBigEndianInt(macInputBuffer, salt.length, iBlockIndex);
        for (int i = 0; i < c; ++i) {
            macInputBuffer = mac.doFinal(macInputBuffer);
            xorInto(interOutput, macInputBuffer);
        }
        System.arraycopy(interOutput, 0, destBuffer, offset, interOutputLength);
    }

    private static void xorInto(byte[] destBuffer, byte[] otherBuffer) {
        for (int i = 0; i < destBuffer.length; ++i) {
            destBuffer[i] ^= otherBuffer[i];
        }
    }

    /**
     * Dividing and then casting to byte keeps the low 8 bits of each quotient, so non-negative
     * values are written big-endian; for example, index 3 becomes 00 00 00 03.
     */
    private static void writeBigEndianInt(byte[] destBuffer, int o, int value) {
        destBuffer[o + 0] = (byte) (value / 0x1000000);
        destBuffer[o + 1] = (byte) (value / 0x10000);
        destBuffer[o + 2] = (byte) (value / 0x100);
        destBuffer[o + 3] = (byte) (value);
    }

    public static byte[] getPbkdf2Key(byte[] pwd) throws NoSuchAlgorithmException, InvalidKeyException {

        Pbkdf2Info[] pbkdf2Infos = Pbkdf2Info.values();
        if (pbkdf2Infos == null || pbkdf2Infos.length <= keyPadType) {
            Logger.d(TAG, "getPbkdf2Key -> pbkdf2Infos is null or 0-Length");
            return null;
        }
        final Pbkdf2Info info = pbkdf2Infos[keyPadType];
        final SecretKey keySpec = new SecretKeySpec(pwd, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);

        int macLength = mac.getMacLength();

        // With keyLength 16 and HMAC-SHA1's 20-byte output, this gives 20 blocks, a 400-byte
        // buffer, and lastIndex = 16 - 20*19 = -364.
        int dkBlockNumbers = Math.max(info.keyLength, macLength);
        byte[] dkBuffer = new byte[dkBlockNumbers * macLength];
        int lastIndex = info.keyLength - macLength * (dkBlockNumbers - 1);

        int offset = 0;
        for (int i = 1; i <= dkBlockNumbers; ++i) {
            pbkdf2Block(dkBuffer, offset, mac, info.salt, info.iterationCount, i);
            offset += macLength;
        }

        // In that trace lastIndex is below macLength, so only the first 16 bytes, all from block
        // 1, are returned.
        if (lastIndex < macLength) {
            byte[] dk = new byte[info.keyLength];
            System.arraycopy(dkBuffer, 0, dk, 0, info.keyLength);
            dkBuffer = dk;
        }

        return dkBuffer;
    }

    public static byte[] decryptInputData(byte[] pbkdf2Key, byte[] encInput) throws Exception {

        DecryptInfo[] decryptInfos = DecryptInfo.values();
        if (decryptInfos == null || decryptInfos.length <= keyPadType)
        {
            Logger.d(TAG, "decryptInputData -> decryptInfos is null or 0-Length");
            return null;
        }
        final DecryptInfo decryptInfo = decryptInfos[keyPadType];
        LordaraProvider.changeMode();

        final SecretKeySpec secretKeySpec = new SecretKeySpec(pbkdf2Key, decryptInfo.algorithm);
        final SecretKey secretKey = SecretKeyFactory.getInstance(decryptInfo.algorithm).generateSecret(secretKeySpec);
        // If no provider is registered under LordaraProvider.NAME, getInstance throws
        // NoSuchProviderException.
        final Cipher cipher = Cipher.getInstance(decryptInfo.transformation, LordaraProvider.NAME);
        IvParameterSpec ivParameterSpec = new javax.crypto.spec.IvParameterSpec(decryptInfo.key);

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);


        // With NoPadding, encInput must be a whole number of 16-byte SEED blocks or doFinal throws
        // IllegalBlockSizeException, and the output keeps any padding the plaintext carried.
        return cipher.doFinal(encInput);
    }

}
