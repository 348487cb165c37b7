package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;

import java.io.InputStream;
import java.security.PrivateKey;

/**
 * PKCS#8 PrivateKeyInfo: version INTEGER, algorithm identifier, OCTET STRING key, and optional [0]
 * IMPLICIT attributes.
 */
public class PrivateKeyInfo extends ASN1Object {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 7912165749596423148L;

    /**
     * The version.
     */
    private int version = 0;

    /**
     * The algorithm of the private key.
     *
     * @see com.lordara.asn1.useful.AlgorithmID
     */
    private AlgorithmID privateKeyAlgorithm = new AlgorithmID();

    /**
     * privateKey which contain KEYPAIR, this value is octetstring type.
     */
    private byte[] privateKey = null;

    /**
     * The attrs.
     *
     * @see com.lordara.asn1.useful.Attributes
     */
    private Attributes attrs = new Attributes();

    /**
     * Instantiates a new private key info.
     */
    public PrivateKeyInfo() {
    }

    /**
     * Instantiates a new private key info.
     *
     * @param in the in
     * @throws ASN1Exception the ASN1 exception
     */
    public PrivateKeyInfo(InputStream in) throws ASN1Exception {

        BERDecoder d = new BERDecoder(in);
        decode(d);
        modified = true;
    }

    /**
     * Instantiates a new private key info.
     *
     * @param priKey the pri key
     * @throws ASN1Exception the ASN1 exception
     */
    public PrivateKeyInfo(PrivateKey priKey) throws ASN1Exception {
        this.version = 0;

        // clone() to guard agains byte array modification
        this.privateKey = priKey.getEncoded().clone();
        BERDecoder d = new BERDecoder(privateKey);
        decode(d);
    }

    /**
     * Instantiates a new private key info.
     *
     * @param b the b
     * @throws ASN1Exception the ASN1 exception
     */
    public PrivateKeyInfo(byte[] b) throws ASN1Exception {
        BERDecoder d = new BERDecoder(b);
        decode(d);
        // Caches a copy of the input as the encoding and clears modified.
        encoded = b.clone();
        modified = false;
    }

    /**
     * Gets the algorithm.
     *
     * @return the algorithm
     */
    public String getAlgorithm() {
        return privateKeyAlgorithm.getAlg();
    }

    /**
     * Gets the parameters.
     *
     * @return the parameters
     */
    public byte[] getParameters() {
        return privateKeyAlgorithm.getParameter();
    }

    /**
     * Gets the private key.
     *
     * @return the private key
     */
    public byte[] getPrivateKey() {
        // Returns a copy. Throws NullPointerException if no key has been set or decoded.
        return this.privateKey.clone();
    }

    /**
     * Sets the version.
     *
     * @param ver the new version
     */
    public void setVersion(int ver) {
        modified = true;
        this.version = ver;
    }

    /**
     * Sets the private key algorithm.
     *
     * @param id the new private key algorithm
     */
    public void setPrivateKeyAlgorithm(AlgorithmID id) {
        modified = true;
        // Stores a clone, so later changes to id do not reach this object.
        privateKeyAlgorithm = (AlgorithmID) id.clone();
    }

    /**
     * Gets the attribute.
     *
     * @param oid the attribute oid
     * @return the attribute
     */
    public Attribute getAttribute(String oid) {
        return attrs.get(oid);
    }

    /**
     * Adds the attribute.
     *
     * @param attr the attr
     */
    public void addAttribute(Attribute attr) {
        modified = true;
        attrs.add(attr);
    }

    /**
     * Sets the attributes.
     *
     * @param attrs the new attributes
     */
    public void setAttributes(Attributes attrs) {
        modified = true;
        // Stores the caller's Attributes object itself, not a copy.
        this.attrs = attrs;
    }

    /**
     * Gets the attributes.
     *
     * @return the attributes
     */
    public Attributes getAttributes() {
        return this.attrs;
    }

    /**
     * Sets the private key.
     *
     * @param privateKey the new private key
     */
    public void setPrivateKey(byte[] privateKey) {
        modified = true;
        // Stores a copy of the caller's array.
        this.privateKey = privateKey.clone();
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.ASN1Object#decode(com.lordara.asn1.ASN1Decoder)
     */
    @Override
    public void decode(ASN1Decoder d) throws ASN1Exception {
        int seq = d.decodeSequence();
        version = d.decodeIntegerAsInt();
        privateKeyAlgorithm.decode(d);
        privateKey = d.decodeOctetString();
        // optional [0] IMPLICIT attributes
        if (!d.nextIsOptional(ASN1Tag.makeContextTag(0))) {
            // Attributes are read only when the next element carries context tag [0].
            d.nextIsImplicit(ASN1Tag.makeContextTag(0));
            attrs.decode(d);
        }
        d.endOf(seq);
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.ASN1Object#encode(com.lordara.asn1.ASN1Encoder)
     */
    @Override
    public void encode(ASN1Encoder buf) throws ASN1Exception {
        int seq = buf.encodeSequence();
        buf.encodeInteger(version);
        privateKeyAlgorithm.encode(buf);
        buf.encodeOctetString(privateKey);
        // An empty attribute set is omitted entirely, so it encodes the same as absent attributes.
        if (attrs.size() > 0) {
            buf.nextIsImplicit(ASN1Tag.makeContextTag(0));
            attrs.encode(buf);
        }
        buf.endOf(seq);
    }

    @Override
    protected void finalize() throws Throwable {
        // Zeroes only the cached encoding, not the privateKey array. This runs only when the
        // collector finalizes the object, at no fixed time.
        if (null != encoded) {
            int length = encoded.length;
            for (int i = 0; i < length; i++)
                encoded[i] = 0;
        }
    }
}
