package com.lordara.provider.crypto;

import com.lordara.cryptox.KSXRuntimeException;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

/**
 * The JCA provider "Lordara". Each row of TABLE is one registration: type, algorithm, class,
 * then any aliases. An algorithm comes into the table with its class.
 */
public final class LordaraProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public static final String NAME = "Lordara";

    private static final String P = "com.lordara.provider.crypto.";

    static final String[][] TABLE = {
        {"MessageDigest", "SHA1", P + "md.SHA1", "SHA-1"},
        {"MessageDigest", "SHA224", P + "md.SHA224", "SHA-224"},
        {"MessageDigest", "SHA256", P + "md.SHA256", "SHA-256"},
        {"MessageDigest", "SHA384", P + "md.SHA384", "SHA-384"},
        {"MessageDigest", "SHA512", P + "md.SHA512", "SHA-512"},
        {"MessageDigest", "HAS160", P + "md.HAS160", "HAS-160"},
        {"SecureRandom", "HASHDRBGSHA1", P + "random.HashDrbgSHA1"},
        {"SecureRandom", "HASHDRBGSHA224", P + "random.HashDrbgSHA224"},
        {"SecureRandom", "HASHDRBGSHA256", P + "random.HashDrbgSHA256"},
        {"SecureRandom", "HASHDRBGSHA384", P + "random.HashDrbgSHA384"},
        {"SecureRandom", "HASHDRBGSHA512", P + "random.HashDrbgSHA512"},
        // RSA, PSS, PBE
        {"KeyPairGenerator", "RSA", P + "rsa.RSAKeyPairGenerator"},
        {"KeyFactory", "RSA", P + "rsa.RSAKeyFactory"},
        {"Cipher", "RSA", P + "cipher.RSA"},
        {"SecretKeyFactory", "PKCS5", "com.lordara.provider.pkcs.pkcs5.PKCS5KeyFactory"},
        {"AlgorithmParameters", "PBE", "com.lordara.provider.pkcs.pkcs5.PBEParameters"},
        {"AlgorithmParameterGenerator", "PBE", "com.lordara.provider.pkcs.pkcs5.PBEParameterGenerator"},
        {"Cipher", "PBEWithMD5AndDES", "com.lordara.provider.pkcs.pkcs5.PBEWithMD5AndDES"},
        {"Cipher", "PBES2", "com.lordara.provider.pkcs.pkcs5.PBES2"},
        {"Cipher", "PEOBEWithSHA1AndSeedcbc", "com.lordara.provider.pkcs.pkcs5.PEOBEWithSHA1AndSeedcbc"},
        {"Cipher", "PBEWithSHA1AndSeedcbcKICA", "com.lordara.provider.pkcs.pkcs5.PBEWithSHA1AndSeedcbcKICA"},
        // the IV of the PBES2 inner schemes (SEEDcbc and ARIAcbc: with SEED and ARIA below)
        {"AlgorithmParameters", "DEScbc", P + "cipher.SEEDParameters", "DESedecbc", "AEScbc", "Rijndaelcbc"},
        // SEED, ARIA, RC4, RC5 and the CFB/OFB stream wrappers of cryptox.Cipher ("Wrapper.CFB" and
        // "Wrapper.OFB" name them)
        {"Cipher", "SEED", P + "cipher.Seed"},
        {"Cipher", "ARIA", P + "cipher.Aria"},
        {"Cipher", "RC4", P + "cipher.RC4"},
        {"Cipher", "RC5", P + "cipher.RC5"},
        {"Wrapper", "CFB", P + "cipher.CFBWrapper"},
        {"Wrapper", "OFB", P + "cipher.OFBWrapper"},
        {"KeyGenerator", "SEED", P + "cipher.SeedKeyGenerator"},
        {"KeyGenerator", "RC4", P + "cipher.RC4KeyGenerator"},
        {"SecretKeyFactory", "SEED", P + "cipher.SeedKeyFactory"},
        {"SecretKeyFactory", "RC4", P + "cipher.RC4KeyFactory"},
        {"AlgorithmParameters", "SEED", P + "cipher.SEEDParameters", "SEEDcbc"},
        // DSA, KCDSA
        {"Signature", "NONEwithDSA", P + "dsa.NonHashedDSA"},
        {"AlgorithmParameters", "DSA", P + "dsa.DSAParameters"},
        {"AlgorithmParameters", "KCDSA", P + "kcdsa.KCDSAParameters"},
        {"AlgorithmParameterGenerator", "KCDSA", P + "kcdsa.KCDSAParameterGenerator"},
        {"KeyPairGenerator", "KCDSA", P + "kcdsa.KCDSAKeyPairGenerator"},
        {"Signature", "SHA256withKCDSA", P + "kcdsa.KCDSASignature"},
    };

    private static volatile boolean provenMode = false;

    @SuppressWarnings("deprecation")
    public LordaraProvider() {
        super(NAME, 1.0, "Lordara provider: SHA, HAS-160, Hash_DRBG");
        for (String[] row : TABLE) {
            put(row[0] + "." + row[1], row[2]);
            for (int i = 3; i < row.length; i++) {
                put("Alg.Alias." + row[0] + "." + row[i], row[1]);
            }
        }
    }

    /**
     * Installs the provider (once; later calls only set the mode). With selfTest the self tests
     * run first, and a failure leaves the provider out. In proven mode only a HASHDRBG random is
     * accepted by checkKSXRandom.
     */
    public static synchronized void addAsProvider(boolean provenMode, boolean selfTest) {
        if (selfTest) {
            SelfTest.run();
        }
        SelfTest.setProven(provenMode);
        LordaraProvider.provenMode = provenMode;
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new LordaraProvider());
        }
    }

    /** Switches to the general (not proven) mode, installing the provider if it is absent. */
    public static void changeMode() {
        addAsProvider(false, false);
    }

    public static boolean isProvenMode() {
        return provenMode;
    }

    /** In proven mode a random must be this provider's HASHDRBG; otherwise any random passes. */
    public static void checkKSXRandom(SecureRandom random) {
        if (!provenMode) {
            return;
        }
        if (random == null || random.getProvider() == null || !NAME.equals(random.getProvider().getName())
                || !random.getAlgorithm().toUpperCase().startsWith("HASHDRBG")) {
            throw new KSXRuntimeException("proven mode needs a HASHDRBG random of " + NAME);
        }
    }
}
