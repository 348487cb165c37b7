/*
 * Supplies key material and RSA operations for the authenticator. The FIDO root key and
 * certificate come from the native library, and any exception there becomes a null result. Key
 * generation and RSA-PSS SHA-256 signing go through the Lordara provider, which is registered
 * before each use. getDERPublicKey flattens an encoded public key into the raw
 * modulus-plus-exponent layout used in registration data.
 */
package com.lordara.fido.authenticator.utils;

import com.lordara.fido.jni.JniIniSafeFido;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Random;

public class KeyManager {
    private JniIniSafeFido jniIniSafeFido = new JniIniSafeFido();

    public KeyManager() { }

    public byte[] getFidoRootKey() {

        byte[] result = null;

        try {
            result = jniIniSafeFido.getFidoRootKey();
        }
        catch (Exception e) {

        }

        return result;
    }

    /**
     * FIDO Root Cert를 가져온다.
     * @return byte[]
     */
    public byte[] getFidoRootCert() {

        byte[] result = null;

        try {
            result = jniIniSafeFido.getFidoRootCert();
        }
        catch (Exception e) {

        }

        return result;
    }

    /**
     * 지정된 RSA 공개키의 modulus(256 bytes)와 public exponent를 이어 붙인 값을 반환한다.
     * @param bPublicKey
     * @return byte[]
     * @exception Exception
     */
    public byte[] getDERPublicKey(byte[] bPublicKey) throws Exception {

        RSAPublicKeyImpl rsaPublicKey = new RSAPublicKeyImpl(bPublicKey);
        byte[] n = rsaPublicKey.getModulus().toByteArray();
        byte[] e = rsaPublicKey.getPublicExponent().toByteArray();

        // Example: a 2048-bit modulus has its top bit set, so toByteArray gives 257 bytes with a
        // leading zero. With exponent 65537, e is {0x01,0x00,0x01}, so data is 259 bytes, with the
        // modulus at 0..255 and the exponent at 256..258.
        byte[] data = new byte[e.length + 256];

        // 부호 byte를 건너뛰고 modulus 256 bytes를 복사한다.
        System.arraycopy(n, 1, data, 0, 256);
        System.arraycopy(e, 0, data, 256, e.length);

        return data;
    }

    /**
     * 2048bit RSA 공개키/개인키 쌍을 생성한다.
     * @return Object[]
     * @exception Exception
     */
    public Object[] rsaKeyGenerator() throws Exception {
        // The provider must be registered before getInstance can find it by the name "Lordara".
        LordaraProvider.addAsProvider(false, false);
        KeyPairGenerator rsaKeyGen =
                KeyPairGenerator.getInstance("RSA", "Lordara");
        rsaKeyGen.initialize(2048);

        KeyPair keyPair = rsaKeyGen.generateKeyPair();
        // Returned as {public, private}, so callers must cast each element.
        return new Object[]{keyPair.getPublic(), keyPair.getPrivate()};
    }

    /**
     * 지정된 개인키로 데이터에 대한 RSA-PSS(SHA256) 서명값을 생성한다.
     * @param privateKey, data
     * @return byte[]
     * @exception Exception
     */
    public byte[] rsaSign(byte[] privateKey, byte[] data) throws Exception {
        LordaraProvider.addAsProvider(false, false);

        // A new 32-byte salt is set as the PSS parameter on each call, so signing the same data
        // twice gives different signatures.
        byte[] bSalt = new byte[32];
        Random random = new Random();
        random.nextBytes(bSalt);

        RSAPrivateCrtKeyImpl rsaPrivateCrtKey = new RSAPrivateCrtKeyImpl(privateKey);
        RSAPSSSignature rsapssSignature = new RSAPSSSignature("SHA256");
        rsapssSignature.setParameter(new RSAPSSParameterSpec(bSalt));
        rsapssSignature.initSign(rsaPrivateCrtKey);
        rsapssSignature.update(data);

        return rsapssSignature.sign();
    }
}
