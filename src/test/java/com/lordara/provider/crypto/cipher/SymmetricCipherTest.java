/*
 * Checks the provider's SEED, ARIA, RC4 and RC5 ciphers against fixed known-answer rows and Bouncy
 * Castle outputs, along with key factories, key generators, algorithm parameters and the
 * exceptions reported for bad input. The class-level setup registers the provider once, so every
 * lookup by the name L can find it. The knownAnswers helper runs each row twice, once to encrypt
 * and once to decrypt, and builds every cipher before using any. The RSAES test removes the
 * provider and re-adds it in a finally block, so the shared registration is restored afterwards.
 */
package com.lordara.provider.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.spec.RC5ParameterSpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.RC532Engine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.CFBModeCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RC5Parameters;
import org.junit.BeforeClass;
import org.junit.Test;

/** SEED, ARIA, RC4 and RC5 through getInstance(..., "Lordara"), with CipherSelfTestCase's vectors. */
public class SymmetricCipherTest {
    /**
     * Provider name passed to every getInstance call here; a lookup by a provider name that is not
     * registered throws NoSuchProviderException.
     */
    private static final String L = LordaraProvider.NAME;

    @BeforeClass
    public static void install() {
        // Runs once before any test in the class; every test depends on this registration.
        LordaraProvider.addAsProvider(false, false);
    }

    private static byte[] h(String hex) {
        return Hex.hexToByteArray(hex);
    }

    /**
     * Rows of transformation, key, IV, plaintext, ciphertext. ECB and CBC go through javax.crypto.Cipher,
     * CFB and OFB through cryptox.Cipher's wrappers; all wrappers are built before any is used.
     */
    private static void knownAnswers(String[][] rows) throws Exception {
        // Two slots per row: even index i encrypts row i / 2 and odd index decrypts it, so four
        // rows give eight ciphers, and slots 6 and 7 both belong to row 3.
        Object[] ciphers = new Object[rows.length * 2];
        for (int i = 0; i < ciphers.length; i++) {
            String t = rows[i / 2][0];
            // CFB and OFB transformations go through cryptox.Cipher, because errorPaths shows
            // javax.crypto.Cipher refuses them with NoSuchAlgorithmException.
            ciphers[i] = t.contains("/CFB") || t.contains("/OFB") ? com.lordara.cryptox.Cipher.getInstance(t, L)
                    : Cipher.getInstance(t, L);
        }
        for (int i = 0; i < ciphers.length; i++) {
            String[] r = rows[i / 2];
            String alg = r[0].split("/")[0];
            // Any algorithm prefix other than SEED gets an AriaKey, so rows must be SEED or ARIA.
            Key key = alg.equals("SEED") ? new SeedKey(h(r[1])) : new AriaKey(h(r[1]));
            // Column 3 (plaintext) is the input when encrypting, and column 4 (ciphertext) when
            // decrypting.
            byte[] in = h(r[3 + i % 2]);
            // Every row supplies an IV, the ECB rows included, and it is passed to init on both
            // paths.
            IvParameterSpec iv = new com.lordara.cryptox.spec.IvParameterSpec(h(r[2]));
            byte[] out;
            if (ciphers[i] instanceof Cipher) {
                ((Cipher) ciphers[i]).init(i % 2 + 1, key, iv);
                out = ((Cipher) ciphers[i]).doFinal(in);
            } else {
                ((com.lordara.cryptox.Cipher) ciphers[i]).init(i % 2 + 1, key, iv);
                out = ((com.lordara.cryptox.Cipher) ciphers[i]).doFinal(in);
            }
            // The expected column is the other one: 4 - i % 2 selects column 4 (ciphertext) when
            // encrypting and column 3 when decrypting.
            assertArrayEquals(r[0] + (i % 2 == 0 ? " encrypt" : " decrypt"), h(r[4 - i % 2]), out);
        }
    }

    @Test
    public void seedModesFactoryGeneratorAndParameters() throws Exception {
        // Each SEED row carries 32 bytes of data, two 16-byte blocks.
        knownAnswers(new String[][] {
            {"SEED/ECB/NoPadding", "FB1B29A375AEA4D0551C754B57F96FED", "008C49DFEAD697B75DCFF9E31EF3934B",
                "8CFDBD32E8F3FB5DF5622F78C1EB0DB5C2FED0B624E62BAD620683C214625BB5",
                "d1abc1da5d83024d04d201ab0503a89837a8ffafc816f7f413d1c41ac9e0add9"},
            {"SEED/CFB8/NoPadding", "9E0FB5C5B8E6F8DF056F4D52954A606C", "8ADC935A7152F049D3E261CC0654237E",
                "49C278E8119C9CA59DEEFBC3D0E6A16D4091F2C78BE59B1AEA04C83108BF9803",
                "7110a2ad8f84e6546ae8fde394c4d324732114f51d89fbc99b84875e0d9578d6"},
            {"SEED/CFB128/NoPadding", "255D1E8A6CC6656FCEA9E5B9D0447044", "ECFA6D2AE457CEE6554F42BA8FC6AB4E",
                "A456D299BF4C5904B7F3F2CDE416CFAA32C05AB073462572FA87246D65731AA4",
                "22af28f34b844c13b92891ec7b94ec2e4045fd0c71d68dd670819586c57a1859"},
            {"SEED/OFB/NoPadding", "6514974BA2B8D83EE9C83C9B7E464919", "4A48501F2EFC57E397E957CF5277A828",
                "A2B2B9F1904B040D83DF41A5107CDAC91362A05AFF06BC27725DE8560D56DF06",
                "b7acf4a9110513e00b6b3bcb3910c3c8ff64c1c2891ba5fdd093684563eaa48b"},
        });
        // CFB64 over 20 bytes: the last segment is the 4 bytes left, as in Bouncy Castle's CFB-64.
        byte[] k64 = h("255D1E8A6CC6656FCEA9E5B9D0447044"), iv0 = h("ECFA6D2AE457CEE6554F42BA8FC6AB4E");
        // CFB64 works in 8-byte segments, so 20 bytes make two full segments plus 4 bytes left
        // over; expected receives the reference output.
        byte[] text = h("A456D299BF4C5904B7F3F2CDE416CFAA32C05AB0"), expected = new byte[20];
        // The reference is Bouncy Castle's CFB over SEEDEngine with a 64-bit segment, keyed with
        // the same key and IV.
        CFBModeCipher bcCfb = CFBBlockCipher.newInstance(new SEEDEngine(), 64);
        bcCfb.init(true, new ParametersWithIV(new KeyParameter(k64), iv0));
        bcCfb.processBytes(text, 0, 20, expected, 0);
        com.lordara.cryptox.Cipher cfb64 = com.lordara.cryptox.Cipher.getInstance("SEED/CFB64/NoPadding", L);
        cfb64.init(Cipher.ENCRYPT_MODE, new SeedKey(k64), new com.lordara.cryptox.spec.IvParameterSpec(iv0));
        // The provider's CFB64 must match the reference on encryption, and its decryption must
        // give back the original 20 bytes.
        assertArrayEquals(expected, cfb64.doFinal(text));
        cfb64.init(Cipher.DECRYPT_MODE, new SeedKey(k64), new com.lordara.cryptox.spec.IvParameterSpec(iv0));
        assertArrayEquals(text, cfb64.doFinal(expected));

        // KeyPadManager.decryptInputData: the factory found without a provider name, then SEED/CBC/NoPadding,
        // here with the IV handed in as SEED AlgorithmParameters.
        // (under Robolectric a Bouncy Castle provider may come first and serve it; Lordara must have it too)
        assertNotNull(Security.getProvider(L).getService("SecretKeyFactory", "SEED"));
        // Without a provider name, the first registered provider that offers SEED serves this
        // call; the assertion above guarantees L offers it too.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("SEED");
        SecretKey key = factory.generateSecret(new SecretKeySpec(h("08F741F728CBDCB559760F22222ACFDC"), "SEED"));
        // The IV is wrapped in SEED parameters, encoded, and then decoded into a second object, so
        // CBC gets an IV that has been through the encoding.
        AlgorithmParameters params = AlgorithmParameters.getInstance("SEED", L);
        params.init(new IvParameterSpec(h("023549F46A13A82B108379995F10A5D8")));
        AlgorithmParameters decoded = AlgorithmParameters.getInstance("SEED", L);
        decoded.init(params.getEncoded());
        Cipher cbc = Cipher.getInstance("SEED/CBC/NoPadding", L);
        cbc.init(Cipher.DECRYPT_MODE, key, decoded);
        // 48 bytes are three 16-byte blocks, so NoPadding needs no partial-block handling.
        assertArrayEquals(h("96CC8A211E50ED6C1BFE36D84189DC4EE8B81E616366F4798ECE4531A7055AFD5FC893103078587DF063539CA745DCAF"),
                cbc.doFinal(h("a3cd4334b40b965998b0da9af1febf4190b22e49dd7b93736e1d320f39a0e2ee8695277f664df5acecbbbbfcc6acff7d")));

        // PKCS5Padding across update and doFinal, with a generated key and a drawn IV.
        SecretKey generated = KeyGenerator.getInstance("SEED", L).generateKey();
        assertEquals(16, generated.getEncoded().length);
        Cipher enc = Cipher.getInstance("SEED/CBC/PKCS5Padding", L);
        // No parameters are given, so the encryptor chooses its own IV; it is read back through
        // getIV when setting up the decryptor.
        enc.init(Cipher.ENCRYPT_MODE, generated);
        // Of the 20 bytes, update emits one full 16-byte block and keeps 4 back; doFinal adds 3
        // more, making 7 bytes, which PKCS5 pads to 16.
        byte[] first = enc.update(new byte[20]);
        byte[] rest = enc.doFinal(new byte[] {1, 2, 3});
        assertEquals(16, first.length);
        assertEquals(16, rest.length);
        Cipher dec = Cipher.getInstance("SEED/CBC/PKCS5Padding", L);
        dec.init(Cipher.DECRYPT_MODE, generated, new IvParameterSpec(enc.getIV()));
        // The result of update is dropped. The assertion below expects all 23 bytes from doFinal,
        // so the decryptor must hold back the first block until then.
        dec.update(first);
        // The expected plaintext is the 20 zero bytes followed by 1, 2 and 3.
        byte[] plain = new byte[23];
        plain[20] = 1;
        plain[21] = 2;
        plain[22] = 3;
        assertArrayEquals(plain, dec.doFinal(rest));
    }

    @Test
    public void ariaModes() throws Exception {
        // ARIA rows cover ECB, CBC, CFB8 and OFB. The CBC and OFB rows share the same key, IV and
        // plaintext but have different ciphertexts.
        knownAnswers(new String[][] {
            {"ARIA/ECB/NoPadding", "9F118FC486D031868D168D24D8058FF1", "3FA76B5850DCCC7197972ED21D4A88A8",
                "2E9F2F065F69F77CD0DA9BECAFF65F99FD47F38195D39BED6A4B8D4610859A2A",
                "96d2c8b8ecfd71f0c728a14ad43539689ac18e8f36ab1c53e993763acde8931f"},
            {"ARIA/CBC/NoPadding", "1621FE98A5A0360F24B67CE8D62AC94D", "0F8AC05D3E20D8C62A22BD967C29F44E",
                "7EE4BE38220E40FB469DE06D363DF2A873FC9460B347D67428151FC20562CC40",
                "c9f5e10600732a7ebc8708edd12c0aa3d478dc6fa98415dc6e1729907471e1ab"},
            {"ARIA/CFB8/NoPadding", "CDE6EC1462D93EE1F47A9668EF165D80", "A151F9074019F0762FD851B87DEE503D",
                "AF5E304ABFC766936497FB0B947B32FB", "ba0bcf5550628e136c68962aae618354"},
            {"ARIA/OFB/NoPadding", "1621FE98A5A0360F24B67CE8D62AC94D", "0F8AC05D3E20D8C62A22BD967C29F44E",
                "7EE4BE38220E40FB469DE06D363DF2A873FC9460B347D67428151FC20562CC40",
                "276661DB9057C89FA6FB1C7193100EB59B2C9FF864541CCFBA02B1AD4C733487"},
        });
    }

    @Test
    public void rc4AndRc5() throws Exception {
        // RC4: the RFC 6229 key 0102030405, a 128-bit generated key, and the key factory.
        Cipher rc4 = Cipher.getInstance("RC4", L);
        // The 5-byte key passes through the provider's RC4 factory before use.
        SecretKey k = SecretKeyFactory.getInstance("RC4", L).generateSecret(new SecretKeySpec(h("0102030405"), "RC4"));
        rc4.init(Cipher.ENCRYPT_MODE, k);
        // Encrypting 16 zero bytes yields the first 16 keystream bytes unchanged, because XOR with
        // zero leaves them as they are.
        assertArrayEquals(h("b2396305f03dc027ccc3524a0a1118a8"), rc4.doFinal(new byte[16]));
        // The default generator and one set to 128 bits must both produce 16-byte keys.
        assertEquals(16, KeyGenerator.getInstance("RC4", L).generateKey().getEncoded().length);
        KeyGenerator gen = KeyGenerator.getInstance("RC4", L);
        gen.init(128);
        assertEquals(16, gen.generateKey().getEncoded().length);

        // RC5-32/12 with a 5-byte key, against Bouncy Castle's RC532Engine; then the default parameters.
        Cipher rc5 = Cipher.getInstance("RC5/ECB/NoPadding", L);
        RC5Key k5 = new RC5Key(h("0102030405"));
        // These spec arguments must match the settings of the RC532Engine reference named above;
        // the same spec is reused for decryption.
        rc5.init(Cipher.ENCRYPT_MODE, k5, new RC5ParameterSpec(0x10, 12, 32));
        assertArrayEquals(h("39376b37fbbd594a"), rc5.doFinal(h("0001020304050607")));
        rc5.init(Cipher.DECRYPT_MODE, k5, new RC5ParameterSpec(0x10, 12, 32));
        assertArrayEquals(h("0001020304050607"), rc5.doFinal(h("39376b37fbbd594a")));
        // With no spec, the cipher falls back to its default parameters. One 8-byte block of zeros
        // is checked against a fixed output.
        rc5.init(Cipher.ENCRYPT_MODE, new RC5Key(new byte[16]));
        assertArrayEquals(h("21a5dbee154b8f6d"), rc5.doFinal(new byte[8]));

        // RC5/CBC under the spec's IV, against Bouncy Castle; without an IV, under the one getIV() names
        RC5Key k16 = new RC5Key(h("000102030405060708090a0b0c0d0e0f"));
        // 32 zero bytes are four 8-byte RC5 blocks; PKCS5 then adds a full block of padding,
        // giving 40 bytes of output.
        byte[] iv = h("0102030405060708"), text = new byte[32];
        RC5ParameterSpec spec = new RC5ParameterSpec(0x10, 12, 32, iv);
        Cipher cbc = Cipher.getInstance("RC5/CBC/PKCS5Padding", L);
        cbc.init(Cipher.ENCRYPT_MODE, k16, spec);
        byte[] enc = cbc.doFinal(text);
        PaddedBufferedBlockCipher bc = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new RC532Engine()));
        // The reference is Bouncy Castle CBC with PKCS7 padding over RC532Engine, with 12 rounds
        // and the same key bytes and IV.
        bc.init(true, new ParametersWithIV(new RC5Parameters(k16.getEncoded(), 12), iv));
        byte[] expected = new byte[bc.getOutputSize(text.length)];
        // processBytes returns how many bytes it wrote, and doFinal continues writing from that
        // offset in the buffer sized by getOutputSize.
        bc.doFinal(expected, bc.processBytes(text, 0, text.length, expected, 0));
        assertArrayEquals(expected, enc);
        // getIV must report the IV that came in through the spec.
        assertArrayEquals(iv, cbc.getIV());
        cbc.init(Cipher.DECRYPT_MODE, k16, spec);
        assertArrayEquals(text, cbc.doFinal(enc));
        Cipher drawn = Cipher.getInstance("RC5/CBC/PKCS5Padding", L);
        // With no spec, the cipher draws its own IV. Decrypting under drawn.getIV() succeeds only
        // if getIV names the IV that was actually used.
        drawn.init(Cipher.ENCRYPT_MODE, k16);
        enc = drawn.doFinal(text);
        cbc.init(Cipher.DECRYPT_MODE, k16, new RC5ParameterSpec(0x10, 12, 32, drawn.getIV()));
        assertArrayEquals(text, cbc.doFinal(enc));
    }

    @Test
    public void errorPaths() throws Exception {
        // Each case row holds a transformation, a key, an IV or null, the input, and the exception
        // class expected from it.
        byte[] iv = new byte[16];
        Object[][] cases = {
            // wrong key lengths
            {"SEED/CBC/NoPadding", new SecretKeySpec(new byte[15], "SEED"), iv, new byte[16], InvalidKeyException.class},
            {"ARIA/ECB/NoPadding", new SecretKeySpec(new byte[20], "ARIA"), null, new byte[16], InvalidKeyException.class},
            // a short IV; CBC decryption without an IV (the JCA's init(mode, key) reports a missing parameter so)
            {"SEED/CBC/NoPadding", new SeedKey(new byte[16]), new byte[8], new byte[16], InvalidAlgorithmParameterException.class},
            {"SEED/CBC/NoPadding", new SeedKey(new byte[16]), null, new byte[16], InvalidKeyException.class},
            // no padding and a partial block; a wrong pad
            {"SEED/ECB/NoPadding", new SeedKey(new byte[16]), null, new byte[17], IllegalBlockSizeException.class},
            {"SEED/ECB/PKCS5Padding", new SeedKey(new byte[16]), null, new byte[16], BadPaddingException.class},
        };
        // Every case initialises in DECRYPT_MODE; a null IV column selects the two-argument init.
        for (Object[] c : cases) {
            try {
                Cipher cipher = Cipher.getInstance((String) c[0], L);
                if (c[2] == null) {
                    cipher.init(Cipher.DECRYPT_MODE, (Key) c[1]);
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, (Key) c[1], new IvParameterSpec((byte[]) c[2]));
                }
                cipher.doFinal((byte[]) c[3]);
                // fail throws an AssertionError, not a GeneralSecurityException, so it escapes the
                // catch below; reaching it means nothing was thrown.
                fail(c[0] + " gave no " + c[4]);
            } catch (GeneralSecurityException e) {
                // isInstance also accepts subclasses of the expected exception. A
                // GeneralSecurityException of any other type fails here with its message.
                assertTrue(c[0] + ": " + e, ((Class<?>) c[4]).isInstance(e));
            }
        }
        // javax.crypto.Cipher has no stream wrappers: CFB is refused there.
        try {
            Cipher.getInstance("SEED/CFB8/NoPadding", L);
            fail("CFB8 through javax");
        } catch (NoSuchAlgorithmException expected) {
        }
        // CFB without an IV has no register: refused, not an endless loop. OFB64 is refused, not zeros.
        com.lordara.cryptox.Cipher cfb = com.lordara.cryptox.Cipher.getInstance("SEED/CFB/NoPadding", L);
        // Initialisation without an IV is accepted; the refusal comes at doFinal.
        cfb.init(Cipher.ENCRYPT_MODE, new SeedKey(new byte[16]));
        com.lordara.cryptox.Cipher ofb = com.lordara.cryptox.Cipher.getInstance("SEED/OFB64/NoPadding", L);
        ofb.init(Cipher.ENCRYPT_MODE, new SeedKey(new byte[16]), new com.lordara.cryptox.spec.IvParameterSpec(iv));
        // Both ciphers must throw IllegalBlockSizeException from doFinal, and it must carry a
        // message.
        for (com.lordara.cryptox.Cipher c : new com.lordara.cryptox.Cipher[] {cfb, ofb}) {
            try {
                c.doFinal(new byte[16]);
                fail(c.getAlgorithm());
            } catch (IllegalBlockSizeException expected) {
                assertNotNull(expected.getMessage());
            }
        }
    }

    /** The fixed-vector RSAES checks pass on the provider, and without it they report an error. */
    @Test
    public void rsaesSelfTestsReportTheirErrors() {
        // With the provider registered, the RSAES checks must complete without throwing.
        new CipherSelfTestCase().testRSAESAllMode();
        Security.removeProvider(L);
        try {
            assertThrows(KSXRuntimeException.class, new CipherSelfTestCase()::testRSAESAllMode);
        } finally {
            // Re-registration sits in finally, so later tests still find L even if the assertion
            // fails.
            LordaraProvider.addAsProvider(false, false);
        }
    }
}
