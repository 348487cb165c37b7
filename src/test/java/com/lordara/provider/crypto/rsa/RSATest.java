/*
 * Checks the project's RSA provider against the platform's own providers. One 2048-bit key pair is
 * generated once before all tests and shared by the tests that need it. Its encodings go through
 * both key factories, its PKCS#1 ciphertexts are exchanged with SunJCE, OAEP output is compared
 * with known answers read from the cipher self-test source, and PSS signatures are exchanged with
 * the platform's RSASSA-PSS. The last tests cover odd key sizes and the exceptions for damaged
 * input, foreign keys and unsupported names, including proven mode, which the final test switches
 * on and restores in a finally block.
 */
package com.lordara.provider.crypto.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** RSA keys, key factory and cipher, RSA-PSS, as the FIDO KeyManager calls them. */
public class RSATest {
    /**
     * Set once in generate() and only read by the tests, so the order in which they run does not
     * matter.
     */
    private static KeyPair pair;

    @BeforeClass
    public static void generate() throws Exception {
        // Registers the provider before any getInstance call names it; the first flag is false
        // here, while refusalsAndFallbacks passes true to enter proven mode.
        LordaraProvider.addAsProvider(false, false);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "Lordara");
        // A 2048-bit key takes noticeable time to generate, and @BeforeClass makes that happen
        // once for the whole class rather than once per test.
        g.initialize(2048);
        pair = g.generateKeyPair();
    }

    @Test
    public void keyPairEncodingsRoundTripThroughKeyFactories() throws Exception {
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateCrtKey pri = (RSAPrivateCrtKey) pair.getPrivate();
        // bitLength equal to the requested size shows the modulus's top bit is set, so the key is
        // neither a bit short nor a bit long.
        assertEquals(2048, pub.getModulus().bitLength());
        KeyFactory f = KeyFactory.getInstance("RSA", "Lordara");
        // X.509 and PKCS#8 as the FIDO code stores them, read back here and by the platform
        assertEquals(pub.getModulus(), new RSAPublicKeyImpl(pub.getEncoded()).getModulus());
        // Comparing whole encodings, not just the modulus, shows the factory rebuilds the same DER
        // bytes from an X.509 SubjectPublicKeyInfo.
        assertArrayEquals(pub.getEncoded(), f.generatePublic(new X509EncodedKeySpec(pub.getEncoded())).getEncoded());
        assertArrayEquals(pri.getEncoded(), new RSAPrivateCrtKeyImpl(pri.getEncoded()).getEncoded());
        // The PKCS#8 path must keep the CRT fields; checking the coefficient catches a key rebuilt
        // from modulus and exponent alone.
        PrivateKey back = f.generatePrivate(new PKCS8EncodedKeySpec(pri.getEncoded()));
        assertEquals(pri.getCrtCoefficient(), ((RSAPrivateCrtKey) back).getCrtCoefficient());
        // SunRsaSign is the platform's RSA key factory; parsing these encodings there shows they
        // follow the standard formats and are not only readable by the provider's own parser.
        KeyFactory jdk = KeyFactory.getInstance("RSA", "SunRsaSign");
        assertEquals(pri.getPrimeQ(), ((RSAPrivateCrtKey) jdk.generatePrivate(new PKCS8EncodedKeySpec(pri.getEncoded()))).getPrimeQ());
        assertEquals(pub.getModulus(), ((RSAPublicKey) jdk.generatePublic(new X509EncodedKeySpec(pub.getEncoded()))).getModulus());
        // PKCS#1 spec out and in
        PKCS1EncodedPrivateKeySpec pkcs1 = f.getKeySpec(pri, PKCS1EncodedPrivateKeySpec.class);
        // generatePrivate must accept the PKCS#1 spec back and yield the same PKCS#8 encoding as
        // the original key.
        assertArrayEquals(pri.getEncoded(), f.generatePrivate(pkcs1).getEncoded());
    }

    @Test
    public void cipherPKCS1RoundTripsWithPlatformAndOAEPGivesKnownAnswers() throws Exception {
        // Sixteen bytes fit easily in one PKCS#1 v1.5 block of a 2048-bit key, whose limit is 256
        // - 11 = 245 bytes.
        byte[] text = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // Bare "RSA" must default to PKCS#1 v1.5 padding, because SunJCE decrypts the result below
        // as RSA/ECB/PKCS1Padding.
        Cipher c = Cipher.getInstance("RSA", "Lordara");
        c.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] enc = c.doFinal(text);
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        jdk.init(javax.crypto.Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(text, jdk.doFinal(enc));
        // Reverse direction: SunJCE encrypts with the public key and the provider's cipher
        // decrypts with the private key.
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, pair.getPublic());
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(text, c.doFinal(jdk.doFinal(text)));

        // the OAEP known answers of CipherSelfTestCase (zero seed of the hash's length)
        KeyFactory f = KeyFactory.getInstance("RSA", "Lordara");
        // Each pass uses the vectors for one SHA-2 size; the string is both part of the self-test
        // method names and the suffix of the digest name.
        for (String bits : new String[] {"224", "256"}) {
            // In order of appearance, ENT gives modulus, public exponent, plaintext and expected
            // ciphertext at indexes 0 to 3; DET gives modulus and private exponent at 0 and 1, the
            // expected plaintext at 3 and the ciphertext at 4.
            List<byte[]> ent = hexOf("testRSAES" + bits + "ENT"), det = hexOf("testRSAES" + bits + "DET");
            // The seed length is the digest length, 224 / 8 = 28 or 256 / 8 = 32 bytes; a fixed
            // seed makes OAEP encryption deterministic, so its output can equal a stored
            // ciphertext.
            RSAOAEPParameterSpec spec = new RSAOAEPParameterSpec("SHA" + bits, new byte[Integer.parseInt(bits) / 8]);
            // A new cipher for each pass, so no state from the PKCS#1 use or from the previous
            // digest carries over.
            c = Cipher.getInstance("RSA/ECB/OAEPPadding", "Lordara");
            // BigInteger(1, bytes) reads the bytes as unsigned, so a modulus whose first byte is
            // 0x80 or higher stays positive.
            c.init(Cipher.ENCRYPT_MODE, f.generatePublic(new RSAPublicKeySpec(new BigInteger(1, ent.get(0)), new BigInteger(1, ent.get(1)))), spec);
            assertArrayEquals(ent.get(3), c.doFinal(ent.get(2)));
            // The private key is built from modulus and private exponent only, so this decryption
            // runs without CRT values.
            c.init(Cipher.DECRYPT_MODE, f.generatePrivate(new RSAPrivateKeySpec(new BigInteger(1, det.get(0)), new BigInteger(1, det.get(1)))), spec);
            assertArrayEquals(det.get(3), c.doFinal(det.get(4)));
        }
    }

    /** The hex strings of one method of CipherSelfTestCase, in order. */
    private static List<byte[]> hexOf(String method) throws Exception {
        // The path is relative to the working directory, so the file is only found when the tests
        // run from the module root.
        String src = new String(Files.readAllBytes(Paths.get("src/main/java/com/lordara/provider/crypto/cipher/CipherSelfTestCase.java")), StandardCharsets.UTF_8);
        // Cuts from the method's declaration; for an unknown method name indexOf returns -1 and
        // substring throws.
        src = src.substring(src.indexOf("void " + method + "()"));
        // Ends at the first closing brace indented by four spaces, which is the method's own end;
        // braces of nested blocks are indented deeper and do not match.
        src = src.substring(0, src.indexOf("\n    }\n"));
        List<byte[]> out = new ArrayList<>();
        // Each match is the argument of one hexToByteArray call, which may be several quoted
        // literals joined by plus signs across lines.
        Matcher m = Pattern.compile("hexToByteArray\\(((?:\\s*\"[0-9A-Fa-f]*\"\\s*\\+?)+)\\)").matcher(src);
        while (m.find()) {
            // Removing everything but hex digits drops the quotes, plus signs and whitespace,
            // joining the pieces into one string before decoding.
            out.add(Hex.hexToByteArray(m.group(1).replaceAll("[^0-9A-Fa-f]", "")));
        }
        // Entries are in source order, and the caller's fixed indexes rely on that order.
        return out;
    }

    @Test
    public void pssSignatureVerifiesWithPlatformPSS() throws Exception {
        // A 32-byte salt matches the SHA-256 output length, the salt length the platform verifier
        // is given below.
        byte[] msg = "UAFV1 KRD".getBytes(StandardCharsets.US_ASCII), salt = new byte[32];
        // One nonzero byte makes this salt differ from the blank salt given to v later, showing
        // that verification needs only the salt's length.
        salt[0] = 7;
        // as KeyManager.rsaSign
        RSAPSSSignature s = new RSAPSSSignature("SHA256");
        s.setParameter(new RSAPSSParameterSpec(salt));
        // The key is rebuilt from its PKCS#8 bytes into the provider's own class, which the
        // signature object is given directly.
        s.initSign(new RSAPrivateCrtKeyImpl(pair.getPrivate().getEncoded()));
        s.update(msg);
        byte[] sig = s.sign();
        // A 2048-bit modulus gives signatures of 2048 / 8 = 256 bytes.
        assertEquals(256, sig.length);
        // sign() resets the object for another message; with the salt fixed, signing the same
        // message again must repeat every byte.
        s.update(msg);
        assertArrayEquals("the given salt makes the signature fixed", sig, s.sign());

        Signature jdk = Signature.getInstance("RSASSA-PSS");
        // SHA-256 with MGF1 over SHA-256, a 32-byte salt and trailer field 1: the same settings
        // the provider's signer used.
        jdk.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        jdk.initVerify(pair.getPublic());
        jdk.update(msg);
        assertTrue(jdk.verify(sig));
        // a verifier knows the salt's length, not its bytes: KeyManager.rsaSign draws a new salt each time
        RSAPSSSignature v = new RSAPSSSignature("SHA256");
        // Only the array's length, 32, matters to the verifier; its bytes differ from the signer's
        // salt.
        v.setParameter(new RSAPSSParameterSpec(new byte[32]));
        v.initVerify(new RSAPublicKeyImpl(pair.getPublic().getEncoded()));
        v.update(msg);
        assertTrue(v.verify(sig));
        // verify resets v, so this update starts a new message, which differs from the signed one
        // by its last letter.
        v.update("UAFV1 KRE".getBytes(StandardCharsets.US_ASCII));
        assertFalse("another message", v.verify(sig));
        // and the other way: a platform signature (random salt) verifies here
        jdk.initSign(pair.getPrivate());
        jdk.update(msg);
        byte[] other = jdk.sign();
        // Each verify consumes the data fed since the last reset, so the message is fed again
        // before every check.
        v.update(msg);
        assertTrue(v.verify(other));
        v.update(msg);
        // Flipping one bit of byte 10 of the signature must make verification fail.
        other[10] ^= 1;
        assertFalse(v.verify(other));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        // A fresh key pair from the default provider: the signature must not verify under an
        // unrelated modulus.
        v.initVerify(new RSAPublicKeyImpl(g.generateKeyPair().getPublic().getEncoded()));
        v.update(msg);
        assertFalse("another key", v.verify(sig));
    }

    /** A key size that is not a whole number of bytes, like 2047, gives a modulus of that size. */
    @Test(timeout = 120000)
    public void keySizeOfOddBits() throws Exception {
        // The timeout fails the test after 120 seconds if prime generation does not finish.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "Lordara");
        // 1020 is not a multiple of 8 (127 bytes and 4 bits), which exercises sizes that are not
        // whole bytes.
        g.initialize(1020);
        assertEquals(1020, ((RSAPublicKey) g.generateKeyPair().getPublic()).getModulus().bitLength());
    }

    @Test
    public void refusalsAndFallbacks() throws Exception {
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateCrtKey pri = (RSAPrivateCrtKey) pair.getPrivate();
        KeyFactory f = KeyFactory.getInstance("RSA", "Lordara");
        // a key without CRT values: its PKCS#8 comes back as such, and it decrypts
        PrivateKey plain = f.generatePrivate(new RSAPrivateKeySpec(pub.getModulus(), pri.getPrivateExponent()));
        // Passing through PKCS#8 must not add CRT values: the key read back is still a non-CRT
        // key.
        PrivateKey again = f.generatePrivate(new PKCS8EncodedKeySpec(plain.getEncoded()));
        assertFalse(again instanceof RSAPrivateCrtKey);
        // getKeySpec for PKCS#8 must return exactly the key's own encoding.
        assertArrayEquals(plain.getEncoded(), f.getKeySpec(plain, PKCS8EncodedKeySpec.class).getEncoded());
        byte[] text = new byte[16];
        Cipher c = Cipher.getInstance("RSA", "Lordara");
        c.init(Cipher.ENCRYPT_MODE, pub);
        byte[] enc = c.doFinal(text);
        // The key read back without CRT values must still recover the plaintext.
        c.init(Cipher.DECRYPT_MODE, again);
        assertArrayEquals(text, c.doFinal(enc));
        // damaged text is a padding error, too much text a block size error
        enc[5] ^= 1;
        // An effectively final alias so the lambdas can capture the cipher; it is the same object,
        // so later init calls on c also apply to d.
        Cipher d = c;
        assertThrows(BadPaddingException.class, () -> d.doFinal(enc));
        c.init(Cipher.ENCRYPT_MODE, pub);
        // 250 bytes exceed the 245-byte PKCS#1 limit of a 256-byte modulus, so encryption refuses
        // them.
        assertThrows(IllegalBlockSizeException.class, () -> d.doFinal(new byte[250]));
        // keys of another algorithm
        KeyPair ec = KeyPairGenerator.getInstance("EC").generateKeyPair();
        assertThrows(InvalidKeySpecException.class, () -> f.generatePublic(new X509EncodedKeySpec(ec.getPublic().getEncoded())));
        assertThrows(InvalidKeyException.class, () -> new RSAPrivateCrtKeyImpl(ec.getPrivate().getEncoded()));
        // names and parameters that are not offered
        assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("RSA/ECB/ISO9796Padding", "Lordara"));
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("RSA/CBC/PKCS1Padding", "Lordara"));
        // "MD7" names no digest the provider offers, so the OAEP spec is refused at init.
        assertThrows(InvalidAlgorithmParameterException.class, () -> d.init(Cipher.ENCRYPT_MODE, pub, new RSAOAEPParameterSpec("MD7", null)));
        assertThrows(InvalidAlgorithmParameterException.class, () -> new RSAPSSSignature("SHA256").setParameter(PSSParameterSpec.DEFAULT));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "Lordara");
        // The generator refuses RSAKeyGenParameterSpec even with F4, the exponent 65537.
        assertThrows(InvalidAlgorithmParameterException.class, () -> g.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4)));
        // proven mode: a platform random is refused, none at all means the provider's HASHDRBG
        LordaraProvider.addAsProvider(true, false);
        try {
            // Without an explicit random the generator falls back to the platform's, which proven
            // mode refuses once generation starts.
            g.initialize(1024);
            assertThrows(KSXRuntimeException.class, g::generateKeyPair);
            // An explicit null random selects the provider's HASHDRBG instead, so generation
            // succeeds.
            g.initialize(1024, null);
            assertEquals(1024, ((RSAPublicKey) g.generateKeyPair().getPublic()).getModulus().bitLength());
        } finally {
            LordaraProvider.changeMode();
        }
    }
}
