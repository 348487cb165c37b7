/*
 * Manages HMAC-SHA256 keys in the Android Keystore by alias. generateHMAC creates a signing key
 * that may require user authentication. getKey and deleteKey open and load the keystore on every
 * call, and getMac returns a Mac initialised with such a key.
 */
package com.lordara.fido.authenticator.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class KeyStoreManager {

    private String providerName = "AndroidKeyStore";

    public SecretKey generateHMAC(String keyName, boolean userAuthenticationRequired)
            throws Exception {
        KeyGenerator keyGenerator;

        keyGenerator = KeyGenerator
                .getInstance("HmacSHA256", providerName);

        keyGenerator.init(new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(userAuthenticationRequired).build());

        return keyGenerator.generateKey();

    }

    public Mac getMac(SecretKey secretKey) throws Exception {
        Mac sha256HMAC = Mac.getInstance("HmacSHA256");

        sha256HMAC.init(secretKey);

        return sha256HMAC;
    }


    public SecretKey getKey(String keyName) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(providerName);

        // The Android Keystore must be loaded, with a null parameter, before entries can be read.
        // getKey returns null when no entry exists for the alias.
        keyStore.load(null);

        return (SecretKey) keyStore.getKey(keyName, null);
    }

    public void deleteKey(String keyName) throws Exception {
        KeyStore keyStore;

        keyStore = KeyStore.getInstance(providerName);
        keyStore.load(null);
        keyStore.deleteEntry(keyName);
    }

}
