/*
 * Holds the IV for SEED cipher parameters and converts it between an IvParameterSpec and its ASN.1
 * form, which is a single OCTET STRING. The byte-array constructor and both init-from-bytes paths
 * BER-decode into initialVector through decode. The get-encoded paths DER-encode that same field
 * through encode, so the spec form and the encoded form share it. ASN.1 errors come out of the
 * engine methods as IOException, but out of the constructor, decode and encode as ASN1Exception.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;

import java.io.IOException;

public class SEEDParameters extends AlgorithmParametersSpi implements ASN1Type {
	protected byte[] initialVector;
	public static int keysize = 16;

	private static final long serialVersionUID = -7532104734523672845L;

	public SEEDParameters() {
		super();
	}

	public SEEDParameters(byte[] encoded) throws ASN1Exception {
		BERDecoder dec = new BERDecoder(encoded);
		decode(dec);
	}

	protected byte[] _engineGetEncoded() throws IOException {
		DEREncoder enc = new DEREncoder();
		try {
			encode(enc);
		} catch (ASN1Exception ae) {
			throw new IOException(ae.toString());
		}
		return enc.toByteArray();
	}

	/**
	 * The format name is ignored; the same DER bytes come back for any value.
	 */
	protected byte[] _engineGetEncoded(String s) throws IOException {
		return _engineGetEncoded();

	}

	protected java.security.spec.AlgorithmParameterSpec _engineGetParameterSpec(
			Class paramspec) throws java.security.spec.InvalidParameterSpecException {

		// Matches when paramspec is IvParameterSpec or a subclass of it, and the spec is built
		// from the current initialVector.
		if (javax.crypto.spec.IvParameterSpec.class.isAssignableFrom(paramspec))
			return new javax.crypto.spec.IvParameterSpec(initialVector);
		else
			throw new java.security.spec.InvalidParameterSpecException(
					"Not a IvParameterSpec assignable spec");
	}

	protected void _engineInit(java.security.spec.AlgorithmParameterSpec paramspec)
			throws java.security.spec.InvalidParameterSpecException {

		if (paramspec instanceof javax.crypto.spec.IvParameterSpec) {
			initialVector = ((javax.crypto.spec.IvParameterSpec) paramspec).getIV();
		} else {
			throw new java.security.spec.InvalidParameterSpecException(
					"Not a IvParameterSpec");
		}

	}

	protected void _engineInit(byte[] encoded) throws IOException {
		try {
			BERDecoder dec = new BERDecoder(encoded);
			decode(dec);
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}

	}

	/**
	 * As with encoding, the format argument plays no part.
	 */
	protected void _engineInit(byte[] encoded, String s) throws java.io.IOException {
		_engineInit(encoded);

	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		initialVector = dec.decodeOctetString();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeOctetString(initialVector);
	}

	protected String _engineToString() {
		return "Lordara SEEDParameter";
	}
}
