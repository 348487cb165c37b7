/*
 * Known-answer self-tests for the provider's ARIA, SEED and RSA OAEP ciphers. Each check feeds
 * fixed inputs to a cipher and throws KSXRuntimeException when the output differs from the
 * expected bytes or when setup fails. selfTest runs the single-block SEED and ARIA checks and an
 * RSA OAEP round trip; these build Seed, Aria and RSA engine objects directly, without
 * Cipher.getInstance. The ARIA and SEED mode checks go through symmetric, and the RSAES checks use
 * KeyFactory and Cipher.getInstance with LordaraProvider.NAME, so both need the provider
 * registered under that name. The checks share no fields, only that registration, which a failing
 * testSEED removes; later lookups by that name then fail unless the provider is added again.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTestCase;
import com.lordara.provider.crypto.rsa.RSAPrivateKeyImpl;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * Has no fields, so one instance can run every check, and each check builds its own keys, engines
 * and buffers. KSXRuntimeException is thrown from methods without a throws clause, so it is
 * unchecked. A mismatch therefore travels up through selfTest and the AllMode groupings without
 * any declaration.
 */
public final class CipherSelfTestCase implements SelfTestCase {
    /**
     * Round trip through the RSA engine with OAEPPadding. KAT_00 is encrypted under the public key
     * built from mod and pub, and the result is decrypted under the private key built from mod and
     * exp. The check passes only if the decrypted bytes equal KAT_00. The ciphertext itself is
     * never compared, so the check does not depend on which ciphertext bytes the engine produces.
     */
    void testRSAES() {
        // A 62-byte message: the three hex pieces are 42, 42 and 40 digits, 124 digits in all at
        // two digits per byte.
        final byte[] KAT_00 = Hex.parseHexaString(
                "a54ee183a0c004cf49f640d62f8f59bff4484e778d" +
                "d5d5fe92684e76d89034413dfa7f835178efa7b788" +
                "10548848e234cd0a71864c3db9601c99a2ce3255");

        // The try covers key parsing, both engine inits and both doFinal calls, so any failure in
        // those steps is sorted by the two catches below.
        try {
            // Parsed from hex with radix 16, so the value is non-negative whatever its leading
            // digit. The public and the private key both use this modulus. The round trip can only
            // give back KAT_00 when mod, exp and pub belong to one RSA key pair.
            BigInteger mod = new BigInteger(
                    "a158d0b6a1a1b401b156c8fa50acb2f4ae8c9ca2c7" +
                    "3f7a729d0eb54aa2fcb6be4f7ee6946904eba21a10" +
                    "e522fe6ff919fe2fd38f5580f60abb62b02c2ed4a1" +
                    "17a74bdd101def4b1dea200c49ba0738a30cb9b13d" +
                    "81caad9f5b42238d0f61389c07ba7de10f15cf243f" +
                    "ab5feb39e44484e986e5ff6203d757399b2ee11f11" +
                    "c932ee708f28d151a6df80c3bfca5a6129bd0866ba" +
                    "f1a0fca02914ca844da9b876282508e33714c2a384" +
                    "1c92b77c33ab4141ef3c3770e36ddf6a9e0a18e529" +
                    "d097a7f39d64ae0b02fd496d9ad3705bf078dbd77a" +
                    "d1b5923995ffd9ff7f951d04f07ea3fb68786240098" +
                    "5701a6f0ddc544d17df6a0fe3e1108f425ab428650" +
                    "2f9ddb3", 16);
            // Private exponent for decryptKey; it is used only by the second _engineInit.
            BigInteger exp = new BigInteger(
                    "01e5ec96a972208f008a17d5320bc61330d680a53d" +
                    "98d694f09a12b1ed16f2036d25fe0a72edd6e3d250" +
                    "ae9169d2e16857e03229f6848ce07571e4c6b04a5a" +
                    "16d0260954be356979d19e4ce6b5248e9b04744ecc" +
                    "7d7167f77ef85938b89c9930e4ba61eebae1b3cd26" +
                    "5e9ac346ac13ce487d08c9a75a8a37017b7ce2b31d" +
                    "df7310131f188d82e94bd2b6353d3202e9601d5f0f" +
                    "58376d5650e2078c7c44ab335bf67a064feddfad31" +
                    "5ddec098c8a283ca744294ce40921ceb84ecc7b197" +
                    "79de8bb9709dc66a234f5266cbb98b3fe2bb540108" +
                    "e7ee7746d45b28b2a08a6a7b37ed59cba13caf03f8" +
                    "8a044b684344e26cbbc38668b163c31e94151c32df" +
                    "4fe2db61", 16);
            // Public exponent, paired with mod in encryptKey.
            BigInteger pub = new BigInteger(
                    "10001", 16);
            BigInteger fe = new BigInteger(
                    "f553f7b4e860b649ced3179d51c09c83c83f25e3bd" +
                    "62899211cbbefbffbbe76f21837c895cdd2c42bc56" +
                    "f77c34d0c6beae9bcc8c230821e0bf40eda1338718" +
                    "291747bfacb3217137491771f78f9d563a9323af7e" +
                    "6b5cefb512c5cf3fbc304609c530823cfcd3d934ff" +
                    "93c0d9726da307d6a82020d143687d4a1f49c0ee4f" +
                    "1491", 16);
            BigInteger n = new BigInteger(
                    "a85d9d349f13341388c1db2cf357600ed583518f20" +
                    "8343577a628af0fd8107dc989c0cb64a1f8cd2c973" +
                    "0b86b9b0d52b3ef466a1e323d59139ff15e4477ba0" +
                    "d586e35a496c8f0caa2d1aad2f468533a6ca834e40" +
                    "b63418d934344c0b53abb093827e302c09e532a47f" +
                    "fdb24bf07a371d8fd6c85105abd5af95f77d844912" +
                    "a003", 16);
            RSAPublicKeyImpl encryptKey = new RSAPublicKeyImpl(mod, pub);
            RSAPrivateKeyImpl decryptKey = new RSAPrivateKeyImpl(mod, exp);

            // One RSA engine object serves both directions: it is initialised for encryption and
            // used, then initialised again for decryption.
            RSA rsa = new RSA();
            // Init comes first and the padding name follows. The same pair of calls is repeated
            // before decryption, so both doFinal calls run with OAEPPadding. Each init gets its
            // own SecureRandom.
            rsa._engineInit(Cipher.ENCRYPT_MODE, encryptKey, new SecureRandom());
            rsa._engineSetPadding("OAEPPadding");
            // Passes the whole message: offset 0, length 62.
            byte[] enc = rsa._engineDoFinal(KAT_00, 0, KAT_00.length);
            // Re-initialising with decryptKey switches the same object to DECRYPT_MODE. The next
            // doFinal then consumes the ciphertext from the first doFinal in full.
            rsa._engineInit(Cipher.DECRYPT_MODE, decryptKey, new SecureRandom());
            rsa._engineSetPadding("OAEPPadding");
            byte[] dec = rsa._engineDoFinal(enc, 0, enc.length);

            // Arrays.equals checks the length and every byte, so a decryption that returns extra
            // or missing bytes also fails here.
            if(!Arrays.equals(KAT_00, dec)) {
                throw new KSXRuntimeException("RSAOAEP SelfTest Failed");
            }
        } catch(KSXRuntimeException e) {
            throw e;
        } catch(Exception e) {
            throw new KSXRuntimeException("RSAOAEP SelfTest Error", e);
        }

    }



    /**
     * Encrypts one SEED block with the Seed engine directly and compares it with a fixed
     * ciphertext. Unlike the ARIA checks, every exception here goes through the single catch
     * below, including this method's own mismatch.
     */
    void testSEED() {
        try {
            final byte[] KEY = Hex.parseHexaString("00000000000000000000000000000000");
            final byte[] PTX = Hex.parseHexaString("000102030405060708090A0B0C0D0E0F");
            final byte[] CTX = Hex.parseHexaString("5EBAC6E0054E166819AFF1CC6D346CDB");
            // The output buffer holds exactly one 16-byte block, the size of PTX and CTX, so
            // Arrays.equals compares the whole buffer.
            byte[] ctx = new byte[16];

            // The key object is built and set on the engine before any block is processed;
            // encryptBlock relies on setKey having run.
            SeedKey seedKey = new SeedKey(KEY);
            Seed seed = new Seed();
            seed.setKey(seedKey);
            // Processes PTX with offsets 0 and length 16 into ctx. There is no mode, IV or
            // padding, just the raw block transform.
            seed.encryptBlock(PTX, 0, 16, ctx, 0);

            // CTX is 32 hex digits, so this compares 16 bytes against the 16-byte ctx.
            if(!Arrays.equals(CTX, ctx)) {
                throw new KSXRuntimeException("SEED SelfTest Failed");
            }
        } catch(Exception e) {
            // KSXRuntimeException is unchecked and so is also an Exception. A wrong ciphertext
            // therefore lands here as well and is reported as 'SEED SelfTest Error', with the
            // 'SEED SelfTest Failed' exception as cause. Before rethrowing,
            // Security.removeProvider drops the provider named LordaraProvider.NAME from the JCA
            // registry. KeyFactory.getInstance calls with that name then throw
            // NoSuchProviderException.
            Security.removeProvider(LordaraProvider.NAME);
            throw new KSXRuntimeException("SEED SelfTest Error", e);
        }
    }

    /**
     * Encrypts one 16-byte block under a 16-byte key (32 hex digits) with the Aria engine directly
     * and compares it with CTX. The 192- and 256-bit checks below use the same steps; only the key
     * length and the expected block differ.
     */
    void testARIA128() throws KSXRuntimeException {
        try {
            final byte[] KEY = Hex.parseHexaString("00000000000000000000000000000000");
            final byte[] PTX = Hex.parseHexaString("80000000000000000000000000000000");
            final byte[] CTX = Hex.parseHexaString("92E51E737DABB6BFD0EABC8D32224F77");
            // One block of output, the same length as PTX and CTX.
            byte[] ctx = new byte[16];

            // The same flow as testSEED: build the key object, set it on a fresh engine, then
            // encrypt one block.
            AriaKey ariakey = new AriaKey(KEY);
            Aria aria = new Aria();
            aria.setKey(ariakey);
            aria.encryptBlock(PTX, 0, 16, ctx, 0);

            // A 16-byte comparison against the fixed expected block.
            if(!Arrays.equals(CTX, ctx)) {
                throw new KSXRuntimeException("ARIA SelfTest Failed");
            }
        } catch(KSXRuntimeException e) {
            throw e;
        } catch(Exception e) {
            throw new KSXRuntimeException("ARIA SelfTest Error", e);
        }
    }

    /**
     * The same flow as testARIA128, with a 24-byte key (48 hex digits) and its own expected block.
     */
    void testARIA192() throws KSXRuntimeException {
        try {
            // 48 hex digits, two per byte, give 24 bytes; the plaintext is the same block as in
            // testARIA128.
            final byte[] KEY = Hex.parseHexaString("000000000000000000000000000000000000000000000000");
            final byte[] PTX = Hex.parseHexaString("80000000000000000000000000000000");
            final byte[] CTX = Hex.parseHexaString("AE56BF59874ED4DBD7B905878894ADEE");
            byte[] ctx = new byte[16];

            AriaKey ariakey = new AriaKey(KEY);
            Aria aria = new Aria();
            aria.setKey(ariakey);
            aria.encryptBlock(PTX, 0, 16, ctx, 0);

            if(!Arrays.equals(CTX, ctx)) {
                throw new KSXRuntimeException("ARIA SelfTest Failed");
            }
        } catch(KSXRuntimeException e) {
            throw e;
        } catch(Exception e) {
            throw new KSXRuntimeException("ARIA SelfTest Error", e);
        }
    }

    /**
     * The same flow as testARIA128, with a 32-byte key (64 hex digits) and its own expected block.
     */
    void testARIA256() throws KSXRuntimeException {
        try {
            // 64 hex digits give 32 bytes; the plaintext is again the same block as in the other
            // two single-block checks.
            final byte[] KEY = Hex.parseHexaString("0000000000000000000000000000000000000000000000000000000000000000");
            final byte[] PTX = Hex.parseHexaString("80000000000000000000000000000000");
            final byte[] CTX = Hex.parseHexaString("209ACF63CE6DFB56B1F9821DDBFE86E3");
            byte[] ctx = new byte[16];

            AriaKey ariakey = new AriaKey(KEY);
            Aria aria = new Aria();
            aria.setKey(ariakey);
            aria.encryptBlock(PTX, 0, 16, ctx, 0);

            if(!Arrays.equals(CTX, ctx)) {
                throw new KSXRuntimeException("ARIA SelfTest Failed");
            }
        } catch(KSXRuntimeException e) {
            throw e;
        } catch(Exception e) {
            throw new KSXRuntimeException("ARIA SelfTest Error", e);
        }
    }

    /**
     * Known-answer and round-trip check of ARIA with a 16-byte key in ECB, run through the
     * provider. The 64-byte plaintext (four 16-byte blocks, a whole number as NoPadding requires)
     * must encrypt to ctx. Decrypting that result must then give back data. Both directions go
     * through symmetric, which builds a fresh key and Cipher on every call.
     */
    void testARIA128ECB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("9F118FC486D031868D168D24D8058FF1");
        // symmetric always wraps an IV in an IvParameterSpec, so an IV is supplied here too,
        // although ECB chains nothing between blocks.
        byte[] iv  = Hex.hexToByteArray("3FA76B5850DCCC7197972ED21D4A88A8");
        byte[] data = Hex.hexToByteArray(
                "2E9F2F065F69F77CD0DA9BECAFF65F99" +
                "FD47F38195D39BED6A4B8D4610859A2A" +
                "7E2C11BF12B7E147D597FDF501B505FF" +
                "C01B22F537F13251C3AC254F8282A6FF"
        );
        // The four string pieces have 40, 40, 40 and 8 hex digits, 128 in all, so the expected
        // ciphertext is 64 bytes, the same as data.
        byte[] ctx = Hex.hexToByteArray(
                "96d2c8b8ecfd71f0c728a14ad43539689ac18e8f" +
                "36ab1c53e993763acde8931ffde30269c0fc9c95" +
                "08a940d81227ac947654740190ef6b13d7a5c7e7" +
                "2eaa9862");

        // symmetric returns null instead of throwing when it catches one of its listed exceptions.
        byte[] result = symmetric(data, "ARIA/ECB/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        // Decrypts the computed result rather than ctx. This line covers the round trip, while the
        // comparison with ctx below pins the encryption to the known answer.
        byte[] decrypt = symmetric(result, "ARIA/ECB/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        // If symmetric printed an exception and returned null, that null compares unequal to the
        // non-null expected array. Once both calls have returned, such a failure is therefore
        // reported by this throw as 'SelfTest Failed'.
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA128ECB SelfTest Failed");
        }
    }

    /**
     * CBC over 80 bytes, five blocks. Each block is chained to the previous ciphertext block,
     * starting from iv. Decryption needs the same iv, and symmetric is given it in both calls.
     */
    void testARIA128CBC() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("1621FE98A5A0360F24B67CE8D62AC94D");
        byte[] iv  = Hex.hexToByteArray("0F8AC05D3E20D8C62A22BD967C29F44E");
        // Five 32-digit pieces give 160 hex digits, 80 bytes, a whole number of 16-byte blocks.
        byte[] data = Hex.hexToByteArray(
                "7EE4BE38220E40FB469DE06D363DF2A8" +
                "73FC9460B347D67428151FC20562CC40" +
                "3FDF194990E84534C2B6F12B2AD6CA3A" +
                "73D967A79D4E748244ED117C261575FD" +
                "E079D770F8168EE2206877CBB9DD972B"
        );
        byte[] ctx = Hex.hexToByteArray(
                "c9f5e10600732a7ebc8708edd12c0aa3" +
                "d478dc6fa98415dc6e1729907471e1ab" +
                "7beee26daa4428ea28ebe927d0002990" +
                "1e65caa885f40c53bd3fd91a5ae7defb" +
                "781d853f94ed802d436d62aa124dc859"
        );

        byte[] result = symmetric(data, "ARIA/CBC/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CBC/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA128CBC SelfTest Failed");
        }
    }

    /**
     * CFB with 8-bit feedback over 48 bytes (three 32-digit pieces). The expected ciphertext has
     * the same length, since CFB output matches input length.
     */
    void testARIA128CFB8() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("CDE6EC1462D93EE1F47A9668EF165D80");
        byte[] iv  = Hex.hexToByteArray("A151F9074019F0762FD851B87DEE503D");
        byte[] data = Hex.hexToByteArray(
                "AF5E304ABFC766936497FB0B947B32FB" +
                "471A6B517F02473B85E20DF575FB4CE0" +
                "FCD1C2D361267DB5C228404CA1EA2850"
        );
        byte[] ctx = Hex.hexToByteArray(
                "ba0bcf5550628e136c68962aae618354" +
                "350f8b894a5d80a3d74669adf2d70d7e" +
                "eb407278a8402f121348f615213a730b"
        );

        byte[] result = symmetric(data, "ARIA/CFB8/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CFB8/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA128CFB SelfTest Failed");
        }
    }

    /**
     * Uses the same key, iv and 48-byte plaintext as testARIA128CFB8. Only the feedback width in
     * the transformation differs, and so does the expected ciphertext. The pair therefore checks
     * that the provider honours the width named in the mode.
     */
    void testARIA128CFB128() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("CDE6EC1462D93EE1F47A9668EF165D80");
        byte[] iv  = Hex.hexToByteArray("A151F9074019F0762FD851B87DEE503D");
        byte[] data = Hex.hexToByteArray(
                "AF5E304ABFC766936497FB0B947B32FB" +
                "471A6B517F02473B85E20DF575FB4CE0" +
                "FCD1C2D361267DB5C228404CA1EA2850"
        );
        byte[] ctx = Hex.hexToByteArray(
                "ba2a92ecffdc61b58ae83d894a7f7f79" +
                "8525d4d768eff2b1fbe3ff4965dc55d4" +
                "9a425b3a1958d47189e470b3f918e216");

        // The transformation string is the only input that changes compared with the CFB8 check.
        byte[] result = symmetric(data, "ARIA/CFB128/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CFB128/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA128CFB SelfTest Failed");
        }
    }

    /**
     * Uses the same key, iv and 80-byte plaintext as testARIA128CBC, so its expected ciphertext
     * differs from the CBC one only because of the mode. In OFB the keystream depends on key and
     * iv alone, so decryption repeats the encryption step and XORs the keystream out again.
     */
    void testARIA128OFB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("1621FE98A5A0360F24B67CE8D62AC94D");
        byte[] iv  = Hex.hexToByteArray("0F8AC05D3E20D8C62A22BD967C29F44E");
        byte[] data = Hex.hexToByteArray(
                "7EE4BE38220E40FB469DE06D363DF2A8" +
                "73FC9460B347D67428151FC20562CC40" +
                "3FDF194990E84534C2B6F12B2AD6CA3A" +
                "73D967A79D4E748244ED117C261575FD" +
                "E079D770F8168EE2206877CBB9DD972B"
        );
        byte[] ctx = Hex.hexToByteArray(
                "276661DB9057C89FA6FB1C7193100EB5" +
                "9B2C9FF864541CCFBA02B1AD4C733487" +
                "340B560B6907D84EDCD85EE7668404EC" +
                "EA29BFC4624753C630E6E00FB4178BCB" +
                "06E8E4BD8D16900D08517BA92FDA20BD"
        );

        byte[] result = symmetric(data, "ARIA/OFB/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/OFB/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA128OFB SelfTest Failed");
        }
    }

    /**
     * CTR over 96 bytes, six blocks. The iv seeds the counter, and as in OFB the keystream comes
     * only from key and iv. The decrypt call therefore reproduces data when it is given the same
     * iv.
     */
    void testARIA128CTR() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("978A01D9041CFA1807125C6CE62A38AC");
        byte[] iv  = Hex.hexToByteArray("E919BF57617F632BE91A39F4EC3AA2A3");
        // Six 32-digit pieces, 96 bytes; the expected ciphertext below has the same six-line
        // shape.
        byte[] data = Hex.hexToByteArray(
                "67752A9FF09BB060F8EDC8394D895D75" +
                "E2299BA6D30D0B3AA436004FCAD533C9" +
                "6C03AAA16AB2DE7F9FE41C8C631B2C81" +
                "5410310557A7D035D92394845B9691C5" +
                "2D9C48867949CBA08460220C31C6ECF8" +
                "C736491AF335F8451149BD3AA76606C0"
        );
        byte[] ctx = Hex.hexToByteArray(
                "71555FCB9FA2CEEB8AA924EFCADA531D" +
                "AC4F4B02299265B4A9359D33AA4DD088" +
                "4BB5EC29147D43999990917A10008D42" +
                "E85C230CE5137D9A17DF6E4919D0DA50" +
                "9CC800153A87EA7EEB5CED179CFE6300" +
                "D718EC9721A2EB6858459D5FD3DD255B"
        );

        byte[] result = symmetric(data, "ARIA/CTR/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CTR/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA128CTR SelfTest Failed");
        }
    }

    /**
     * ARIA with a 24-byte key (48 hex digits) in ECB over 48 bytes, three blocks. The steps and
     * failure reporting are the same as in testARIA128ECB.
     */
    void testARIA192ECB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("1BB23C9DAF4BAFCDC261BFE5DD28615CAA74A841057C8125");
        byte[] iv  = Hex.hexToByteArray("55DEA0341DE4BAA5CE06F555E0B09DAE");
        byte[] data = Hex.hexToByteArray(
                "204518CE4C631CE5DD691FDF24360F44" +
                "9834445C6F96B3966BDD642AF7A126FE" +
                "728E81C7CBADEC704EE440BFBDC16D36"
        );
        byte[] ctx = Hex.hexToByteArray(
                "63f93c574fb2b3d3b110bf0f3183f376" +
                "5b9b5ff57e5179e69c8ad720cc506e38" +
                "46ef0cf4a0bffba32caf590282bc7c69"
        );

        byte[] result = symmetric(data, "ARIA/ECB/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/ECB/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA192ECB SelfTest Failed");
        }
    }

    /**
     * CBC with a 24-byte key over 64 bytes. The data string is three 36-digit pieces plus one
     * 20-digit piece, 128 digits in all, four whole blocks as NoPadding requires.
     */
    void testARIA192CBC() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("A3736B37E519746C9A4071661CA6B2845F44E117828C39C3");
        byte[] iv  = Hex.hexToByteArray("A4F0F329F9A301C21DA3FF0EA8F767EF");
        byte[] data = Hex.hexToByteArray(
                "0235044F7948A909907022079A8A6BA88892" +
                "2064006635B2AFCDE729DFB7F2E64CC7052F" +
                "330E7355AD1A2BDF3B2FEAE4A2D4AFB9F991" +
                "70CD00F80BD0B3E27F1B"
        );
        // Split the same way as data (36, 36, 36, 20 digits), so the expected ciphertext is also
        // 64 bytes.
        byte[] ctx = Hex.hexToByteArray(
                "ec40d867136542f9554964083cd746d323b0" +
                "9a1c14916a9123d9afd94463f6cba2c42c0f" +
                "efa8bb8b8082ca2881c7472f05f91a7e2056" +
                "fc2f3af3ff0c48d2e364"
        );

        byte[] result = symmetric(data, "ARIA/CBC/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CBC/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA192CBC SelfTest Failed");
        }
    }

    /**
     * CFB8 with a 24-byte key over 96 bytes (six 32-digit pieces).
     */
    void testARIA192CFB8() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("E05013824154DCECECCE35CADCA6FCD000D7C884D7BC22A2");
        byte[] iv  = Hex.hexToByteArray("3D8BF2BE851F372BC7FAFB1C7B8A8709");
        byte[] data = Hex.hexToByteArray(
                "47ABD354166E402D6A1889B3F36EF75B" +
                "6030D59675E424AE5ED490F1435AA212" +
                "1C5B36CCC71230C8570F6BC1B07FF2E6" +
                "51AD738070C9F0D44CE9B84BBF4D96D0" +
                "12E7487A161A326B70C354F835767A0A" +
                "B70AB2C39E5703653A3E5C7017EACB0B"
        );
        byte[] ctx = Hex.hexToByteArray(
                "386f54f7ca039aba79e159c9d34c2a84" +
                "f8c4cf35987c3e5726c68d9bc506a217" +
                "5184d9861044b552a574e507b06850d3" +
                "7c16ac30f2cf80e631bd0cc0ad3bc294" +
                "b2b3857479cbd9339045c9bdba5749f4" +
                "b57191dddcd1cbf9661d918cc06ed270"
        );

        byte[] result = symmetric(data, "ARIA/CFB8/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CFB8/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA192CFB8 SelfTest Failed");
        }
    }

    /**
     * CFB128 with a 24-byte key over 112 bytes (seven 32-digit pieces).
     */
    void testARIA192CFB128() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("D256EFA52C0FB0DC5D3C2D9EABDBF68E3A4D7CA92615C629");
        byte[] iv  = Hex.hexToByteArray("CFDD65A974B9A98B04B01597307911E4");
        byte[] data = Hex.hexToByteArray(
                "C582DFFC3937D03B8380B878308B9FE8" +
                "B4CDB93EFE4399174FFEA1964BDEBD4B" +
                "519E515A08106FD93AAA4E79E642F769" +
                "90164277DC0F01795B477BEBA5C81CD9" +
                "A8976A003FF13B3007D425F46EC13775" +
                "0CC1E69C37A64A77D1938BDE65BE9656" +
                "72751435075F9C0790052731F090C5D4"
        );
        byte[] ctx = Hex.hexToByteArray(
                "ec06e0564bab07ae01a00e2a06e5fd51" +
                "80c90919cff78d2613fd54ad5e6f57d3" +
                "d403e32204771db014405ae2ee47a256" +
                "320b7562e51825117ed1224f9ec277de" +
                "3e502d6856369273d5cc0c072b2e227b" +
                "5fd11f35636944b538c2e38565726425" +
                "dfd51cc346df56708d186808e4685eb0"
        );

        byte[] result = symmetric(data, "ARIA/CFB128/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CFB128/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA192CFB128 SelfTest Failed");
        }
    }

    /**
     * OFB with a 24-byte key over 128 bytes (eight 32-digit pieces).
     */
    void testARIA192OFB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("D0D48FF4368EDDDA59EAB9B6B44993895940364288E4FA27");
        byte[] iv  = Hex.hexToByteArray("80453B7795380B4E835A24C802512069");
        byte[] data = Hex.hexToByteArray(
                "9A55EDBDB9F07B3B0301B76FE907BD59" +
                "7D9C491084406FAACD588D60C2767DEE" +
                "3DDB0F399D3BB63418C0810453514D63" +
                "2F133A42E6305BB258D8B2049F865B2F" +
                "E985077387B2AC3C41837B49ED48130D" +
                "40B1F456E391362CC9E17BFCC10822F6" +
                "475ABDB3A0DEC51B26548D86E0767521" +
                "557F6094A2EA68E1CB7CD08F4F843909"
        );
        byte[] ctx = Hex.hexToByteArray(
                "17982f0d7e7a7a72e83a54195d364a20" +
                "5901c539af3ee939e0ea50203e2456f7" +
                "d40e75657969c476e351888e736db8b1" +
                "5de6858aab123381d3957f2115364940" +
                "7900807d4a153d4327094981943964fa" +
                "924312c286530c5db273c9facb665115" +
                "872396fda8e879d6ecb56e2e3eff8f6a" +
                "66897ff36018658e60b4c00807d36845"
        );

        byte[] result = symmetric(data, "ARIA/OFB/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/OFB/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA192OFB SelfTest Failed");
        }
    }

    /**
     * CTR with a 24-byte key over 144 bytes. The data pieces are five 32-digit lines, a 24-digit
     * piece, three more 32-digit lines and an 8-digit piece: 160 + 24 + 96 + 8 = 288 digits, nine
     * blocks.
     */
    void testARIA192CTR() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("FF6219410F466A986E3A9F025363DC65198366434CC35999");
        byte[] iv  = Hex.hexToByteArray("04B0990771830A30B8A50464FD72017D");
        byte[] data = Hex.hexToByteArray(
                "C13E99066F95B1A331C7EFAC08A4711C" +
                "1C85BEAA518CFC351A2C646592EBF490" +
                "C96663DA5B965AA14853E118FF161831" +
                "BC0327C1142777DFCFFE238CF538A99A" +
                "2BBCE6C640EE4128042D26CD59A0B6A2" +
                "8C33BC93E5DCE3F57C232721" +
                "4FE18A62924808124623CCFF0D5FA414" +
                "3DCBB335331C666AEA34A940CCA45A6C" +
                "C76FFDB2A411B20594BF65F00CF14534" +
                "D31E77B3"
        );
        // The pieces are split unevenly, with one 31-digit piece and a final single digit. The
        // concatenated constant is still 288 hex digits, 144 bytes, the same length as data, and
        // only the full string is parsed.
        byte[] ctx = Hex.hexToByteArray(
                "3FBE795FD9DDD6059C00FEB1C2CA945B" +
                "3A89B4D267F695BDBF6A466268B3CFF5" +
                "F733E3616C155EF82CA6B555FC722C5F" +
                "DC7811C7BEDC36D1C48272C32F9BBABE" +
                "99B20BCD4FD74883F0C9F2FF4370911" +
                "0507A222973C99836D3C2E1AB5B95D12" +
                "F45CC68DE37CDA26FB0DE3C51682C73D" +
                "95232B66BC4A541DF5FF43381EB15F55" +
                "9CCE6B016186B77AE3826A511B5D612B" +
                "E"
        );

        byte[] result = symmetric(data, "ARIA/CTR/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CTR/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA192CTR SelfTest Failed");
        }
    }

    /**
     * ARIA with a 32-byte key (64 hex digits) in ECB over 48 bytes, three blocks.
     */
    void testARIA256ECB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("AA74A841057C812555DEA0341DE4BAA5CE06F555E0B09DAE204518CE4C631CE5");
        byte[] iv  = Hex.hexToByteArray("DD691FDF24360F449834445C6F96B396");
        byte[] data = Hex.hexToByteArray(
                "6BDD642AF7A126FE728E81C7CBADEC70" +
                "4EE440BFBDC16D36A3736B37E519746C" +
                "9A4071661CA6B2845F44E117828C39C3"
        );
        byte[] ctx = Hex.hexToByteArray(
                "21cd1ba4fec804428861dc0c4808f943" +
                "a1ea5bca87f4c18d63994ae00fd40652" +
                "0d138829463b96a78d6627e065398cce");

        byte[] result = symmetric(data, "ARIA/ECB/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/ECB/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA256ECB SelfTest Failed");
        }
    }

    /**
     * CBC with a 32-byte key over 64 bytes (four 32-digit pieces).
     */
    void testARIA256CBC() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("A4F0F329F9A301C21DA3FF0EA8F767EF0235044F7948A909907022079A8A6BA8");
        byte[] iv  = Hex.hexToByteArray("88922064006635B2AFCDE729DFB7F2E6");
        byte[] data = Hex.hexToByteArray(
                "4CC7052F330E7355AD1A2BDF3B2FEAE4" +
                "A2D4AFB9F99170CD00F80BD0B3E27F1B" +
                "1FFB5C4C758178305D48E4E78C021E42" +
                "99BD88700CAD19DAB92C534B4CFF7554"
        );
        byte[] ctx = Hex.hexToByteArray(
                "38615d1310d2e327513b8b6ee483bfae" +
                "d593d867f65e3150101aa844e6815a9a" +
                "67af983064157721f64c89db098ffef4" +
                "496213fe267db8fc0994c05e143a732a"
        );

        byte[] result = symmetric(data, "ARIA/CBC/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CBC/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA256CBC SelfTest Failed");
        }
    }

    /**
     * CFB8 with a 32-byte key over 80 bytes (five 32-digit pieces).
     */
    void testARIA256CFB8() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("24DBF1EF6527206248043566B68B7089165594D163419AA28171A7E1D1963C5A");
        byte[] iv  = Hex.hexToByteArray("036EAC5F2B8BD4B2175506A6E0524680");
        byte[] data = Hex.hexToByteArray(
                "C0A5B92323D55AED01D0EFDC6A303CF5" +
                "63BC76E6F032FAEA72443FED33E009F1" +
                "40B4E0B077F2C182E05013824154DCEC" +
                "ECCE35CADCA6FCD000D7C884D7BC22A2" +
                "3D8BF2BE851F372BC7FAFB1C7B8A8709"
        );
        byte[] ctx = Hex.hexToByteArray(
                "5047325d871ba53d442b2e318a3eb127" +
                "216268b28494d8975d460426a57183a9" +
                "9fcc2b6254cdb8adee8460e3c04c0563" +
                "5f3be3598facbae6af7f9862b42b47fc" +
                "b17f2e2a480d47e0d5d4df1b77b73d7e"
        );

        byte[] result = symmetric(data, "ARIA/CFB8/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CFB8/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA256CFB8 SelfTest Failed");
        }
    }

    /**
     * CFB128 with a 32-byte key over 96 bytes (six 32-digit pieces).
     */
    void testARIA256CFB128() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("47ABD354166E402D6A1889B3F36EF75B6030D59675E424AE5ED490F1435AA212");
        byte[] iv  = Hex.hexToByteArray("1C5B36CCC71230C8570F6BC1B07FF2E6");
        byte[] data = Hex.hexToByteArray(
                "51AD738070C9F0D44CE9B84BBF4D96D0" +
                "12E7487A161A326B70C354F835767A0A" +
                "B70AB2C39E5703653A3E5C7017EACB0B" +
                "D256EFA52C0FB0DC5D3C2D9EABDBF68E" +
                "3A4D7CA92615C629CFDD65A974B9A98B" +
                "04B01597307911E4C582DFFC3937D03B"
        );
        // Pieces of 32, 32, 32, 32, 23, 32 and 9 digits add up to 192, so the expected ciphertext
        // is 96 bytes, matching the six-line plaintext.
        byte[] ctx = Hex.hexToByteArray(
                "607ea2ffc20b7b8b09fe067d9788f4e1" +
                "4f9228382ee2339f976e867494ae0264" +
                "98cfffde420aeb318010c581a8069a72" +
                "0417a517bd21767867085b0bd6f41505" +
                "3ed42ef57dda4f2b8998660" +
                "1cf94620b0811282379bb46e5bd419d2" +
                "0f1bd58bd"
        );


        byte[] result = symmetric(data, "ARIA/CFB128/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CFB128/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA256CFB128 SelfTest Failed");
        }
    }

    /**
     * OFB with a 32-byte key over 112 bytes (seven 32-digit pieces).
     */
    void testARIA256OFB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("8380B878308B9FE8B4CDB93EFE4399174FFEA1964BDEBD4B519E515A08106FD9");
        byte[] iv  = Hex.hexToByteArray("3AAA4E79E642F76990164277DC0F0179");
        byte[] data = Hex.hexToByteArray(
                "5B477BEBA5C81CD9A8976A003FF13B30" +
                "07D425F46EC137750CC1E69C37A64A77" +
                "D1938BDE65BE965672751435075F9C07" +
                "90052731F090C5D4D0D48FF4368EDDDA" +
                "59EAB9B6B44993895940364288E4FA27" +
                "80453B7795380B4E835A24C802512069" +
                "9A55EDBDB9F07B3B0301B76FE907BD59"
        );
        byte[] ctx = Hex.hexToByteArray(
                "c71349c1ec7678152b421f6b94afed43" +
                "d5a10be876e55450d3d845c8de4b1fe5" +
                "4d270235165a37f7d84062c68a000bb7" +
                "ef67163ba210835dc24e0882bedef3ea" +
                "fa8b7d5ad71a8be9118067f0423079a7" +
                "eac17a1acd03754ebb3d88dcc1261abb" +
                "afb49d1a04f896f247b2eed588f04215"
        );

        byte[] result = symmetric(data, "ARIA/OFB/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/OFB/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA256OFB SelfTest Failed");
        }
    }

    /**
     * CTR with a 32-byte key over 128 bytes (eight 32-digit pieces).
     */
    void testARIA256CTR() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("7D9C491084406FAACD588D60C2767DEE3DDB0F399D3BB63418C0810453514D63");
        byte[] iv  = Hex.hexToByteArray("2F133A42E6305BB258D8B2049F865B2F");
        byte[] data = Hex.hexToByteArray(
                "E985077387B2AC3C41837B49ED48130D" +
                "40B1F456E391362CC9E17BFCC10822F6" +
                "475ABDB3A0DEC51B26548D86E0767521" +
                "557F6094A2EA68E1CB7CD08F4F843909" +
                "FF6219410F466A986E3A9F025363DC65" +
                "198366434CC3599904B0990771830A30" +
                "B8A50464FD72017DC13E99066F95B1A3" +
                "31C7EFAC08A4711C1C85BEAA518CFC35"
        );
        byte[] ctx = Hex.hexToByteArray(
                "1CF8AEE21ADB35B3FE5634F15C5F1C4D" +
                "C58541849E1173EDB9761F47A9E6A57B" +
                "2C6579BC309352AD9B66904CB6C251BF" +
                "FA23138F4AE16175E2C16130201E657E" +
                "8E22BA3A4E9B8CCDB82A33001D931BEE" +
                "E02CF39831F1C67C86F5E95D88D3E7D2" +
                "90EE6CFFCBA349AD5E5E2DC94B6C13E3" +
                "2F6BB93DF996065E5C10F2301559D9D9"
        );

        byte[] result = symmetric(data, "ARIA/CTR/NoPadding", "ARIA", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "ARIA/CTR/NoPadding", "ARIA", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testARIA256CTR SelfTest Failed");
        }
    }

    /**
     * SEED in ECB through the provider, with a 16-byte key over 32 bytes, two blocks. It follows
     * the same encrypt, compare, decrypt, compare pattern as the ARIA mode checks. "SEED" serves
     * both as the transformation prefix and as the SecretKeyFactory algorithm.
     */
    void testSEEDECB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("FB1B29A375AEA4D0551C754B57F96FED");
        byte[] iv  = Hex.hexToByteArray("008C49DFEAD697B75DCFF9E31EF3934B");
        byte[] data = Hex.hexToByteArray(
                "8CFDBD32E8F3FB5DF5622F78C1EB0DB5" +
                "C2FED0B624E62BAD620683C214625BB5"
        );
        byte[] ctx = Hex.hexToByteArray(
                "d1abc1da5d83024d04d201ab0503a898" +
                "37a8ffafc816f7f413d1c41ac9e0add9"
        );

        byte[] result = symmetric(data, "SEED/ECB/NoPadding", "SEED", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "SEED/ECB/NoPadding", "SEED", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testSEEDECB SelfTest Failed");
        }
    }

    /**
     * SEED in CBC over 48 bytes (three blocks). The same iv goes to both calls, so the decrypt
     * chain starts where the encrypt chain did.
     */
    void testSEEDCBC() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("086110C493D1C6CF292BA2BA2C183A13");
        byte[] iv  = Hex.hexToByteArray("023549F46A13A82B108379995F10A5D8");
        byte[] data = Hex.hexToByteArray(
                "96CC8A211E50ED6C1BFE36D84189DC4E" +
                "E8B81E616366F4798ECE4531A7055AFD" +
                "5FC893103078587DF063539CA745DCAF"
        );
        byte[] ctx = Hex.hexToByteArray(
                "a3cd4334b40b965998b0da9af1febf41" +
                "90b22e49dd7b93736e1d320f39a0e2ee" +
                "8695277f664df5acecbbbbfcc6acff7d"
        );

        byte[] result = symmetric(data, "SEED/CBC/NoPadding", "SEED", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "SEED/CBC/NoPadding", "SEED", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testSEEDCBC SelfTest Failed");
        }
    }

    /**
     * SEED in CFB8 over 64 bytes (four 32-digit pieces).
     */
    void testSEEDCFB8() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("9E0FB5C5B8E6F8DF056F4D52954A606C");
        byte[] iv  = Hex.hexToByteArray("8ADC935A7152F049D3E261CC0654237E");
        byte[] data = Hex.hexToByteArray(
                "49C278E8119C9CA59DEEFBC3D0E6A16D" +
                "4091F2C78BE59B1AEA04C83108BF9803" +
                "1459CD92148EC9127DD4B64E01E10448" +
                "A96D181F233942365D50F093538D2285"
        );
        byte[] ctx = Hex.hexToByteArray(
                "7110a2ad8f84e6546ae8fde394c4d324" +
                "732114f51d89fbc99b84875e0d9578d6" +
                "03ce218f802fbcb1e128f20547949e70" +
                "3cc0cc6ad344878bf19ca714f49d1d60"
        );

        byte[] result = symmetric(data, "SEED/CFB8/NoPadding", "SEED", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "SEED/CFB8/NoPadding", "SEED", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testSEEDCFB SelfTest Failed");
        }
    }

    /**
     * SEED in CFB128 over 80 bytes (five 32-digit pieces).
     */
    void testSEEDCFB128() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("255D1E8A6CC6656FCEA9E5B9D0447044");
        byte[] iv  = Hex.hexToByteArray("ECFA6D2AE457CEE6554F42BA8FC6AB4E");
        byte[] data = Hex.hexToByteArray(
                "A456D299BF4C5904B7F3F2CDE416CFAA" +
                "32C05AB073462572FA87246D65731AA4" +
                "BACA5187B6268E19613C4452E65F08C2" +
                "A24645787B0E31227382FF767C9B57D0" +
                "8F43031CF85EEBF6F40B43107D2703D4"
        );
        byte[] ctx = Hex.hexToByteArray(
                "22af28f34b844c13b92891ec7b94ec2e" +
                "4045fd0c71d68dd670819586c57a1859" +
                "355cf8d73e9fbb1c3f1607112740fac1" +
                "ff3a60770e2dcbb700f9d94264548152" +
                "8e6c9884868e81be4fc05a74d629a45b"
        );

        byte[] result = symmetric(data, "SEED/CFB128/NoPadding", "SEED", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "SEED/CFB128/NoPadding", "SEED", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testSEEDCFB SelfTest Failed");
        }
    }

    /**
     * SEED in OFB over 96 bytes (six 32-digit pieces).
     */
    void testSEEDOFB() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("6514974BA2B8D83EE9C83C9B7E464919");
        byte[] iv  = Hex.hexToByteArray("4A48501F2EFC57E397E957CF5277A828");
        byte[] data = Hex.hexToByteArray(
                "A2B2B9F1904B040D83DF41A5107CDAC9" +
                "1362A05AFF06BC27725DE8560D56DF06" +
                "82A91132EECF9CD86A51785BDC46F127" +
                "14175B931486010BAEEF5E6E55CD90B5" +
                "2D7F09D6644D88E7C5A647878AAB767A" +
                "72F2E99314830ED7732721DFD2E3A37E"
        );
        byte[] ctx = Hex.hexToByteArray(
                "b7acf4a9110513e00b6b3bcb3910c3c8" +
                "ff64c1c2891ba5fdd093684563eaa48b" +
                "d56f01adf8602bbfdb6fb820e016359b" +
                "1c6d6df9205c740cbe32d13271ee9bb5" +
                "7741077b09895d41ad706e658d80da74" +
                "570bb6e94f9bef41f2070c185245cf2e"
        );


        byte[] result = symmetric(data, "SEED/OFB/NoPadding", "SEED", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "SEED/OFB/NoPadding", "SEED", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testSEEDOFB SelfTest Failed");
        }
    }

    /**
     * SEED in CTR over 112 bytes (seven 32-digit pieces).
     */
    void testSEEDCTR() throws KSXRuntimeException {
        byte[] key = Hex.hexToByteArray("CABF08A499CBB082BD6418EFC2B4520B");
        byte[] iv  = Hex.hexToByteArray("5878B222A806CBD3E88E99712DA000A9");
        byte[] data = Hex.hexToByteArray(
                "81EE75653654FCF17A15525C2B686B22" +
                "EC331F077816204636AB2FEB0E0C8F7E" +
                "7C96BAE1E2ED547B23405D976DCFAA06" +
                "56AA960C2BBBF57A840649171C303944" +
                "E03E3EE046A0A06AE06EA16531F1F701" +
                "BF6580F769FD32B5FB2851BB0013E445" +
                "D86F692A0A74C804DB2686911FD73B59"
        );
        byte[] ctx = Hex.hexToByteArray(
                "e68ae41fadb6021bbabbc51de7e26f8f" +
                "fe323757c7d8cd5841d8549df0e1f0d5" +
                "fc1429541b1e40dda31f22ef8a5cfac1" +
                "29f09252f32ac651d741b000c32aa649" +
                "00f6996571c4316db0f947be385b67ea" +
                "408748f04c997da0db71b05f43aeadfa" +
                "59242814113e0b623543a7c5d8781b32"
        );

        byte[] result = symmetric(data, "SEED/CTR/NoPadding", "SEED", key, iv, Cipher.ENCRYPT_MODE);
        byte[] decrypt = symmetric(result, "SEED/CTR/NoPadding", "SEED", key, iv, Cipher.DECRYPT_MODE);
        if(!Arrays.equals(ctx, result) || !Arrays.equals(data, decrypt)) {
            throw new KSXRuntimeException("testSEEDCTR SelfTest Failed");
        }
    }

    /**
     * Encrypts a 28-byte message with RSA OAEP and SHA-224 through the provider's KeyFactory and
     * Cipher, and requires one exact expected ciphertext. Checked exceptions are declared, not
     * caught; testRSAESAllMode turns them into KSXRuntimeException.
     */
    void testRSAES224ENT()
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, IllegalStateException {
        // The signum-1 constructor reads the bytes as a positive magnitude. The first byte, EF,
        // has its top bit set, so the one-argument byte constructor would read it as a negative
        // two's-complement number.
        BigInteger n = new BigInteger(1, Hex.hexToByteArray(
                "EF1CF3EDC3EEFE1B11F66AEE3B7C0B38779929E1" +
                "9062980DA40B2F65C561A5311508BD2596CA6870" +
                "2D1A2DD8F0A27CF4AC7A533795A6B177FCFD534F" +
                "F104337B1B231CBC733ADFD54F9A2B4EDB2FCC9A" +
                "2D624C719D5469FBE71C966C7DB930BF4E5714DC" +
                "F995D940F3F96DA011C523709D5F5E68532AA1E3" +
                "7D9C4A23182D9911FBF81CCC4B18B7BE04C14CAA" +
                "91D87A4DB890B3B43B404E0B8BAE1FCE7F610674" +
                "9B8D56DE122BCD609A3A887365B213555ED14CDE" +
                "0FE0227EC898BBA43F9BF44EAD7316BF6E06F45F" +
                "9F261D76ECB7472E8B093DC9F1FAB8A74774E78E" +
                "C26793242CD6F856820E17DFEBC89F3EB497FBED" +
                "180BCCEE38A6F9AC3EFF0EBA52F3C187"));
        // Bytes 01 00 01, read with signum 1 like the modulus.
        BigInteger pub = new BigInteger(1, Hex.hexToByteArray("010001"));
        // 56 hex digits, so the message is 28 bytes.
        byte[] plain = Hex.hexToByteArray("6DFBE6A88CC8A01B3ECC9E154940F87AFCC89D737C9C6D40E841BAD9");
        byte[] cipher = Hex.hexToByteArray(
                "AD0342F8A5F060D984C68949A29855431B0874A4" +
                "F8E154ED827D640CDA7BF6CB410D6DC241122618" +
                "AFBA3085A9C47D308631225588AA663155BEE492" +
                "F656C816BE3C7F88D32F53753EB005493FA66A96" +
                "4EC28F15ABCA1E15BE7BB242DE5DE19C33E24F4F" +
                "37EA85B4E09A204E9DBDF6054895D99C022FC602" +
                "7CB3077EB2C083058FB8CEC0AC548FE1E8B40789" +
                "0C693BD97E1367FBF46F5C9F99E87853487BF91C" +
                "1F35F96D7404082085767E94A8754FC9A8D1D715" +
                "6045A6B931C79D0D4AFCCC7C72C3C7D460EC59F6" +
                "03F16823312A5A862D87EA42BF6015D87B23DCF4" +
                "ED0813CE4B16D6FCF757D617DF8DAEFC81C4BBA8" +
                "F7CC2B6AB6FC25DFEB3723AD407119A1");
        // The key comes from the provider's KeyFactory, built from a standard RSAPublicKeySpec, so
        // key translation runs before encryption. KeyFactory.getInstance with a provider name
        // throws NoSuchProviderException when no provider is registered under
        // LordaraProvider.NAME, for example after testSEED has removed it.
        PublicKey key = KeyFactory.getInstance("RSA", LordaraProvider.NAME)
                .generatePublic(new RSAPublicKeySpec(n, pub));
        // Requested with the explicit provider name, so the provider's own OAEP implementation is
        // the one checked.
        Cipher cipherObj = Cipher.getInstance("RSA/ECB/OAEPPadding", LordaraProvider.NAME);
        // A fresh byte[28], the length of a SHA-224 digest. The decrypt check below builds a label
        // of the same length, as OAEP needs the same label on both sides.
        byte[] label = new byte[28];
        // The provider's RSAOAEPParameterSpec carries the digest name and label into init.
        cipherObj.init(Cipher.ENCRYPT_MODE, key, new RSAOAEPParameterSpec("SHA224", label));

        // doFinal handles the whole message in one call. The comparison is exact, so the check
        // passes only when encryption under these parameters yields exactly this ciphertext.
        if(!Arrays.equals(cipher, cipherObj.doFinal(plain))){
            throw new KSXRuntimeException("testRSAES224ENT SelfTest Failed");
        }

    }

    /**
     * Decrypts a fixed OAEP SHA-224 ciphertext with a private key given by modulus and private
     * exponent, and requires the 28-byte plaintext back.
     */
    void testRSAES224DET()
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, IllegalStateException {
        BigInteger n = new BigInteger(1, Hex.hexToByteArray(
                "DD44EF59B5401C1F0CCE2EA18E2F43E7A7107CF8" +
                "22F5BDE3E9BA69A1813A75DDCC6FB0038B66148A" +
                "0A1871B35069E4E993C441A475AF41695CDD3C63" +
                "3FA325984EE28F8D92F0A4094B27644285E26CF8" +
                "A63BB5BA56E39360EE595E67BFD8CE6258257D3B" +
                "F245EB2F108BA4F3B116F9A7ADD2B604EECB011E" +
                "8EDB08FE7D2F53657533017E59F51D833466682F" +
                "43BC9CD55C39B1E4BA56A549F87624BC38285A51" +
                "31D12E8B48C8A7DC14A921DC7387BAE95AA56592" +
                "08FD419B327345DBD7F164D49BBC72C348A373F9" +
                "793EF953DAFC2BD72E65264A969382DAE8B0883F" +
                "5166149E1C364F0EF7886460F6BBB9C280F126C2" +
                "A34A24A1FF567EB3B4CA8BE5F51D3F7F"));
        // Private exponent. RSAPrivateKeySpec carries only this value and n, with no CRT
        // parameters.
        BigInteger exp = new BigInteger(1, Hex.hexToByteArray(
                "D3E9E789F50AF763CD71D23B2BDF9C9B49E782A8" +
                "6B630B8032233473573ED40F9E72011303F8BA07" +
                "127022C4E768E3B1C8B1976498C9464E50801A0B" +
                "BBB0D69AAE4251D5F73ABCFFA198926F1BA6A552" +
                "E6721D33DF6F8980B605A5629BDC5A9CD96ADE2C" +
                "0176712DDC1CC1D81A6CB4A1A0DA43352A360656" +
                "6BDEDF184C707CDED099B501E0F6EA5E2C1F07B9" +
                "CFDF81199EE1DD5F927C5C39E274A0076B560AE5" +
                "2E5C8EF22B538C68FED69AB6209F171D9D99B173" +
                "8B40BA7436D26518FF9A06CB73FC85C6513EB41E" +
                "B16B04DA3D8EC3E9A743147C37EE8036EB1B39D6" +
                "82888821D9E1178EA653CFE107EAFA93BAF00ADC" +
                "EF39F3730605D3F28CF4F8560F0A1F51"));
        BigInteger pub = new BigInteger(1, Hex.hexToByteArray("010001"));
        byte[] plain = Hex.hexToByteArray("690F93D87B02539DB2113FE5B38F2767680FCAF1B67847488401B075");
        byte[] cipher = Hex.hexToByteArray(
                "A4D24AF7AAABE1ECE7CD2FF7E4BF729AB0941612" +
                "D664C597FE9E40899977399EE1472BF2963E421A" +
                "2FFE4AB760CBC202FED94FDF444334B96D042846" +
                "012F8BBFE1BBF6767583C8221F13E5B87582B501" +
                "D6B689431D205E0221FE20CB0274BBDE57B386EA" +
                "F89A9106EF30540F0ADA1878ED9BD73D28853E96" +
                "97E9886A4ACE6723EF48A4BA834E58F56C5C4C13" +
                "A4BEE628B617E23892250498852658B8761DF47F" +
                "BD37150B15293CD99DE84725C711753883298C08" +
                "737C42CFAC98A0BB742F81672751163D131EF683" +
                "7898F4CE28BA5D0B86A96796B6074F536A73961D" +
                "C10D64CB0F9DD968BC639825C6F7BD366F39997B" +
                "CA56F5483052251EBD5D26DA4677C429");
        // Goes through the provider's KeyFactory as in the encrypt check, so key translation for
        // private keys is exercised too.
        PrivateKey key = KeyFactory.getInstance("RSA", LordaraProvider.NAME)
                .generatePrivate(new RSAPrivateKeySpec(n, exp));
        Cipher cipherObj = Cipher.getInstance("RSA/ECB/OAEPPadding", LordaraProvider.NAME);
        // The label length matches testRSAES224ENT, 28 bytes for SHA-224.
        byte[] label = new byte[28];
        // DECRYPT_MODE with the private key and the same digest and label as the encrypt check.
        cipherObj.init(Cipher.DECRYPT_MODE, key, new RSAOAEPParameterSpec("SHA224", label));

        // Requires the full recovered message, byte for byte. Exceptions from doFinal are not
        // caught here and leave through the throws clause.
        if(!Arrays.equals(plain, cipherObj.doFinal(cipher))){
            throw new KSXRuntimeException("testRSAES224DET SelfTest Failed");
        }

    }

    /**
     * The same flow as testRSAES224ENT, with SHA-256 as the OAEP digest and a 32-byte label, the
     * SHA-256 digest size. The message is again 28 bytes (56 hex digits).
     */
    void testRSAES256ENT()
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, IllegalStateException {
        BigInteger n = new BigInteger(1, Hex.hexToByteArray(
                "A650812736D695D5543BEC83252F3DB39341E1AB" +
                "D708B66C7047D8986CFB4D618F25521EFBD6DE62" +
                "F5862A222FC63C60061AC80DFE1A5D58BC1A0258" +
                "06C4BC2DE5BF8A500F54930061BD91DD911FBFCC" +
                "AA917FC9E433BD1E87D06626FE64F113B29FD160" +
                "7E8EC812C83883D460517D9423CA37801159AC72" +
                "A99B704639F58A48423EEBE317FD497695310CD5" +
                "F4C435012854F441F8A856BD65A12360B087CA45" +
                "24DFBEE377B981EBBB84EA7B0AC47AC9255898281" +
                "AD0FF114FA4297F77E5FF0E2AC67FA28F1F7AA83" +
                "63D4A1B6B408F1F12C1FAA5C26ABBCDF8267389" +
                "E922033141EC3BD4B9454ACC6AEE7F3729F96CF2" +
                "A844B30D5ED4D0BFDC2D715E4B150CE5"));
        BigInteger pub = new BigInteger(1, Hex.hexToByteArray("010001"));
        byte[] plain = Hex.hexToByteArray("AEEA9B364A17EE13EB45F213B4D99E54AD06DEFA418B08E0CA1F22E6");
        byte[] cipher = Hex.hexToByteArray(
                "2D3982E562FDB90D4E6C6BD24C3980BF669498D6" +
                "FE16AC53C25C5264BEB36F0B167A826DC254A5C0" +
                "B92F231D307E9C18B997CC5769573AE2EAF627E5" +
                "477105B268DAC82D527A5552C203551520AAFCFC" +
                "FF04D9582B4659E29973F30425065224E37216BB" +
                "6351B05B29A06DA5FE9603BFD25BEFA47E596731" +
                "E77F6F1F424BF844510BC9A18D99DA268CF7BF00" +
                "15AA2395A0A82AEB06039317C04222E4A69B7469" +
                "BD6667018D4CFB17ADF49489F026E224FFC407F1" +
                "3FB0FCDEC67BB7D57F8D60F9F9442F320DDEC799" +
                "1B9360F03F8A846D760519CAC0318FA4F69EFC42" +
                "2A4F785BFAD8854CBA8E1917E1692B35DBEC2ECC" +
                "EE9D8BC53B53DB6FD2C1C16DA15CB98B");
        PublicKey key = KeyFactory.getInstance("RSA", LordaraProvider.NAME)
                .generatePublic(new RSAPublicKeySpec(n, pub));
        Cipher cipherObj = Cipher.getInstance("RSA/ECB/OAEPPadding", LordaraProvider.NAME);
        // 32 bytes, the SHA-256 digest length; testRSAES256DET uses the same length.
        byte[] label = new byte[32];
        cipherObj.init(Cipher.ENCRYPT_MODE, key, new RSAOAEPParameterSpec("SHA256", label));

        if(!Arrays.equals(cipher, cipherObj.doFinal(plain))){
            throw new KSXRuntimeException("testRSAES256ENT SelfTest Failed");
        }

    }

    /**
     * The same flow as testRSAES224DET, with SHA-256 as the OAEP digest and a 32-byte label.
     */
    void testRSAES256DET()
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, IllegalStateException {
        BigInteger n = new BigInteger(1, Hex.hexToByteArray(
                "DD87C09D2B749DA093A73A5C04205917C9886C9E" +
                "D9942A8E7F2FBC769A6B37F405D56D85F10F9C8A" +
                "B81528824EFB0571C78C1BA0F3794C497182DEF3" +
                "4447C60F8514B986E61BFC4F67307F5AA5245C52" +
                "53065C15A962BAFE846FECB742D264983F392F38" +
                "6943CB4191EC466963233D343CD2785CAF27BF23" +
                "59C32D2C4F08DE24AF26D9811D172752BC6F4C55" +
                "8700D61F0179807CDA97C6C1D2468229D68A4516" +
                "E93CD47CD32F57493E3D3BC5933051B4CE127F69" +
                "F542E70CAE1CB835892274061F1C3CC2B765D72B" +
                "B2DCEA0F8E79865D0FD767AEDB06A68C1646D26C" +
                "C428882AE9F7A20BD8B77CA2A04A85D49A4B0B4F" +
                "9B1159382A0D397A480F0AF5A48DEBA3"));
        BigInteger exp = new BigInteger(1, Hex.hexToByteArray(
                "99488C7374151DD875325A043F6AAE9AF1FCEEC3" +
                "BF63714AE6207EB44646F8116653F6939E6821F6" +
                "2E479D9F04CD5648133E1403FB542C000985F784" +
                "B5F33FCD8F54F6C6ABC4238241B161FDB3950438" +
                "8670391957FA13CF768E076A0AD78F79750DB969" +
                "BC1487B89822B7D9C61A250857297ED50AF162A5" +
                "304007AAC80927C34ABD807D282F1EC27AD57E82" +
                "FD36E60A78B4474D458B3A76B9496360528FC7BC" +
                "0A217CB85A6AF2AA1268CCA9E51739CF5ABE020D" +
                "75F1C14976FF5BF84D503785535E0FBC4FBDBBBA" +
                "D2CBF36E6668D4E1AEE9CFC59D509681903C180F" +
                "27D0D1A2803E56AF0BD21DE34BC3E10C410EE84C" +
                "0AC91A0DA090A13C8A486BFEE6FFDFE1"));
        BigInteger pub = new BigInteger(1, Hex.hexToByteArray("010001"));
        byte[] plain = Hex.hexToByteArray("ABE9756AF11D0F3EEFB982E840BAF6305FBDE23DB57DC11E16EFD90C");
        byte[] cipher = Hex.hexToByteArray(
                "D6594289B5D7FB6229ED0046FECC13CCEFB5361E" +
                "D2C6C30F823554FC3D7AAE4583C78AAD772AFB9B" +
                "B7D85EA0E72A826614B3A6657741048C91320C3E" +
                "E471102B59FDC86267DE7CB03CFD20F537FEC626" +
                "CB201BFCBDCC77E639E0B932B3BBD41B9A76D030" +
                "C978B924120AA7452FF3C68F717EFFC9D585C432" +
                "BA595916B5D3A2952595BF859C71F63C709F1360" +
                "0F2F1EBE9691838FBDDB74332683280AF3FDF709" +
                "FC9E27F32833C9C8E772F63BA6B8296F70FEB22B" +
                "FDAE4DB905858980513D6479B5132C8000C962B3" +
                "3FF6F3FB6C6953A5C46A5DA4AB1AAAF93144FB22" +
                "E744737910BB42F5F2024A72A2CC3EEEE9605C5F" +
                "EE7D2EA81C4667D639189846387C8A11");
        PrivateKey key = KeyFactory.getInstance("RSA", LordaraProvider.NAME)
                .generatePrivate(new RSAPrivateKeySpec(n, exp));
        Cipher cipherObj = Cipher.getInstance("RSA/ECB/OAEPPadding", LordaraProvider.NAME);
        // Must match the label length used in testRSAES256ENT.
        byte[] label = new byte[32];
        cipherObj.init(Cipher.DECRYPT_MODE, key, new RSAOAEPParameterSpec("SHA256", label));

        if(!Arrays.equals(plain, cipherObj.doFinal(cipher))){
            throw new KSXRuntimeException("testRSAES256DET SelfTest Failed");
        }

    }


    /**
     * Runs five ARIA mode checks with 16-byte keys in a fixed order: ECB, CBC, CFB128, OFB, CTR.
     * The first one that throws stops the rest, and its KSXRuntimeException reaches the caller
     * unchanged.
     */
    void testARIA128AllMode() {
        testARIA128ECB();
        testARIA128CBC();
        testARIA128CFB128();
        testARIA128OFB();
        testARIA128CTR();
    }

    /**
     * The same sequence as testARIA128AllMode for the 24-byte-key checks; a throw ends the
     * sequence early.
     */
    void testARIA192AllMode() {
        testARIA192ECB();
        testARIA192CBC();
        testARIA192CFB128();
        testARIA192OFB();
        testARIA192CTR();
    }

    /**
     * The same sequence for the 32-byte-key checks; a throw ends the sequence early.
     */
    void testARIA256AllMode() {
        testARIA256ECB();
        testARIA256CBC();
        testARIA256CFB128();
        testARIA256OFB();
        testARIA256CTR();
    }

    /**
     * Runs the SEED mode checks in the order ECB, CBC, CFB128, OFB, CTR. None of them removes the
     * provider on failure, unlike testSEED.
     */
    void testSEEDAllMode() {
        testSEEDECB();
        testSEEDCBC();
        testSEEDCFB128();
        testSEEDOFB();
        testSEEDCTR();
    }

    /**
     * Checked exceptions from the four RSAES checks reach the caller as a KSXRuntimeException
     * "RSAES SelfTest Error", and the checks after the failing one are skipped. A mismatch is a
     * KSXRuntimeException, so it is not caught here and still reaches the caller.
     */
    void testRSAESAllMode(){
        // Fixed order: SHA-224 encrypt, SHA-224 decrypt, then the SHA-256 pair.
        try {
            testRSAES224ENT();
            testRSAES224DET();
            testRSAES256ENT();
            testRSAES256DET();
        } catch (NoSuchPaddingException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (InvalidKeyException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (BadPaddingException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (IllegalBlockSizeException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (NoSuchAlgorithmException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (NoSuchProviderException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (InvalidKeySpecException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        } catch (IllegalStateException e) {
            // IllegalStateException is unchecked, yet it is caught here as well, so it too is
            // reported as 'RSAES SelfTest Error'.
            throw new KSXRuntimeException("RSAES SelfTest Error", e);
        }
    }

    /**
     * Runs one full doFinal under the given transformation via the provider registered as
     * "Lordara". opmode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. The IV must fit the
     * cipher's block size, 16 bytes for ARIA and SEED.
     */
    private static byte[] symmetric(byte[] input, String transformation, String algorithm, byte[] keyBytes, byte[] iv, int opmode) {
        // The raw key bytes are wrapped in a SecretKeySpec and passed through the provider's
        // SecretKeyFactory to get the key object that init accepts. Every failure in lookup, key
        // translation, init or doFinal that matches one of the catches below ends in a null return
        // rather than an exception.
        try {
            // generate SecretKey
            SecretKey key = SecretKeyFactory.getInstance(algorithm, LordaraProvider.NAME).generateSecret(new SecretKeySpec(keyBytes, algorithm));

            // encrypt or decrypt
            Cipher cipher = Cipher.getInstance(transformation, LordaraProvider.NAME);
            // Encryption and decryption receive the same iv, which chained and stream modes need
            // in order to reverse the operation. A fresh Cipher per call means no state carries
            // over between the two directions.
            cipher.init(opmode, key, new IvParameterSpec(iv));

            // A single-shot doFinal over the whole input. With NoPadding in these modes the output
            // has the same length as the input, e.g. 64 bytes in gives 64 bytes out.
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            // Each listed exception is printed to standard error and swallowed; control then falls
            // through to the null return.
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Reached only after one of the catches. Every caller compares with Arrays.equals against
        // a non-null expected array, which is false for null, so the result counts as a mismatch.
        return null;
    }

    /**
     * Entry point from SelfTestCase. It runs the direct-engine checks in the order SEED, ARIA with
     * 16-, 24- and 32-byte keys, then the RSA OAEP round trip. The first failure propagates and
     * skips the checks after it.
     */
    @Override
    public void selfTest() {
        // SEED runs first. If it fails, its catch also removes the provider before the exception
        // leaves selfTest.
        testSEED();
        testARIA128();
        testARIA192();
        testARIA256();
        // Last in the sequence, so it runs only when all four block-cipher checks have passed.
        testRSAES();
    }

}
