/*
 * Converts between RSA key specifications and this provider's RSA key objects.
 * _engineGeneratePrivate and _engineGeneratePublic map each supported spec type to
 * RSAPrivateCrtKeyImpl, RSAPrivateKeyImpl or RSAPublicKeyImpl, and report failures as
 * InvalidKeySpecException. _engineGetKeySpec goes the other way, choosing the output spec by
 * whether the requested class is assignable from a supported one. _engineTranslateKey chains the
 * two, so a foreign RSA key is read into a spec and rebuilt locally, while keys already of the
 * local types pass through unchanged. Four static Class fields cache spec classes that are looked
 * up by name on first need.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAKeyFactory extends KeyFactorySpi {

	/**
	 * Null until the first lookup by _engineGetKeySpec or _engineTranslateKey, which then reuse
	 * the stored Class instead of calling Class.forName again.
	 */
	static Class pkcs1PrivateKeySpecClass;
	static Class rsaPrivateCrtKeySpecClass;
	static Class rsaPrivateKeySpecClass;
	static Class rsaPublicKeySpecClass;

	/**
	 * The CRT spec is tested before RSAPrivateKeySpec because RSAPrivateCrtKeySpec extends it;
	 * swapping the order would build a non-CRT key and drop the prime and CRT components.
	 */
	protected PrivateKey _engineGeneratePrivate(KeySpec key) throws InvalidKeySpecException {
		InvalidKeyException invalidkeyexception;
		try {
			if (key instanceof RSAPrivateCrtKeySpec) {
				RSAPrivateCrtKeySpec rsa_key = (RSAPrivateCrtKeySpec) key;
				return new RSAPrivateCrtKeyImpl(
						rsa_key.getModulus(),
						rsa_key.getPublicExponent(),
						rsa_key.getPrivateExponent(),
						rsa_key.getPrimeP(),
						rsa_key.getPrimeQ(),
						rsa_key.getPrimeExponentP(),
						rsa_key.getPrimeExponentQ(),
						rsa_key.getCrtCoefficient());
			}

			if (key instanceof RSAPrivateKeySpec) {
				RSAPrivateKeySpec rsa_key = (RSAPrivateKeySpec) key;
				return new RSAPrivateKeyImpl(
						rsa_key.getModulus(),
						rsa_key.getPrivateExponent());
			}

			// The PKCS#8 bytes are first parsed as a full CRT key. If that constructor rejects
			// them with InvalidKeyException, the same bytes are parsed as a modulus and exponent
			// key, and a failure there reaches the outer catch.
			if (key instanceof PKCS8EncodedKeySpec) {
				PKCS8EncodedKeySpec rsa_key = (PKCS8EncodedKeySpec) key;

				// RSAPrivateCrtKey 부터 생성해서 실패하면 RSAPrivateKeyImpl 생성
				try {
					return new RSAPrivateCrtKeyImpl(rsa_key.getEncoded());
				} catch (InvalidKeyException ignore) {
					return new RSAPrivateKeyImpl(rsa_key.getEncoded());
				}
			}

			// The PKCS#1 bytes are wrapped in a PKCS#8 PrivateKeyInfo tagged with the RSA
			// algorithm identifier, so the same PKCS#8 constructors can parse them.
			if (key instanceof PKCS1EncodedPrivateKeySpec) {
				PKCS1EncodedPrivateKeySpec pkcs1KeySpec = (PKCS1EncodedPrivateKeySpec) key;

				PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
				privateKeyInfo.setPrivateKey(pkcs1KeySpec.getEncoded());
				privateKeyInfo.setPrivateKeyAlgorithm(new AlgorithmID(RSAPrivateKeyImpl.RSA_OID));

				// RSAPrivateCrtKey 부터 생성해서 실패하면 RSAPrivateKeyImpl 생성
				try {
					// ASN1Exception from encoding the wrapper is turned into InvalidKeyException,
					// so the handler below falls back to the non-CRT key. A failure in that
					// fallback leaves through the outer catch.
					try {
						return new RSAPrivateCrtKeyImpl(privateKeyInfo.getEncoded());
					} catch (ASN1Exception e) {
						throw new InvalidKeyException(e.getMessage());
					}
				} catch (InvalidKeyException ignore) {
					try {
						return new RSAPrivateKeyImpl(privateKeyInfo.getEncoded());
					} catch (ASN1Exception e) {
						throw new InvalidKeyException(e.getMessage());
					}
				}
			}

			throw new InvalidKeyException("Inappropriate key specification");

		} catch (InvalidKeyException e) {
			invalidkeyexception = e;
		}
		throw new InvalidKeySpecException("Inappropriate key specification: " + invalidkeyexception.getMessage());
	}

	/**
	 * An RSAPublicKeySpec is built directly from its modulus and exponent. X.509 bytes are first
	 * parsed as PublicKeyInfo and rejected unless the algorithm is RSA_OID, then parsed again by
	 * RSAPublicKeyImpl.
	 */
	protected PublicKey _engineGeneratePublic(KeySpec key) throws InvalidKeySpecException {
		try {
			if (key instanceof RSAPublicKeySpec) {
				RSAPublicKeySpec rsa_key = (RSAPublicKeySpec) key;
				return new RSAPublicKeyImpl(rsa_key.getModulus(), rsa_key.getPublicExponent());
			}
			if (key instanceof X509EncodedKeySpec) {
				PublicKeyInfo info = (new PublicKeyInfo(((X509EncodedKeySpec) key).getEncoded()));
				if (!(info.getAlg().equals(RSAPrivateKeyImpl.RSA_OID))) {
					throw new InvalidKeySpecException("key is not RSA public key");
				}
				return new RSAPublicKeyImpl(((X509EncodedKeySpec) key).getEncoded());
			}
			if (!(key instanceof X509EncodedKeySpec)) {
				throw new InvalidKeyException("Inappropriate key specification");
			}
			PublicKeyInfo info = new PublicKeyInfo(((X509EncodedKeySpec) key).getEncoded());
			if (!info.getAlg().equals(RSAPrivateKeyImpl.RSA_OID)) {
				throw new InvalidKeySpecException("key is not RSA public key");
			}
			return new RSAPublicKeyImpl(((X509EncodedKeySpec) key).getEncoded());

		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());

		} catch (ASN1Exception e) {
			throw new InvalidKeySpecException("key spec is Illegal encoded spec");
		}
	}

	/**
	 * The requested class is matched with isAssignableFrom, so a subclass of a supported spec type
	 * is accepted, yet the object returned is of the base spec type. Public keys yield
	 * RSAPublicKeySpec or X509EncodedKeySpec, and non-CRT private keys yield RSAPrivateKeySpec or
	 * PKCS8EncodedKeySpec.
	 */
	protected KeySpec _engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		try {
			if (key instanceof RSAPublicKey) {
				Class rsaPublicKeySpec = Class.forName("java.security.spec.RSAPublicKeySpec");
				Class x509PublicKey = Class.forName("java.security.spec.X509EncodedKeySpec");

				if (rsaPublicKeySpec.isAssignableFrom(keySpec)) {
					RSAPublicKey rsaKey = (RSAPublicKey) key;
					return new RSAPublicKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent());
				} else if (x509PublicKey.isAssignableFrom(keySpec)) {
					return new X509EncodedKeySpec(key.getEncoded());
				} else {
					throw new InvalidKeySpecException("Inappropriate key specification");
				}
			}
			// This test must precede the RSAPrivateKey branch below, since every RSAPrivateCrtKey
			// is also an RSAPrivateKey.
			if (key instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey rsaPrivateKey = (RSAPrivateCrtKey) key;
				Class rsaPrivateCrtKeySpec = Class.forName("java.security.spec.RSAPrivateKeySpec");
				if (rsaPrivateCrtKeySpec.isAssignableFrom(keySpec)) {
					return new RSAPrivateCrtKeySpec(
							rsaPrivateKey.getModulus(),
							rsaPrivateKey.getPublicExponent(),
							rsaPrivateKey.getPrivateExponent(),
							rsaPrivateKey.getPrimeP(),
							rsaPrivateKey.getPrimeQ(),
							rsaPrivateKey.getPrimeExponentP(),
							rsaPrivateKey.getPrimeExponentQ(),
							rsaPrivateKey.getCrtCoefficient());
				}

				Class cls;
				if (pkcs1PrivateKeySpecClass == null) {
					cls = classForName("com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec");
					pkcs1PrivateKeySpecClass = cls;
				} else {
					cls = pkcs1PrivateKeySpecClass;
				}

				// The key is copied into an RSAPrivateCrtKeyImpl so its PKCS#8 encoding is
				// available. PrivateKeyInfo then extracts the inner private-key octets, the PKCS#1
				// form handed to the spec.
				if (cls.isAssignableFrom(keySpec)) {
					RSAPrivateCrtKeyImpl rsaPrivateCrtKey = new RSAPrivateCrtKeyImpl(
							rsaPrivateKey.getModulus(),
							rsaPrivateKey.getPublicExponent(),
							rsaPrivateKey.getPrivateExponent(),
							rsaPrivateKey.getPrimeP(),
							rsaPrivateKey.getPrimeQ(),
							rsaPrivateKey.getPrimeExponentP(),
							rsaPrivateKey.getPrimeExponentQ(),
							rsaPrivateKey.getCrtCoefficient());

					try {
						PrivateKeyInfo pkcs8Info = new PrivateKeyInfo(rsaPrivateCrtKey.getEncoded());
						return new PKCS1EncodedPrivateKeySpec(pkcs8Info.getPrivateKey());
					} catch (ASN1Exception e) {
						return null;
					}
				}

				throw new InvalidKeySpecException("Inappropriate key specification");
			}

			if (key instanceof RSAPrivateKey) {
				Class rsaPrivateKeySpec = Class.forName("java.security.spec.RSAPrivateKeySpec");
				Class pkcs8PrivateKeySpec = Class.forName("java.security.spec.PKCS8EncodedKeySpec");

				if (rsaPrivateKeySpec.isAssignableFrom(keySpec)) {
					RSAPrivateKey rsaKey = (RSAPrivateKey) key;
					return new RSAPrivateKeySpec(rsaKey.getModulus(), rsaKey.getPrivateExponent());
				} else if (pkcs8PrivateKeySpec.isAssignableFrom(keySpec)) {
					return new PKCS8EncodedKeySpec(key.getEncoded());
				} else {
					throw new InvalidKeySpecException("Inappropriate key specification");
				}
			}
			throw new InvalidKeySpecException("Inappropriate key specification");

		} catch (ClassNotFoundException e) {
			throw new InvalidKeySpecException("Unsupported key specification: " + e.getMessage());
		}
	}

	/**
	 * The ClassNotFoundException is kept as the cause of a NoClassDefFoundError, which rethrow
	 * raises without a checked-exception declaration.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw rethrow(new NoClassDefFoundError().initCause(e));
		}
	}

	/**
	 * The cast to T is erased at runtime, so any Throwable is thrown unchecked. The
	 * RuntimeException return type only lets callers write "throw rethrow(...)", and nothing is
	 * ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T) x;
	}

	/**
	 * A foreign key is converted by calling _engineGetKeySpec and then the matching generate
	 * method. The CRT case is checked before the plain private case for the same subtype reason as
	 * in _engineGetKeySpec, and spec failures come back as "Cannot translate key: ...".
	 */
	protected Key _engineTranslateKey(Key key) throws InvalidKeyException {
		try {
			if (key instanceof RSAPublicKey) {
				if (!(key instanceof RSAPublicKeyImpl)) {
					Class cls;
					if (rsaPublicKeySpecClass == null) {
						cls = classForName("java.security.spec.RSAPublicKeySpec");
						rsaPublicKeySpecClass = cls;
					} else {
						cls = rsaPublicKeySpecClass;
					}
					// The cast holds because, for an RSAPublicKey and a requested RSAPublicKeySpec
					// class, _engineGetKeySpec returns a new RSAPublicKeySpec.
					return _engineGeneratePublic((RSAPublicKeySpec) _engineGetKeySpec(key, cls));
				}
				return key;
			} else if (key instanceof RSAPrivateCrtKey) {
				if (!(key instanceof RSAPrivateCrtKeyImpl)) {
					Class cls;
					if (rsaPrivateCrtKeySpecClass == null) {
						cls = classForName("java.security.spec.RSAPrivateCrtKeySpec");
						rsaPrivateCrtKeySpecClass = cls;
					} else {
						cls = rsaPrivateCrtKeySpecClass;
					}
					// For a CRT key, _engineGetKeySpec returns an RSAPrivateCrtKeySpec, so all
					// eight components carry over into a new RSAPrivateCrtKeyImpl.
					return _engineGeneratePrivate((RSAPrivateCrtKeySpec) _engineGetKeySpec(key, cls));
				}
				return key;
			} else if (key instanceof RSAPrivateKey) {
				if (!(key instanceof RSAPrivateKeyImpl)) {
					Class cls;
					if (rsaPrivateKeySpecClass == null) {
						cls = classForName("java.security.spec.RSAPrivateKeySpec");
						rsaPrivateKeySpecClass = cls;
					} else {
						cls = rsaPrivateKeySpecClass;
					}

					// A non-CRT key reaches the RSAPrivateKey branch of _engineGetKeySpec and
					// comes back as a modulus and private-exponent spec, which is rebuilt as an
					// RSAPrivateKeyImpl.
					return _engineGeneratePrivate((RSAPrivateKeySpec) _engineGetKeySpec(key, cls));
				}
				return key;
			} else {
				throw new InvalidKeyException("Wrong algorithm type");
			}
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
		}
	}
}
