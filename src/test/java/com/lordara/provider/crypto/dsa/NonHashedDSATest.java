/*
 * Makes a 2048-bit DSA key pair with the JDK's SUN provider once, and copies its numbers into the
 * provider's DSAPrivateKeyImpl and DSAPublicKeyImpl, which all tests share through static fields.
 * NONEwithDSA signs a hash the test computes itself, so SUN's SHA256withDSA can verify the same
 * signature over the raw message. Key and parameter encodings are compared with SUN's in both
 * directions, and the last test checks that foreign keys, out-of-range values and malformed
 * signatures are refused.
 */
package com.lordara.provider.crypto.dsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** NonHashedDSA ("NONEwithDSA") and the DSA keys and parameters, checked against the JDK's DSA. */
public class NonHashedDSATest {
    /**
     * The static fields are filled once by keys() and read by every test.
     */
    static KeyPair jdk;
    static DSAParams pm;
    static DSAPrivateKeyImpl priv;
    static DSAPublicKeyImpl pub;

    @BeforeClass
    public static void keys() throws Exception {
        LordaraProvider.addAsProvider(false, false);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "SUN");
        kpg.initialize(2048);
        jdk = kpg.generateKeyPair();
        pm = ((DSAPublicKey) jdk.getPublic()).getParams();
        // Both the private and public keys reuse SUN's x, y, p, q and g, so they form the same key
        // pair as jdk.
        priv = new DSAPrivateKeyImpl(((DSAPrivateKey) jdk.getPrivate()).getX(), pm.getP(), pm.getQ(), pm.getG());
        pub = new DSAPublicKeyImpl(((DSAPublicKey) jdk.getPublic()).getY(), pm.getP(), pm.getQ(), pm.getG());
    }

    @Test
    public void signsTheGivenHashAndTheJdkVerifies() throws Exception {
        byte[] msg = "transfer 100".getBytes("UTF-8");
        Signature raw = Signature.getInstance("NONEwithDSA", LordaraProvider.NAME);
        raw.initSign(priv);
        // The raw signer receives the already-truncated hash, not the message; SUN hashes the
        // message itself, so the two agree only if hash() matches SUN's own truncation.
        raw.update(hash(msg));
        byte[] sig = raw.sign();

        Signature sun = Signature.getInstance("SHA256withDSA", "SUN");
        sun.initVerify(jdk.getPublic());
        sun.update(msg);
        assertTrue(sun.verify(sig));
        // k = s^-1 (h + x r) mod q spans q's bits, not 20 bytes only
        DSASignedData rs = new DSASignedData(sig);
        BigInteger q = pm.getQ();
        // s is inverted mod q, multiplied by h + x r, and reduced mod q to recover the nonce k.
        BigInteger k = rs.getS().modInverse(q).multiply(new BigInteger(1, hash(msg)).add(priv.getX().multiply(rs.getR()))).mod(q);
        assertTrue(q.bitLength() + " bits of q, k " + k.bitLength(), k.bitLength() > 160);

        raw.initVerify(pub);
        raw.update(hash(msg));
        assertTrue(raw.verify(sig));
        // verify resets the signature object, so this update starts a new hash; the different
        // message must then fail.
        raw.update(hash("transfer 900".getBytes("UTF-8")));
        assertFalse(raw.verify(sig));
    }

    /** SHA-256 cut to the bit length of q, as SHA256withDSA uses it. */
    static byte[] hash(byte[] msg) throws Exception {
        // The digest is cut to q.bitLength() / 8 bytes: a 256-bit q keeps all 32 bytes, while a
        // 224-bit q keeps 28.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(msg), pm.getQ().bitLength() / 8);
    }

    @Test
    public void keysAndParametersEncodeAsTheJdkDoes() throws Exception {
        assertArrayEquals(jdk.getPrivate().getEncoded(), priv.getEncoded());
        assertArrayEquals(jdk.getPublic().getEncoded(), pub.getEncoded());
        // A key rebuilt from SUN's encoding must equal the key built from its numbers.
        assertEquals(priv, new DSAPrivateKeyImpl(jdk.getPrivate().getEncoded()));
        assertEquals(pub, new DSAPublicKeyImpl(jdk.getPublic().getEncoded()));

        AlgorithmParameters ours = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
        ours.init(new DSAParameterSpec(pm.getP(), pm.getQ(), pm.getG()));
        AlgorithmParameters sun = AlgorithmParameters.getInstance("DSA", "SUN");
        // SUN decodes the provider's parameter encoding, and below the provider decodes SUN's, so
        // each must read the other's format.
        sun.init(ours.getEncoded());
        assertEquals(pm.getG(), sun.getParameterSpec(DSAParameterSpec.class).getG());
        ours = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
        ours.init(sun.getEncoded());
        assertEquals(pm.getP(), ours.getParameterSpec(DSAParameterSpec.class).getP());
    }

    @Test
    public void refusesOtherKeysAndBadSignatures() throws Exception {
        byte[] rsaPkcs8 = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded();
        try {
            new DSAPrivateKeyImpl(rsaPkcs8);
            fail("RSA key read as DSA");
        } catch (InvalidKeyException expected) {
        }
        Signature raw = Signature.getInstance("NONEwithDSA", LordaraProvider.NAME);
        try {
            raw.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
            fail("RSA key accepted");
        } catch (InvalidKeyException expected) {
        }
        raw.initVerify(pub);
        // 32 zero bytes stand in as the hash for the range checks.
        byte[] h = new byte[32];
        // r = 0 and s = q are out of range: false, not an exception.
        raw.update(h);
        assertFalse(raw.verify(new DSASignedData(BigInteger.ZERO, BigInteger.ONE).getEncoded()));
        raw.update(h);
        assertFalse(raw.verify(new DSASignedData(BigInteger.ONE, pm.getQ()).getEncoded()));
        raw.update(h);
        try {
            // Three bytes do not form a parsable signature, so verify throws rather than returning
            // false.
            raw.verify(new byte[] {1, 2, 3});
            fail("garbage signature");
        } catch (SignatureException expected) {
        }
        try {
            // A one-byte update is refused with SignatureException, while the byte-array updates
            // above are accepted.
            raw.update((byte) 1);
            fail("single byte update");
        } catch (SignatureException expected) {
        }
    }
}
