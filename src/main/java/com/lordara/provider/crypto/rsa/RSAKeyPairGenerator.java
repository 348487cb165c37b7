package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.KeyPairGenerator;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * Builds keySize-bit RSA pairs from two primes of about half that size each, retrying until the
 * modulus bit length is keySize.
 */
public class RSAKeyPairGenerator extends KeyPairGenerator {

	boolean genParam;

	/**
	 * prime numbers, public key, private key
	 */
	BigInteger publicExponent, modulus, privateExponent;
	BigInteger primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient;
	BigInteger ONE = new BigInteger("1");
	SecureRandom random;
	int keySize;

	/** public constructor for RSAKeyPairGenerator algorithm. */
	public RSAKeyPairGenerator() {
		super("RSA");
		this.keySize = 2048;
		// 기본값 0x010001
		this.publicExponent = new BigInteger(1, new byte[]{0x01, 0x00, 0x01});
	}

	/**
	 * exp must be odd and positive. An even exponent shares the factor 2 with every p-1, so the
	 * prime loops below would never finish.
	 */
	public void changePublicExponent(int exp) {
		publicExponent = new BigInteger(exp + "");
	}

	/**
	 * generate pair and test pair is valid.
	 */
	protected KeyPair _generateKeyPair() {

		int firstBit;
		int secondBit;
		// The larger half goes to p. For example, 2048 gives 1024 and 1024, and 2047 gives 1024
		// and 1023.
		firstBit = (keySize + 1) / 2;
		secondBit = keySize - firstBit;

		// With no caller-supplied source, a HASHDRBGSHA256 instance from this provider is used. A
		// supplied source is passed to checkKSXRandom first.
		if (random == null) {
			try {
				random = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
			} catch (Exception e) {
				throw new RuntimeException("[A] HASHDRBGSHA256 를 사용할수 없습니다.", e);
			}
		} else {
			LordaraProvider.checkKSXRandom(random);
		}

		// retry with new primes until the modulus has keySize bits
		for (; ; ) {

			for (; ; ) {

				/**
				 * generate prime number p.
				 */
				primeP = new BigInteger(firstBit, 50, random);
				// Forces the candidate odd, so clearBit(0) below yields exactly p-1.
				primeP = primeP.setBit(0);

				BigInteger tmpExp = primeP.clearBit(0);
				// e must be coprime to both p-1 and q-1, or the modInverse that computes the
				// private exponent throws ArithmeticException.
				BigInteger gcdP = publicExponent.gcd(tmpExp);

				// is this ok? ... need further verification.
				if (gcdP.compareTo(ONE) != 0) {
					continue;
				}
				break;

			}

			BigInteger p_1 = primeP.clearBit(0);
			BigInteger tmpExp;
			BigInteger gcdQ;

			for (; ; ) {
				primeQ = new BigInteger(secondBit, 50, random);
				primeQ = primeQ.setBit(0);
				tmpExp = primeQ.clearBit(0);
				gcdQ = publicExponent.gcd(tmpExp);

				// is this ok? ... need verification.
				if (gcdQ.compareTo(ONE) != 0) {
					continue;
				}
				break;
			}
			BigInteger q_1 = primeQ.clearBit(0);
			modulus = primeP.multiply(primeQ);
			BigInteger prod = p_1.multiply(q_1);

			// d = e^-1 mod (p-1)(q-1). The CRT exponents are d mod (p-1) and d mod (q-1), and the
			// coefficient is q^-1 mod p.
			privateExponent = publicExponent.modInverse(prod);
			primeExponentP = privateExponent.mod(p_1);
			primeExponentQ = privateExponent.mod(q_1);
			crtCoefficient = primeQ.modInverse(primeP);

			//check to modulus bitLength
			if (modulus.bitLength() == keySize) {
				KeyPair keypair = getKeyInstance();
				//check to KeyPair
				testPairWiseConsistencyTest(keypair);
				return keypair;
			}
		}
	}


	/**
	 * Encrypts a fixed text with the public key and decrypts it with the
	 * private key to check that the pair belongs together.
	 */

	void testPairWiseConsistencyTest(KeyPair k) {
		try {
			byte[] in = "0123456789abcdef".getBytes();
			byte[] out;

			PublicKey pubKey = k.getPublic();
			PrivateKey prvKey = k.getPrivate();

			Cipher cipherTest = Cipher.getInstance("RSA", LordaraProvider.NAME);

			cipherTest.init(Cipher.ENCRYPT_MODE, pubKey);
			out = cipherTest.doFinal(in);

			// A ciphertext identical to the plaintext counts as a failure before decryption is
			// even tried.
			if (Arrays.equals(in, out)) {
				throw new KSXRuntimeException("pair-wise consistency test fail.(ciphertext=plaintext)");
			}

			cipherTest.init(Cipher.DECRYPT_MODE, prvKey);
			out = cipherTest.doFinal(out);
			if (!Arrays.equals(in, out)) {
				throw new KSXRuntimeException("pair-wise consistency test fail.(plaintext!=output)");
			}

			return;
		} catch (KSXRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new KSXRuntimeException("Internal Error in pair-wise consistency test", e);
		}
	}

	/**
	 * Builds the public and private keys from the computed components
	 * through the provider's RSA KeyFactory.
	 *
	 * @return KeyPair Object PublicKey/PrivateKey
	 */
	private KeyPair getKeyInstance() {
		RSAPrivateCrtKeySpec priKey = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
		RSAPublicKeySpec pubKey = new RSAPublicKeySpec(modulus, publicExponent);

		KeyPair keypair;

		try {
			KeyFactory key = KeyFactory.getInstance("RSA", LordaraProvider.NAME);
			PrivateKey privateKey = key.generatePrivate(priKey);
			PublicKey publicKey = key.generatePublic(pubKey);
			keypair = new KeyPair(publicKey, privateKey);
		} catch (Exception e) {
			throw new RuntimeException("RSA not installed");
		}
		return keypair;
	}

	/**
	 * The random source is stored as given. Null means the default DRBG is created at the first
	 * generation.
	 */
	protected void _initialize(int keysize, SecureRandom random) {
		this.keySize = keysize;
		this.random = random;
	}

	protected void _initialize(
			AlgorithmParameterSpec params,
			SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// Parameter specs are not supported, so this form always throws.
		throw new InvalidAlgorithmParameterException();
	}
}
