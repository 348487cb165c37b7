/*
 * Keeps a list of ARIA-encrypted blocks under one 32-byte key, each block carrying its own salt,
 * and converts them to and from a flat byte array. A caller sets a key, calls appendEncrypted for
 * each string, and toByteArray joins the first 32 bytes of every block in order. The reverse path,
 * getPlain or getPlainText, cuts the bytes into 32-byte blocks, sets the key, decrypts each block
 * with that key and the block's salt, and joins the results. removeLast and clear shrink the list
 * but leave the key in place.
 */
package com.belnelor.truemessage;

import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class CryptoBuffer {
    /**
     * Tracks the number of blocks alongside blocks.size(); addBlock, clear and removeLast keep the
     * two equal.
     */
    private int count = 0;
    private KeySpec key;
    private List<CryptoBlock> blocks = new ArrayList<>();


    public CryptoBuffer() {
        this.blocks.clear();
        this.count = 0;
    }

    /**
     * Splits data into data.length / 32 blocks of 32 bytes each, and bytes past the last full
     * block are dropped: 70 bytes give 2 blocks and 6 unused bytes. Throws InvalidKeyException
     * when key is not 32 bytes.
     */
    private CryptoBuffer(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        this();

        int num = getDataNum(data);
        byte[] temp = new byte[32];
        int j = 0;

        for (int i = 0; i < num; i++) {
            System.arraycopy(data, j, temp, 0, 32);
            addBlock(new CryptoBlock(temp));
            j += 32;
        }
        setKey(key);
    }

    private void addBlock(CryptoBlock b) {
        blocks.add(b);
        count++;
    }

    private byte[] decryptBlock(int i) {
        // Each block is decrypted with the shared key combined with that block's own salt.
        KeySpec key = new KeySpec(this.key.getKey(), blocks.get(i).salt);
        try {
            return IxCipher.getInstance("ARIA").decrypt(
                    blocks.get(i).data,
                    key);

        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    private static byte[] encryptString(String str, KeySpec key) {

        try {
            return IxCipher.getInstance("ARIA").encrypt(str.getBytes(), key);

        } catch (NoSuchAlgorithmException e) {

        }
        return null;
    }

    /**
     * Decrypts blocks in list order and appends each result to one output array.
     */
    private byte[] decryptAll() {
        ByteArrayBuffer bab = new ByteArrayBuffer(100);
        int n = blocks.size();

        for (int i = 0; i < n; i++) {
            byte[] temp = decryptBlock(i);
            bab.append(temp, 0, temp.length);
        }

        return bab.toByteArray();
    }

    public static int getDataNum(byte[] data) {

        return data.length / 32;

    }

    public static byte[] getPlain(byte[] data, byte[] key) {

        CryptoBuffer cb = null;
        try {
            cb = new CryptoBuffer(data, key);
        } catch (InvalidKeyException e) {

            return null;
        } catch (NoSuchAlgorithmException e) {

            return null;
        }

        return cb.decryptAll();

    }

    public static String getPlainText(byte[] data, byte[] key) {

        CryptoBuffer cb = null;
        try {
            cb = new CryptoBuffer(data, key);
        } catch (InvalidKeyException e) {

            return null;
        } catch (NoSuchAlgorithmException e) {

            return null;
        }

        // Bytes become text with the platform default charset, matching str.getBytes() in
        // encryptString.
        return new String(cb.decryptAll());

    }

    public final void appendEncrypted(String str) {

        // Without a key set, nothing is appended and no error is reported.
        if (this.key == null) return;

        KeySpec key2;
        byte[] encryptData;
        byte[] salt;

        key2 = new KeySpec(this.key.getKey(), null);

        encryptData = encryptString(str, key2);

        if (encryptData == null) return;

        // The salt is read only after encryption, so the block stores whatever salt key2 holds
        // once encrypt has run.
        salt = key2.getSalt();

        addBlock(new CryptoBlock(encryptData, salt));
    }

    public final void setKey(byte[] buffer) throws InvalidKeyException {
        if (buffer.length != 32) {
            throw new InvalidKeyException("");
        }
        this.key = new KeySpec(buffer);
    }

    public final byte[] toByteArray() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int n = blocks.size();
        for (int i = 0; i < n; i++) {
            // Writes only the first 32 bytes of each block's data and no salt, so the output is 32
            // bytes per block.
            baos.write(blocks.get(i).getData(), 0, 32);
        }
        return baos.toByteArray();
    }

    public final void clear() {
        this.blocks.clear();
        this.count = 0;
    }

    public final void removeLast() {

        if (count > 0) this.count--;

        if (blocks.size() > 0) {
            blocks.remove(blocks.size() - 1);
        }
    }

    public final byte[] getKey() {

        byte[] key = new byte[this.key.getKey().length];

        System.arraycopy(this.key.getKey(), 0, key, 0, this.key.getKey().length);

        return key;
    }

}
