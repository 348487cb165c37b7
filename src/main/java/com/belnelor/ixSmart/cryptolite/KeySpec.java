package com.belnelor.ixSmart.cryptolite;

/**
 * A symmetric key and its salt (the CBC IV). IxCipher.encrypt fills in a fresh salt when it is null.
 */
public class KeySpec {
    private final byte[] key;
    private byte[] salt;

    public KeySpec(byte[] key) {
        this(key, null);
    }

    public KeySpec(byte[] key, byte[] salt) {
        this.key = key;
        this.salt = salt;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getSalt() {
        return salt;
    }

    void setSalt(byte[] salt) {
        this.salt = salt;
    }
}
