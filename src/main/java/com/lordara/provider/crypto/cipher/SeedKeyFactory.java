/*
 * Builds SeedKey objects from key specs and turns them back into specs for the provider's
 * secret-key factory. Both generate methods end in engineGenerateSecretX. It accepts a SeedKeySpec
 * directly, or a SecretKeySpec whose algorithm name and RAW format fit SEED. engineGetKeySpec
 * looks the two spec classes up by name once and caches them in static fields. The translate
 * methods rebuild a SeedKey from any key that reports the algorithm SEED.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.SeedKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.spec.SecretKeySpec;

public class SeedKeyFactory extends SecretKeyFactorySpi {

	public SeedKeyFactory() {
	}

	protected javax.crypto.SecretKey engineGenerateSecret(
			java.security.spec.KeySpec keySpec)
			throws java.security.spec.InvalidKeySpecException {
		return engineGenerateSecretX(keySpec);
	}

	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(
			java.security.spec.KeySpec keySpec)
			throws java.security.spec.InvalidKeySpecException {

		if (keySpec instanceof com.lordara.provider.crypto.spec.SeedKeySpec) {
        	return new SeedKey(((com.lordara.provider.crypto.spec.SeedKeySpec) keySpec).getKey());
        } else if (keySpec instanceof SecretKeySpec) {
			// The javax spec is converted to the provider's own SecretKeySpec type before its
			// fields are read.
			keySpec = (KeySpec)AutoJCE.toJCEX(keySpec);
			java.lang.String algoName = ((com.lordara.cryptox.spec.SecretKeySpec) keySpec)
					.getAlgorithm();
			// The test ignores case and matches by prefix, so a name such as seed/CBC is accepted.
			if (algoName.toUpperCase().startsWith("SEED")
					|| algoName.toUpperCase().startsWith("SEEDX")
					|| algoName.toUpperCase().startsWith("SSSS")) {
				if (!"RAW".equals(((com.lordara.cryptox.spec.SecretKeySpec) keySpec)
						.getFormat()))
					throw new java.security.spec.InvalidKeySpecException(
							"Unknown encoding format in KeySpec");

				byte[] keyBytes = ((com.lordara.cryptox.spec.SecretKeySpec) keySpec)
						.getEncoded();

				return new SeedKey(keyBytes);
			} else {
				throw new java.security.spec.InvalidKeySpecException(
						"SecretKeySpec not for SEED");
			}
		} else {
			// A null keySpec reaches this branch and fails with NullPointerException on getClass.
			throw new InvalidKeySpecException(
					keySpec.getClass().getName() + " not valid for SEED.");
		}
	}

	protected java.security.spec.KeySpec engineGetKeySpec(
			com.lordara.cryptox.SecretKey secretKey, Class reqClass) throws java.security.spec.InvalidKeySpecException {
		if (secretKey instanceof SeedKey) {
			if (cachedCryptoxSecretKeySpecClass == null) 
				cachedCryptoxSecretKeySpecClass = classForName("com.lordara.cryptox.spec.SecretKeySpec");
			
			// True when reqClass is that spec class or a subclass of it, so a request for the
			// general KeySpec interface falls through to the final exception.
			if (cachedCryptoxSecretKeySpecClass.isAssignableFrom(reqClass)) 
				return  new com.lordara.cryptox.spec.SecretKeySpec(secretKey.getEncoded(), "SEED");

			if (cachedSeedKeySpecClass == null)
				cachedSeedKeySpecClass = classForName("com.lordara.provider.crypto.spec.SeedKeySpec");
			if (cachedSeedKeySpecClass.isAssignableFrom(reqClass)) 
				try {
					return new SeedKeySpec(secretKey.getEncoded());
				} catch (InvalidKeyException e) {
					throw new InvalidKeySpecException(e.toString());
				}
		}

		throw new java.security.spec.InvalidKeySpecException("not implemented");
	}
	
    /**
     * Looks a class up by name and rethrows a missing class as NoClassDefFoundError, with the
     * original exception as its cause.
     */
    static Class classForName(String cname) {
		try { 
				return Class.forName(cname); 
		} 
		catch (ClassNotFoundException e) { 
				NoClassDefFoundError ex = new NoClassDefFoundError();
				throw ((NoClassDefFoundError) ex.initCause(e));
		}
	}
	
	static Class cachedCryptoxSecretKeySpecClass = null;
	static Class cachedSeedKeySpecClass = null;

	protected javax.crypto.SecretKey engineTranslateKey(
			com.lordara.cryptox.SecretKey key)
			throws java.security.InvalidKeyException {
		// The comparison is exact and case-sensitive, unlike the prefix test in
		// engineGenerateSecretX.
		if (!key.getAlgorithm().equals("SEED")) {
			throw new java.security.InvalidKeyException("not a SEED key");
		}
		return new SeedKey(key.getEncoded());
	}

	protected com.lordara.cryptox.SecretKey engineTranslateKeyX(
			com.lordara.cryptox.SecretKey key)
			throws java.security.InvalidKeyException {
		if (!key.getAlgorithm().equals("SEED")) {
			throw new java.security.InvalidKeyException("not a SEED key");
		}
		return new SeedKey(key.getEncoded());
	}

}
