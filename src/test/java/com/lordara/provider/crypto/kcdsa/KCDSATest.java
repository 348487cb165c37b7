/*
 * Generates KCDSA domain parameters once at 512-bit p and 160-bit q, then a key pair under them,
 * and shares both through static fields. The tests check the primes' relations and how q follows
 * from the seed and count. They round-trip parameters and keys through AlgorithmParameters, PKCS#8
 * and X.509 encodings, and sign and verify with SHA256withKCDSA, including the DER layout of the
 * signature. They also confirm that DSA specs, RSA keys and malformed signatures are refused, and
 * that a generator initialised by keysize builds its own parameters.
 */
package com.lordara.provider.crypto.kcdsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.junit.BeforeClass;
import org.junit.Test;

/** KCDSA parameters, key pairs, SHA256withKCDSA, and the encodings, through the "Lordara" provider. */
public class KCDSATest {
    /**
     * Both fields are set once in generate() and reused by every test.
     */
    static KCDSAParameterSpec spec;
    static KeyPair pair;

    /** The smallest sizes parameter generation takes: p of 512 bits, q of 160. */
    @BeforeClass
    public static void generate() throws Exception {
        LordaraProvider.addAsProvider(false, false);
        AlgorithmParameterGenerator pg = AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
        pg.init(new KCDSAGenParameterSpec(512, 160, "SHA256"));
        spec = pg.generateParameters().getParameterSpec(KCDSAParameterSpec.class);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
        // The generated spec is passed with no SecureRandom.
        kpg.initialize(spec, null);
        pair = kpg.generateKeyPair();
    }

    @Test
    public void parametersAreSoundAndSurviveTheirEncoding() throws Exception {
        BigInteger p = spec.getP(), q = spec.getQ(), g = spec.getG();
        assertEquals(512, p.bitLength());
        assertEquals(160, q.bitLength());
        // Each of p, q and j must pass 50 rounds of the probable-prime test.
        assertTrue(q.isProbablePrime(50) && p.isProbablePrime(50) && spec.getJ().isProbablePrime(50));
        // p must equal 2 j q + 1, so q divides p - 1.
        assertEquals(p, spec.getJ().multiply(q).shiftLeft(1).add(BigInteger.ONE));
        // g raised to q equals 1 mod p, so the order of g divides q.
        assertEquals(BigInteger.ONE, g.modPow(q, p));
        // q comes from the seed and count: PRNG(seed || count) with the top and low bits set.
        byte[] in = new byte[spec.getSeed().length + 4];
        System.arraycopy(spec.getSeed(), 0, in, 0, spec.getSeed().length);
        in[in.length - 1] = (byte) spec.getCount();
        in[in.length - 2] = (byte) (spec.getCount() >> 8);
        in[in.length - 3] = (byte) (spec.getCount() >> 16);
        byte[] qb = new byte[20];
        // PRNG fills 20 bytes, 160 bits, from that input, using the provider's SHA256 digest.
        KCDSAUtility.PRNG(in, qb, 160, MessageDigest.getInstance("SHA256", LordaraProvider.NAME));
        // Setting bit 159 fixes the length at 160 bits, and setting bit 0 makes it odd; the result
        // must be exactly q.
        assertEquals(q, new BigInteger(1, qb).setBit(159).setBit(0));

        AlgorithmParameters ap = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
        ap.init(spec);
        AlgorithmParameters back = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
        // The parameters are decoded from the first object's encoding. Every field and the
        // re-encoding must match, so nothing is lost or reordered.
        back.init(ap.getEncoded());
        KCDSAParameterSpec s = back.getParameterSpec(KCDSAParameterSpec.class);
        assertEquals(g, s.getG());
        assertEquals(spec.getJ(), s.getJ());
        assertArrayEquals(spec.getSeed(), s.getSeed());
        assertEquals(spec.getCount(), s.getCount());
        assertArrayEquals(ap.getEncoded(), back.getEncoded());
    }

    @Test
    public void keyPairByKeysizeGeneratesItsParameters() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
        // Keysize 1024 with no spec makes the generator build its own parameters, which can take a
        // while.
        kpg.initialize(1024);
        KCDSAPrivateKeyImpl priv = (KCDSAPrivateKeyImpl) kpg.generateKeyPair().getPrivate();
        KCDSAParams pm = priv.getParams();
        assertEquals(160, pm.getQ().bitLength());
        // p must fall within 1017 to 1024 bits.
        assertTrue(pm.getP().bitLength() <= 1024 && pm.getP().bitLength() > 1016);
        // The public value is checked as g raised to the inverse of x mod q, reduced mod p.
        assertEquals(priv.getY(), pm.getG().modPow(priv.getX().modInverse(pm.getQ()), pm.getP()));
    }

    @Test
    public void signsAndVerifies() throws Exception {
        KCDSAParams pm = ((KCDSAPrivateKeyImpl) pair.getPrivate()).getParams();
        assertEquals(spec.getP(), pm.getP());
        Signature sig = Signature.getInstance("SHA256withKCDSA", LordaraProvider.NAME);
        sig.initSign(pair.getPrivate());
        sig.update("transfer 100".getBytes("UTF-8"));
        byte[] s1 = sig.sign();
        sig.update("transfer 100".getBytes("UTF-8"));
        byte[] s2 = sig.sign();
        // Two signatures over the same message must differ, so each signature draws fresh
        // randomness.
        assertFalse(java.util.Arrays.equals(s1, s2));

        sig.initVerify(pair.getPublic());
        // The same verifier is reused for both signatures, since verify resets it between them.
        for (byte[] s : new byte[][] {s1, s2}) {
            sig.update("transfer 100".getBytes("UTF-8"));
            assertTrue(sig.verify(s));
        }
        sig.update("transfer 900".getBytes("UTF-8"));
        assertFalse(sig.verify(s1));
        // r is a BIT STRING of 20 bytes, s an INTEGER below q.
        DERDecoder d = new DERDecoder(s1);
        d.decodeSequence();
        assertEquals(20, d.decodeBitString().length);
        assertTrue(d.decodeInteger().compareTo(spec.getQ()) < 0);
    }

    @Test
    public void keysSurvivePkcs8AndX509() throws Exception {
        KCDSAPrivateKeyImpl priv = (KCDSAPrivateKeyImpl) pair.getPrivate();
        // Decoding the private key's own PKCS#8 encoding must recover x, y and g, and re-encoding
        // must give identical bytes.
        KCDSAPrivateKeyImpl back = new KCDSAPrivateKeyImpl(priv.getEncoded());
        assertEquals(priv.getX(), back.getX());
        assertEquals(priv.getY(), back.getY());
        assertEquals(spec.getG(), back.getParams().getG());
        assertArrayEquals(priv.getEncoded(), back.getEncoded());

        PublicKeyInfo info = new PublicKeyInfo(pair.getPublic().getEncoded());
        // The X.509 encoding must carry this algorithm identifier, and its key bytes must be y as
        // a DER INTEGER.
        assertEquals("1.2.410.200004.1.21", info.getAlg());
        assertEquals(priv.getY(), new DERDecoder(info.getPublicKeyAsByteArray()).decodeInteger());
        AlgorithmParameters ap = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
        ap.init(info.getAlgParameter());
        KCDSAParameterSpec s = ap.getParameterSpec(KCDSAParameterSpec.class);
        assertEquals(spec.getP(), s.getP());
        // The parameters carried in the X.509 encoding decode to a spec whose j is null.
        assertNull(s.getJ());

        // A PKCS#8 key holding x alone as an INTEGER: y is derived from it.
        PrivateKeyInfo bare = new PrivateKeyInfo(priv.getEncoded());
        DEREncoder x = new DEREncoder();
        x.encodeInteger(priv.getX());
        bare.setPrivateKey(x.toByteArray());
        bare.setPrivateKeyAlgorithm(new AlgorithmID("KCDSA", bare.getParameters()));
        assertEquals(priv.getY(), new KCDSAPrivateKeyImpl(bare.getEncoded()).getY());

        // zeroize wipes the generator's seeds XKEY and OUPRI that the key holds
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
        kpg.initialize(spec, null);
        KCDSAPrivateKeyImpl wiped = (KCDSAPrivateKeyImpl) kpg.generateKeyPair().getPrivate();
        // The assertions after zeroize read the arrays fetched before it, so they pass only if the
        // getters hand back the key's own arrays.
        byte[] xkey = wiped.getXKEY(), oupri = wiped.getOUPRI();
        // XKEY must start out non-zero, so that wiping it is visible.
        assertFalse(java.util.Arrays.equals(new byte[xkey.length], xkey));
        wiped.zeroize();
        assertArrayEquals(new byte[xkey.length], xkey);
        assertArrayEquals(new byte[oupri.length], oupri);
    }

    @Test
    public void refusesWhatIsNotKcdsa() throws Exception {
        // A DSA spec with the very same p, q and g must still be refused by each of the three
        // KCDSA services.
        DSAParameterSpec dsa = new DSAParameterSpec(spec.getP(), spec.getQ(), spec.getG());
        try {
            KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME).initialize(dsa);
            fail("DSA spec for the key pair");
        } catch (InvalidAlgorithmParameterException expected) {
        }
        try {
            AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME).init(dsa);
            fail("DSA spec for the parameters");
        } catch (InvalidAlgorithmParameterException expected) {
        }
        try {
            AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME).init(dsa);
            fail("DSA spec for AlgorithmParameters");
        } catch (InvalidParameterSpecException expected) {
        }
        byte[] rsaPkcs8 = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded();
        try {
            new KCDSAPrivateKeyImpl(rsaPkcs8);
            fail("RSA key read as KCDSA");
        } catch (InvalidKeyException expected) {
        }
        Signature sig = Signature.getInstance("SHA256withKCDSA", LordaraProvider.NAME);
        try {
            sig.initSign(KeyPairGenerator.getInstance("DSA").generateKeyPair().getPrivate());
            fail("DSA key signs KCDSA");
        } catch (InvalidKeyException expected) {
        }
        sig.initVerify(pair.getPublic());
        try {
            // Bytes 30 00 form an empty SEQUENCE with no r or s, so verify throws.
            sig.verify(new byte[] {0x30, 0x00});
            fail("empty signature");
        } catch (SignatureException expected) {
        }
        // A well-formed signature with a 20-byte zero r and s equal to q is out of range, so
        // verify returns false instead of throwing.
        DEREncoder e = new DEREncoder();
        int seq = e.encodeSequence();
        e.encodeBitString(new byte[20]);
        e.encodeInteger(spec.getQ());
        e.endOf(seq);
        assertFalse(sig.verify(e.toByteArray()));
    }
}
