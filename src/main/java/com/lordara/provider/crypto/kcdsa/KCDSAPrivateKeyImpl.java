package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.util.Arrays;

/**
 * KCDSA (KCDSA) private key implementation
 */
public final class KCDSAPrivateKeyImpl implements Zeroizable, KCDSAPrivateKey {
	private static final long serialVersionUID = 489433017135034986L;

	private KCDSAParameterSpec spec;

	private BigInteger X;

	private BigInteger Y;

	private byte[] XKEY;
	
	private byte[] OUPRI;

	private PrivateKeyInfo pkinfo = new PrivateKeyInfo();

	/**
	 * When true, getEncoded rebuilds pkinfo from X, Y and spec. When false, it returns the cached
	 * encoding.
	 */
	private boolean modified = true;

	/**
	 * Construct KCDSAPrivateKeyImpl class using default values.
	 */
	public KCDSAPrivateKeyImpl() {
	}

	/**
	 * Construct KCDSAPrivateKeyImpl class w/ KCDSA key components and
	 * parameter.
	 * 
	 * @param x
	 *            KCDSA private key value
	 * @param y
	 *            KCDSA public key value
	 * @param p
	 *            KCDSA main parameter P
	 * @param q
	 *            KCDSA main parameter Q
	 * @param g
	 *            KCDSA main parameter G
	 * @throws InvalidKeyException
	 */
	public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y, BigInteger p, BigInteger q, BigInteger g)
			throws InvalidKeyException {
		X = x;
		Y = y;
		spec = new KCDSAParameterSpec(p, q, g);
	}

	/**
	 * Construct KCDSAPrivateKeyImpl class w/ KCDSA key components and
	 * parameter.
	 * 
	 * @param x
	 *            KCDSA private key value
	 * @param y
	 *            KCDSA public key value
	 * @param p
	 *            KCDSA main parameter P
	 * @param q
	 *            KCDSA main parameter Q
	 * @param g
	 *            KCDSA main parameter G
	 * @param XKEY
	 * 			  KCDSA XKEY parameter
	 * @param OUPRI
	 * 			  KCDSA OUPRI parameter
	 * @throws InvalidKeyException
	 */
	
	public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y, BigInteger p, BigInteger q, BigInteger g, byte[] XKEY, byte[] OUPRI)
			throws InvalidKeyException {
		this.X = x;
		this.Y = y;
		this.spec = new KCDSAParameterSpec(p, q, g);
		// The arrays are stored by reference, not copied.
		this.XKEY = XKEY;
		this.OUPRI = OUPRI;
	}
	
	/**
	 * Constructs a KCDSAPrivateKeyImpl class.
	 * 
	 * @param data
	 *            ASN.1 encoded data as PKCS#8(PrivateKeyInfo)
	 * @throws InvalidKeyException
	 */
	public KCDSAPrivateKeyImpl(byte[] data) throws InvalidKeyException {
		try {
			pkinfo = new PrivateKeyInfo(data);
			// Rejects any algorithm OID other than KCDSA's.
			if (!pkinfo.getAlgorithm().equals("1.2.410.200004.1.21")) {
				throw new InvalidKeyException("this algorithm is not KCDSA");
			}
			java.security.AlgorithmParameters param = AlgorithmParameters
					.getInstance("KCDSA", LordaraProvider.NAME);
			param.init(pkinfo.getParameters());
			spec = (KCDSAParameterSpec) param
					.getParameterSpec((kcdsaParameterSpecClass == null ? 
									(kcdsaParameterSpecClass = classForName("com.lordara.provider.crypto.spec.KCDSAParameterSpec"))
									: kcdsaParameterSpecClass));

			DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());
			// The private key octets may be SEQUENCE { X, Y } or a bare INTEGER X. The catch keeps
			// any X already read; a failure after both X and Y are set is rethrown.
			try {
				int seq = dec.decodeSequence();
				X = dec.decodeInteger();
				Y = dec.decodeInteger();
				dec.endOf(seq);
			} catch (Exception e) {
				// Fall back to a bare INTEGER private value and derive Y from it
				if(X == null) {
					X = new DERDecoder(pkinfo.getPrivateKey()).decodeInteger();
					Y = generateY(spec.getG(), X, spec.getP(), spec.getQ());
				} else if(Y == null) {
					// X was read but Y was not, so Y is derived from X.
					Y = generateY(spec.getG(), X, spec.getP(), spec.getQ());
				}
				else throw e;
			} 

			// Forces the first getEncoded to re-encode rather than return the input bytes.
			modified = true;
		} catch (Exception e) {
			// Every failure, including a wrong OID, becomes an InvalidKeyException. XKEY and OUPRI
			// stay null on this path.
			throw new InvalidKeyException(e.toString());
		}
	}
	
	/**
	 * Lazily cached Class for KCDSAParameterSpec.
	 */
	static Class kcdsaParameterSpecClass;
	 /**
     * Returns the Class object corresponding to the given string name.
     *
     * @param name the name of the desired Class object
     * @return the Class object for the given name (never null)
     */
    static Class classForName(String name) {
        // ClassNotFoundException is rethrown as NoClassDefFoundError, with it as the cause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
	 
	/**
	 * generate Y.
	 * 
	 * @param G
	 *            parameter G
	 * @param X
	 *            private value
	 * @param P
	 *            modulus prime
	 * @param Q
	 *            subgroup prime
	 * @return the value of Y
	 */
	public BigInteger generateY(BigInteger G, BigInteger X, BigInteger P,
			BigInteger Q) {
		// Same derivation as the generator. ArithmeticException is thrown when X is 0 mod Q.
		return G.modPow(X.modInverse(Q), P);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.provider.crypto.interfaces.KCDSAPrivateKey#getParams()
	 */
	public KCDSAParams getParams() {
		return this.spec;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.provider.crypto.interfaces.KCDSAPrivateKey#getX()
	 */
	public BigInteger getX() {
		return X;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lordara.provider.crypto.interfaces.KCDSAPrivateKey#getY()
	 */
	public BigInteger getY() {
		return Y;
	}
	
	public byte[] getXKEY() {
		// Returns the stored array itself, so changes by the caller show through.
		return XKEY;
	}
	
	public byte[] getOUPRI() {
		return OUPRI;
	}
	
	/**
	 * Only X and Y are written, so XKEY and OUPRI do not survive encoding.
	 */
	public byte[] getEncoded() {
		
		try {
			if (!modified)
				return pkinfo.getEncoded();
			AlgorithmParameters param = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
			param.init(spec);
			pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.410.200004.1.21", param
					.getEncoded()));
			
			DEREncoder encoder = new DEREncoder();
			int seq = encoder.encodeSequence();
			encoder.encodeInteger(X);
			encoder.encodeInteger(Y);
			encoder.endOf(seq);
			byte[] privkey = encoder.toByteArray();
			pkinfo.setPrivateKey(privkey);
			byte[] data = pkinfo.getEncoded();
			modified = false;
			return data;			
		} catch (Exception e) {
			// On any failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	public void zeroize() {
		// modified makes the next getEncoded rebuild from the zeroed values instead of returning
		// cached bytes. XKEY and OUPRI are wiped in place; pkinfo, which holds the old encoding,
		// is dropped.
		X = BigInteger.ZERO;
		Y = BigInteger.ZERO;
		if (XKEY != null) Arrays.fill(XKEY, (byte) 0);
		if (OUPRI != null) Arrays.fill(OUPRI, (byte) 0);
		pkinfo = new PrivateKeyInfo();
		modified = true;
	}

	public String getAlgorithm() {
		return "KCDSA";
	}

	public String getFormat() {
		return "PKCS#8";
	}

}
