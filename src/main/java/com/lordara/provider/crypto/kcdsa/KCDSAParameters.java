/*
 * Holds KCDSA domain parameters P, Q and G together with the optional J, seed, counter and hash
 * name, and converts them between a KCDSAParameterSpec and a DER encoding. Either _engineInit form
 * fills the fields, and the getters rebuild a spec or DER bytes from those same fields. The DER
 * form never carries the hash name.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * KCDSA Algorithm Parameters.
 */
public class KCDSAParameters extends AlgorithmParametersSpi {

	protected BigInteger P;

	protected BigInteger Q;

	protected BigInteger G;

	protected BigInteger J;

	protected byte[] seed;

	/**
	 * The counter is written only together with seed and J, inside the validation sequence.
	 */
	protected int count;

	/**
	 * Stays null after an init from DER bytes alone, since the encoding carries no hash name.
	 */
	protected String hashName = null;

	/**
	 * DER layout is SEQUENCE { p, q, g [, j, SEQUENCE { seed OCTET STRING, count }] }, as decoded
	 * below. The tail is written only when both J and seed are set.
	 */
	protected byte[] _engineGetEncoded() throws IOException {
		try {
			DEREncoder enc = new DEREncoder();
			int seq = enc.encodeSequence();
			enc.encodeInteger(P);
			enc.encodeInteger(Q);
			enc.encodeInteger(G);
			if(J != null && seed != null) {
				enc.encodeInteger(J);
				int validation = enc.encodeSequence();
				enc.encodeOctetString(seed);
				enc.encodeInteger(count);
				enc.endOf(validation);
			}
			enc.endOf(seq);
			return enc.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The format argument is ignored, so every format yields the same DER bytes.
	 */
	protected byte[] _engineGetEncoded(String format) throws IOException {
		return _engineGetEncoded();
	}

	protected AlgorithmParameterSpec _engineGetParameterSpec(Class paramSpec)
			throws java.security.spec.InvalidParameterSpecException {

		try {
			// isAssignableFrom also accepts any supertype of KCDSAParameterSpec, such as
			// AlgorithmParameterSpec, and each call builds a new spec from the current fields.
			if (Class
					.forName(
							"com.lordara.provider.crypto.spec.KCDSAParameterSpec")
					.isAssignableFrom(paramSpec)) {
				return new KCDSAParameterSpec(P, Q, G, J, seed, count, hashName);
			} else {
				throw new java.security.spec.InvalidParameterSpecException(
						"Inappropriate parameter Specification");
			}
		} catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException(
					"Unsupported parameter specification: " + e.getMessage());
		}
	}

	protected void _engineInit(AlgorithmParameterSpec paramSpec)
			throws java.security.spec.InvalidParameterSpecException {
		if (!(paramSpec instanceof KCDSAParameterSpec))
			throw new InvalidParameterSpecException(
					"Inappropriate parameter specification");
		KCDSAParameterSpec spec = (KCDSAParameterSpec) paramSpec;
		P = spec.getP();
		Q = spec.getQ();
		G = spec.getG();
		J = spec.getJ();
		seed = spec.getSeed();
		count = spec.getCount();
		hashName = spec.getHashName();
	}

	protected void _engineInit(byte[] params) throws IOException {
		try {
			DERDecoder dec = new DERDecoder(params);
			int seq = dec.decodeSequence();
			P = dec.decodeInteger();
			Q = dec.decodeInteger();
			G = dec.decodeInteger();
			// A false result means more elements follow G, so J and the validation sequence are
			// read; otherwise J, seed and count keep whatever values they held before.
			if(!dec.endOf(seq)) {
				J = dec.decodeInteger();
				dec.decodeSequence();
				seed = dec.decodeOctetString();
				count = dec.decodeIntegerAsInt();
				dec.endOf(seq);
			}
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	protected void _engineInit(byte[] params, String format) throws IOException {
		_engineInit(params);
	}

	/**
	 * Only p, q and g are printed; J, seed, count and the hash name are left out.
	 */
	protected String _engineToString() {
		StringBuffer str = new StringBuffer();
		str.append("\n\tp: ").append(P.toString()).append("\n").append("\tq: ")
		.append(Q.toString()).append("\n").append("\tg: ").append(
		G.toString()).append("\n");
		return str.toString();
	}

}
