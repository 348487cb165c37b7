package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * KCDSA Key-pair Generator.
 * <br>
 * <h1>Example:</h1>
 * <code><pre>
 * try {
 *     KeyPairGenerator kpg = KeyPairGenerator.getInstance("KCDSA", "INITECHP");
 *     kpg.initialize(new KCDSAParameterSpec(p, q, g));
 *     KeyPair kp = kpg.generateKeyPair();
 *     PrivateKey privKey = kp.getPrivate();
 *     PublicKey pubKey = kp.getPublic();
 * } catch (<b>NoSuchAlgorithmException</b>e) {
 *     // Handle exception
 * } catch (<b>NoSuchProviderException</b> e) {
 *     // Handle exception
 * } catch (<b>InvalidAlgorithmParameterException</b>) {
 *     // Handle exception
 * }
 * <pre></code>
 */
public class KCDSAKeyPairGenerator extends KeyPairGenerator {
	/**
	 * Lazily cached Class for KCDSAParameterSpec, filled on the first parameter generation.
	 */
	static Class kcdsaParameterSpecClass;

	/**
	 * Set by initialize(AlgorithmParameterSpec, SecureRandom), or from the hash of the parameters
	 * that generateKeyPair generates. generateX calls md.reset() on it.
	 */
	MessageDigest md = null;

	int mdLen;

	SecureRandom random;

	BigInteger P, Q, G;

	int modlen = 2048;

	/**
	 * True after a keysize initialize. Every generateKeyPair call then builds new P, Q and G, even
	 * when earlier ones are still held.
	 */
	boolean genParam;

	/**
	 * Random seeds from the latest generateX call, handed to the private key. Each call assigns
	 * fresh arrays, so earlier keys keep their own.
	 */
	byte[] XKEY;
	byte[] OUPRI;

	/**
	 * Default constructor. Initiate the algorithm name to KCDSA.
	 * 
	 */
	public KCDSAKeyPairGenerator() {
		super("KCDSA");
	}

	/**
	 * Generates a key pair.
	 * 
	 * @return the newly generated <code>KeyPair</code>
	 * 
	 * @exception IllegalStateException
	 *                if this KeyPairGenerator has not been initialized.
	 * @see java.security.KeyPairGenerator#genKeyPair()
	 */
	public KeyPair generateKeyPair() {

		if (random == null)
			random = new SecureRandom();

		/*
		 * If no parameter was specified, or the key size was initialized,
		 * generate parameters.
		 */
		if (P == null || Q == null || G == null || genParam) {
			AlgorithmParameterGenerator pg;
			try {
				pg = AlgorithmParameterGenerator.getInstance("KCDSA",
						LordaraProvider.NAME);
			} catch (NoSuchAlgorithmException e) {
				// Should never happen to reach here.
				throw new IllegalStateException(
						"Lordara Provider is not properly intalled");
			} catch (NoSuchProviderException e) {
				// Should never happen to reach here.
				throw new IllegalStateException(
						"Lordara Provider is not properly intalled");
			}
			// Parameter generation uses modlen, which is 2048 unless a keysize was given.
			pg.init(modlen, random);
	
			try {
				AlgorithmParameters params = pg.generateParameters();
				KCDSAParameterSpec dsaSpec = (KCDSAParameterSpec) params
						.getParameterSpec((kcdsaParameterSpecClass == null ? 
							(kcdsaParameterSpecClass = classForName("com.lordara.provider.crypto.spec.KCDSAParameterSpec"))
							: kcdsaParameterSpecClass));
				// The generated parameters replace any held ones and are reused on later calls
				// unless genParam is true.
				P = dsaSpec.getP(); Q = dsaSpec.getQ(); G =  dsaSpec.getG();
				md = MessageDigest.getInstance(dsaSpec.getHashName(), LordaraProvider.NAME);
			} catch (GeneralSecurityException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		
		/* Generate X and Y, Generate Key, create KeyPair and return */
		try {
			BigInteger x = generateX(random, Q);
			// modInverse throws ArithmeticException when X is 0 mod Q, and that is not caught
			// below.
			BigInteger y = generateY(G, x, P, Q);
			PrivateKey prvkey = new KCDSAPrivateKeyImpl(x, y, P, Q, G, XKEY, OUPRI);
			PublicKey pubkey = new KCDSAPublicKeyImpl(y, P, Q, G);
			KeyPair newkp = new KeyPair(pubkey, prvkey);
			// Sign-and-verify self-test. A mismatch surfaces as KSXRuntimeException, and the pair
			// is never returned.
			testPairWiseConsistencyTest(newkp);
			return newkp;
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e.getMessage());
		} catch (DigestException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	 /**
     * Returns the Class object corresponding to the given string name.
     *
     * @param name the name of the desired Class object
     * @return the Class object for the given name (never null)
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
        
	
	
	/**
	 * X Generation program of KCDSA
	 * @param random Random number generator
	 * @param q Parameter Q (subgroup prime)
	 * @return BigInteger X value
	 * @throws DigestException
	 */
	private BigInteger generateX(SecureRandom random, BigInteger q) throws DigestException {
		// Byte count of Q, truncated: a 256-bit Q gives 32 and a 160-bit Q gives 20.
		int size = q.bitLength()/8;

		XKEY = new byte[size];
		OUPRI = new byte[160];

		byte[] kaiRand = new byte[size];
		byte[] XBytes = new byte[size];
		
		random.nextBytes(XKEY);
		random.nextBytes(OUPRI);

		// Clears digest state before the PRNG uses it.
		md.reset();
		KCDSAUtility.PRNG(OUPRI, kaiRand, q.bitLength(), md);
		
		BigInteger xkey = new BigInteger(1, XKEY);
		BigInteger kai = new BigInteger(1, kaiRand);
		
		BigInteger two = new BigInteger("2");
		// XKEY and KAI are each below 2^b, so their sum is below 2^(b+1). The mod keeps b bits;
		// for b = 256 it wraps at 2^256.
		BigInteger XVAL = (xkey.add(kai)).mod(two.pow(q.bitLength()));
		
		// toByteArray may prepend a 0x00 sign byte when the top bit is set.
		KCDSAUtility.PRNG(Hex.removeZero(XVAL.toByteArray()), XBytes, q.bitLength(), md);

		// The result lies in [0, q-1] and can be zero.
		return (new BigInteger(1, XBytes)).mod(q);
	}
	
	/**
	 * X Generation of KCDSA from a HAS-160 compression of the given block.
	 * @param oupri block to compress
	 * @param q Parameter Q (subgroup prime)
	 * @return X value reduced modulo q
	 */
	private BigInteger generateX(int[] oupri, BigInteger q) {
		int h1 = 0x67452301;
		int h2 = 0xefcdab89;
		int h3 = 0x98badcfe;
		int h4 = 0x10325476;
		int h5 = 0xc3d2e1f0;
		
		int[] Hash = { h1, h2, h3, h4, h5 };
		
		// processBlock updates Hash in place, and the words read back below are its output.
		HAS160.processBlock( Hash, oupri);

		byte[] XBytes = new byte[5 * 4];

		for (int i = 0; i < 5; i++) {
			int now = Hash[i];
			for (int j = 0; j < 4; j++) {
				// Big-endian split of each word, e.g. 0x67452301 gives 67 45 23 01. Five words
				// give 20 bytes.
				XBytes[i * 4 + j] = (byte)((now) >>> (24 - j * 8));
			}
		}

		return (new BigInteger(1, XBytes)).mod(q);
	}

	/**
	 * generate Y.
	 * @param G Parameter G
	 * @param X Parameter X
	 * @param P Parameter P (modulus prime)
	 * @param Q Parameter Q (subgroup prime)
	 * @return the value of Y 
	 */
	public BigInteger generateY(BigInteger G, BigInteger X, BigInteger P,
			BigInteger Q) {
		// Y = G^(X^-1 mod Q) mod P. X must be nonzero mod Q, or modInverse throws
		// ArithmeticException.
		return G.modPow(X.modInverse(Q), P);
	}

	/**
	 * Initializes the keysize for this key pair generator. It means the maximum
	 * length of P.
	 * 
	 * @param keysize the keysize to determine the number of bits in P
	 */
	public void initialize(int keysize) {
		modlen = keysize;
		genParam = true;
		// Replaces any earlier random with a new SecureRandom and leaves the digest as it was.
		random = new SecureRandom();
	}

	/**
	 * Initializes the keysize for this key pair generator. It means the maximum
	 * length of P with designated secure random.
	 * 
	 * @param keysize the keysize to determine the number of bits in P
	 * @param random the random bit source to use to generate key
	 */
	public void initialize(int keysize, SecureRandom random) {
		modlen = keysize;
		genParam = true;
		this.random = random;
	}

	/**
	 * Initializes the keysize for this key pair generator. This method
	 * initializes keysize using KCDSAParameterSpec.
	 * 
	 * @param params the parameter spec with p, q, g
	 * @param random the random bit source to use to generate key
	 * @exception InvalidAlgorithmParameterException
	 *                on parameter specs
	 * @see java.security.AlgorithmParameterSpec
	 */
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(params instanceof KCDSAParameterSpec))
			throw new InvalidAlgorithmParameterException();
		genParam = false;
		KCDSAParameterSpec dsaSpec = (KCDSAParameterSpec) params;
		P = dsaSpec.getP();
		Q = dsaSpec.getQ();
		G = dsaSpec.getG();
		String hashName = dsaSpec.getHashName();
		try {
			md = MessageDigest.getInstance(hashName, LordaraProvider.NAME);
			mdLen = md.getDigestLength();
		} catch (Exception e) {
			// Any lookup failure, including an unknown hash name, becomes a RuntimeException
			// carrying only the message.
			throw new RuntimeException(e.getMessage());
		}
		// May be null; generateKeyPair then creates a SecureRandom.
		this.random = random;
	}

	void testPairWiseConsistencyTest(KeyPair key_pair) {
		try {
			byte[] data = "0123456789abcdef".getBytes();

			PublicKey publicKey = key_pair.getPublic();
			PrivateKey privateKey = key_pair.getPrivate();

			// The self-test always uses SHA256withKCDSA, independent of md.
			Signature dsa_sign = Signature.getInstance("SHA256withKCDSA",
					LordaraProvider.NAME);
			dsa_sign.initSign(privateKey);
			dsa_sign.update(data);
			byte[] signedData = dsa_sign.sign();
			dsa_sign.initVerify(publicKey);
			dsa_sign.update(data);
			if (!dsa_sign.verify(signedData)) {
				throw new KSXRuntimeException("pair-wise consistency test fail.(sign verify fail)");
			}
		} catch (KSXRuntimeException e) {
			throw e;
		} catch (Exception e1) {
			throw new KSXRuntimeException("Internal Error in pair-wise consistency test", e1);
		}
	}
}
