/*
 * Generates KCDSA domain parameters. generatePandQ draws a seed and expands it into a prime J,
 * then tries counters until the seed plus counter expands into a prime Q for which P = 2JQ + 1 is
 * also prime; generateG then derives G from P and J. The JCA calls one of the engineInit forms to
 * set sizes, digest and random source, then engineGenerateParameters, which runs the two steps in
 * that order and packs P, Q, G, J, seed and counter into a KCDSAParameterSpec. The steps share
 * their working values through fields, which are cleared after each run.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi {

    /**
     * Defaults are a 2048-bit P, a 256-bit Q and SHA256 from the Lordara provider. A missing
     * digest becomes a RuntimeException.
     */
    public KCDSAParameterGenerator() {
        md = null;
        pSize = 2048;
        qSize = 256;
        try {
            md = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
        }
        catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Same default sizes as the no-argument constructor, but the named digest drives seed
     * expansion and is recorded in every generated spec.
     */
    public KCDSAParameterGenerator(String algorithm) {
        md = null;
        pSize = 2048;
        qSize = 256;
        try {
            md = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
        }
        catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    protected AlgorithmParameters engineGenerateParameters() {
        KCDSAParameterSpec spec;
        try {
            // Resetting clears leftover digest state before seed expansion; generatePandQ must run
            // before generateG, which reads the P and JJ it leaves behind.
            md.reset();
            generatePandQ();
            generateG();
            spec = new KCDSAParameterSpec(P, Q, G, J, seed, count, md.getAlgorithm());
            // Clearing the working fields makes the next call start fresh; count -1 marks that no
            // counter is held.
            P = null;
            Q = null;
            G = null;
            J = null;
            seed = null;
            count = -1;
            AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA");
            params.init(spec);
            return params;
        }
        catch(Exception e) {
            throw new RuntimeException("Failed to generate KCDSA parameters");
        }
    }

    public void generatePandQ() throws DigestException {
        if(random == null)
            random = new SecureRandom();
        
        // With the defaults, Q is expanded into 32 bytes and J into 224 bytes, so P comes out near
        // 2048 bits.
        byte dst[] = new byte[qSize/8];
        seed = new byte[qSize/8];
        byte rand[] = new byte[(pSize - qSize)/8];
        int contVal = 4;
        int xSize = seed.length + contVal;
        int octet = dst.length;
        boolean flag = true;

        while(flag) {
            random.nextBytes(seed);
            KCDSAUtility.PRNG(seed, rand, pSize - qSize - contVal , md);
            // Setting the top and low bits gives J its full length and makes it odd before the
            // primality test; a composite J discards the seed and a new one is drawn.
            rand[0] |= 0xffffff80;
            rand[rand.length - 1] |= 1;
            J = new BigInteger(1, rand);
            if(J.isProbablePrime(40)) {
                JJ = J.multiply(TWO);
                count = 0;
                // Counters stay below 0x1000000, so their big-endian bytes always fit the 4-byte
                // slot; if every counter fails, the outer loop draws a new seed.
                while(++count < 0x1000000) {
                    byte contCnt[] = BigInteger.valueOf(count).toByteArray();
                    byte concat[] = new byte[contVal];
                    
                    // The counter is right-aligned, so count 1 becomes 00 00 00 01, and it is
                    // appended to the seed to form the input for Q.
                    System.arraycopy(contCnt, 0, concat, concat.length - contCnt.length, contCnt.length);
                    
                    byte seedContVal[] = new byte[seed.length + concat.length];
                    System.arraycopy(seed, 0, seedContVal, 0, seed.length);
                    System.arraycopy(concat, 0, seedContVal, seed.length, concat.length);
    
                    KCDSAUtility.PRNG(seedContVal, dst, qSize, md);
                    dst[0] |= 0xffffff80;
                    dst[dst.length - 1] |= 1;
                    
                    Q = new BigInteger(1, dst);
                    P = JJ.multiply(Q);
                    P = P.add(ONE);
                    
                    // In the default case J has 1792 bits with its top bit set, so 2J times a
                    // 256-bit Q can reach 2049 bits; such a P is rejected and the next counter is
                    // tried.
                    if(P.bitLength() <= pSize && Q.isProbablePrime(50) && P.isProbablePrime(50)) {
                        flag = false;
                        break;
                    }
                }
            }
        }
    }

    private BigInteger generateG() {
        // G = h^(2J) mod P for a random h, so G^Q = h^(P-1) = 1 mod P when P is prime; retrying
        // while G is 1 leaves G of order Q.
        byte rand[] = new byte[pSize / 8 - 1];
        do {
            random.nextBytes(rand);
            G = new BigInteger(1, rand);
            G = G.modPow(JJ, P);
        } while(G.equals(ONE));
        return G;
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
        // Only a KCDSAGenParameterSpec is accepted; a null hash name keeps the digest already set.
        if(!(genParamSpec instanceof KCDSAGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("inappropriate parameter specification");
        } else {
            KCDSAGenParameterSpec kcdsaGenParamSpec = (KCDSAGenParameterSpec)genParamSpec;
            pSize = kcdsaGenParamSpec.getPsize();
            qSize = kcdsaGenParamSpec.getQsize();
            String hashAlg = kcdsaGenParamSpec.getHashAlg();
            if(hashAlg != null)
                try {
                    md = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);
                }
                catch(Exception e) {
                    throw new RuntimeException(e.getMessage());
                }
            // A null random is replaced by a new SecureRandom when generatePandQ runs.
            this.random = random;
            return;
        }
    }

    protected void engineInit(int size, SecureRandom random) {
        // The size is rounded up to whole bytes, so 1020 becomes 1024 and selects a 1024-bit P
        // with a 160-bit Q; every other size, such as 3072, falls back to 2048 and 256.
        int mod = (size + 7 >>> 3) * 8;
        switch(mod) {
        case 1024: 
            pSize = 1024;
            qSize = 160;
            break;

        case 2048:
            pSize = 2048;
            qSize = 256;
            break;

        default:
            pSize = 2048;
            qSize = 256;
            break;
        }
        this.random = random;
    }

    MessageDigest md;
    static BigInteger ONE = BigInteger.valueOf(1L);
    static BigInteger TWO = BigInteger.valueOf(2L);
    SecureRandom random;
    BigInteger J;
    BigInteger JJ;
    BigInteger P;
    BigInteger Q;
    BigInteger G;
    byte seed[];
    int count;
    int pSize;
    int qSize;
}
