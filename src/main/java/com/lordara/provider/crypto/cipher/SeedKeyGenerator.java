/*
 * Produces 16-byte SEED keys from random bytes, using a random source set by an init method or
 * chosen when a key is first generated.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class SeedKeyGenerator extends KeyGeneratorSpi {
	SecureRandom rand;

	/**
	 * Parameter specs are always refused.
	 */
	protected void _engineInit(AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"Not Support AlgotithmParameterSpec" );
	}

	protected void _engineInit(SecureRandom random) {
		rand = random;
	}

	/**
	 * keysize is not stored; every key is 16 bytes whatever size is asked for.
	 */
	protected void _engineInit(int keysize, SecureRandom random) {
		this.rand = random;
	}

	protected SecretKey _engineGenerateKey() {
		// With no caller-supplied source, HASHDRBGSHA256 from the Lordara provider is used, and a
		// failure becomes unchecked. A supplied source must pass checkKSXRandom first.
		if (rand == null) {
			try {
				rand = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
			} catch(Exception e) {
				throw new RuntimeException ("[A] HASHDRBGSHA256를 사용할 수 없습니다.", e);
			}
		} else {
			LordaraProvider.checkKSXRandom(rand);
		}
		// 16 random bytes per key, the length SeedKey copies.
		byte[] keybyte = new byte[16];
		rand.nextBytes(keybyte);
		
		return new SeedKey(keybyte);
	}
}
