package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.PEOBEParameterData;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * PKCS#8 EncryptedPrivateKeyInfo: a SEQUENCE holding the encryption AlgorithmID and an OCTET
 * STRING of ciphertext. It encrypts or decrypts a PrivateKeyInfo under a password through the
 * Lordara provider.
 */
public class EncryptedPrivateKeyInfo extends ASN1Object {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 4931012182893653117L;

    /**
     * @see com.lordara.asn1.useful.AlgorithmID
     */
    private AlgorithmID encryptionAlgorithm = new AlgorithmID();

    /**
     * encryption result of privateKey which contain KeyPair,
     * this value is octet string type.
     */
    private byte[] encryptedData;

    /**
     * privateKey information for contain PBE Result
     */
    private PrivateKeyInfo pkinfo;

    /**
     * Instantiates a new encrypted private key info.
     */
    public EncryptedPrivateKeyInfo() {
    }

    /**
     * Instantiates a new encrypted private key info.
     *
     * @param pkinfo         the pkinfo
     * @param passwd         the passwd
     * @param encryptionAlgo the encryption algo
     * @throws NoSuchAlgorithmException           the no such algorithm exception
     * @throws IOException                        Signals that an I/O exception has
     *                                            occurred.
     * @throws InvalidKeySpecException            the invalid key spec exception
     * @throws NoSuchPaddingException             the no such padding exception
     * @throws InvalidAlgorithmParameterException the invalid algorithm parameter
     *                                            exception
     * @throws InvalidKeyException                the invalid key exception
     * @throws IllegalBlockSizeException          the illegal block size exception
     * @throws NoSuchProviderException            the no such provider exception
     * @throws BadPaddingException                the bad padding exception
     * @throws InvalidParameterSpecException      the invalid parameter spec
     *                                            exception
     */
    public EncryptedPrivateKeyInfo(PrivateKeyInfo pkinfo, PBEKeySpec passwd, AlgorithmID encryptionAlgo)
            throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException,
            BadPaddingException, InvalidParameterSpecException {

        // Encrypts at once, which fills encryptedData. The DER bytes that encrypt returns are
        // discarded here, and no cached encoding is set.
        this.pkinfo = pkinfo;
        this.encryptionAlgorithm = encryptionAlgo;
        encrypt(this.pkinfo, passwd, this.encryptionAlgorithm);
    }

    /**
     * Instantiates a new encrypted private key info.
     *
     * @param in the in
     * @throws ASN1Exception the ASN1 exception
     */
    public EncryptedPrivateKeyInfo(InputStream in) throws ASN1Exception {
        BERDecoder d = new BERDecoder(in);
        decode(d);
        // The source bytes are not kept when reading from a stream, so the object is marked
        // modified. The byte-array constructor keeps them instead.
        modified = true;
    }

    /**
     * Instantiates a new encrypted private key info.
     *
     * @param b the b
     * @throws ASN1Exception the ASN1 exception
     */
    public EncryptedPrivateKeyInfo(byte[] b) throws ASN1Exception {
        BERDecoder d = new BERDecoder(b);
        decode(d);
        // Caches a copy of the input as the encoding, so later changes to b by the caller do not
        // alter it.
        encoded = b.clone();
        modified = false;
    }

    /**
     * Instantiates a new encrypted private key info.
     *
     * @param pkinfo         the pkinfo
     * @param passwd         the passwd
     * @param encryptionAlgo the encryption algo
     * @throws NoSuchAlgorithmException           the no such algorithm exception
     * @throws IOException                        Signals that an I/O exception has
     *                                            occurred.
     * @throws InvalidKeySpecException            the invalid key spec exception
     * @throws NoSuchPaddingException             the no such padding exception
     * @throws InvalidAlgorithmParameterException the invalid algorithm parameter
     *                                            exception
     * @throws InvalidKeyException                the invalid key exception
     * @throws IllegalBlockSizeException          the illegal block size exception
     * @throws NoSuchProviderException            the no such provider exception
     * @throws BadPaddingException                the bad padding exception
     * @throws InvalidParameterSpecException      the invalid parameter spec
     *                                            exception
     */
    public EncryptedPrivateKeyInfo(PrivateKeyInfo pkinfo, javax.crypto.spec.PBEKeySpec passwd, AlgorithmID encryptionAlgo) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException {
        // Converts the javax.crypto key spec to the cryptox type and delegates. The cast relies on
        // AutoJCE.toJCEX returning that type.
        this(pkinfo, (PBEKeySpec) AutoJCE.toJCEX(passwd), encryptionAlgo);
    }

    /**
     * Gets the encrypted data.
     *
     * @return the encrypted data
     */
    public byte[] getEncryptedData() {
        // Returns the stored array itself, not a copy.
        return encryptedData;
    }


    /**
     * Sets the encrypted data.
     *
     * @param encryptedData the new encrypted data
     */
    public void setEncryptedData(byte[] encryptedData) {
        modified = true;
        this.encryptedData = encryptedData;
    }

    /**
     * Gets the algorithm id.
     *
     * @return the algorithm id
     * @see com.lordara.asn1.useful.AlgorithmID
     */
    public AlgorithmID getAlgorithmID() {
        return this.encryptionAlgorithm;
    }

    /**
     * Sets the algorithm id.
     *
     * @param encryptionAlgorithm the new algorithm id
     * @see com.lordara.asn1.useful.AlgorithmID
     */
    public void setAlgorithmID(AlgorithmID encryptionAlgorithm) {
        modified = true;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /**
     * Encryptes a PrivateKeyInfo and returns its value.
     *
     * @param pkinfo         the pkinfo
     * @param passwd         the passwd
     * @param encryptionAlgo the encryption algo
     * @return the byte[]
     * @throws NoSuchAlgorithmException           the no such algorithm exception
     * @throws IOException                        Signals that an I/O exception has
     *                                            occurred.
     * @throws InvalidKeySpecException            the invalid key spec exception
     * @throws NoSuchPaddingException             the no such padding exception
     * @throws InvalidAlgorithmParameterException the invalid algorithm parameter
     *                                            exception
     * @throws InvalidKeyException                the invalid key exception
     * @throws InvalidParameterSpecException      the invalid parameter spec
     *                                            exception
     * @throws BadPaddingException                the bad padding exception
     * @throws IllegalBlockSizeException          the illegal block size exception
     * @throws NoSuchProviderException            the no such provider exception
     */
    protected byte[] encrypt(PrivateKeyInfo pkinfo, javax.crypto.spec.PBEKeySpec passwd, AlgorithmID encryptionAlgo) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        return encrypt(pkinfo, (PBEKeySpec) AutoJCE.toJCEX(passwd), encryptionAlgo);
    }

    /**
     * Encodes pkinfo, derives a key with the "PKCS5" factory, sets up the cipher for the scheme in
     * encryptionAlgo, and encrypts. It stores the ciphertext in encryptedData and returns the DER
     * SEQUENCE {algorithm, OCTET STRING}. Failures before key derivation keep their own exception
     * types.
     */
    protected byte[] encrypt(PrivateKeyInfo pkinfo, PBEKeySpec passwd, AlgorithmID encryptionAlgo) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException, NoSuchPaddingException {
        byte[] encodedKeyInfo = null;
        try {
            encodedKeyInfo = pkinfo.getEncoded();
        } catch (ASN1Exception e) {
            // ASN.1 failures are wrapped in IOException so they fit the declared exceptions.
            throw new IOException(e.toString());
        }

        String algorithm = encryptionAlgo.getAlgName();
        Cipher cipher = Cipher.getInstance(algorithm, LordaraProvider.NAME);
        SecretKey pbeKey = SecretKeyFactory.getInstance("PKCS5", LordaraProvider.NAME).generateSecret(passwd);

        // any failure after key generation wipes the key and is reported as a padding error
        try {
            // The PBES2 parameter carries the salt, the iteration count, an inner encryption
            // scheme, an optional key length and a PRF.
            if (algorithm.equals("PBES2")) {
                PBES2Data pbes2Data = null;
                try {
                    pbes2Data = new PBES2Data(encryptionAlgo.getParameter());
                } catch (ASN1Exception e) {
                    throw new IOException(e.toString());
                }

                PBEParameterSpec pbeParam = new PBEParameterSpec(pbes2Data.getSalt(), pbes2Data.getIterationCount());
                // get encryption scheme algid
                AlgorithmID algid = pbes2Data.getEncryptionScheme();
                String algName = algid.getAlgName();
                // make the encryption param from the scheme's param
                AlgorithmParameters param = AlgorithmParameters.getInstance(algName, LordaraProvider.NAME);
                // The inner scheme's own parameters, such as its IV, are initialised from that
                // scheme's encoded parameter.
                param.init(algid.getParameter());
                // get key length
                int keyLength = pbes2Data.getKeyLength();

                // -1 means the key length is absent. The defaults in bytes are DES 8, triple DES
                // 24, and SEED, ARIA, Rijndael and AES 16. Any other scheme must state a length.
                if (keyLength == -1) {
                    if (algName.equals("DEScbc")) {
                        keyLength = 8;
                    } else if (algName.equals("DESedecbc")) {
                        keyLength = 24;
                    } else if (algName.equals("SEEDcbc") || algName.equals("ARIAcbc") || algName.equals("Rijndaelcbc") || algName.equals("AEScbc")) {
                        keyLength = 16;
                    } else {
                        throw new InvalidAlgorithmParameterException("Key Length needed");
                    }
                }

                // The PRF algorithm is read unconditionally, so the parameter must yield a PRF
                // AlgorithmID here.
                PBES2ParameterSpec spec = new PBES2ParameterSpec(pbeParam, algName, keyLength, param, pbes2Data.getPRFAlgorithm().getAlgName());
                cipher.init(Cipher.ENCRYPT_MODE, pbeKey, spec);
            } else {
                // Schemes other than PBES2 go through the generic "PBE" AlgorithmParameters.
                AlgorithmParameters param = AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);
                if (algorithm.equals("PEOBEWithSHA1AndSeedcbc")) {
                    // This scheme's parameter has its own structure. Only the salt and the
                    // iteration count are taken from it.
                    PEOBEParameterData pParam = new PEOBEParameterData(encryptionAlgo.getParameter());
                    param.init(new PBEParameterSpec(pParam.getSalt(), pParam.getIterationCount()));
                } else {
                    param.init(encryptionAlgo.getParameter());
                }

                // The spec class is resolved once and kept in the static field. loadClass turns
                // its absence into NoClassDefFoundError.
                if (pbeParameterSpecClass == null) {
                    pbeParameterSpecClass = loadClass("com.lordara.cryptox.spec.PBEParameterSpec");
                }
                // The parameters are requested as the com.lordara.cryptox PBEParameterSpec class.
                cipher.init(Cipher.ENCRYPT_MODE, pbeKey, param.getParameterSpec(pbeParameterSpecClass));
            }
            // encryptedData is assigned before the DER output is built, so it holds the ciphertext
            // even if encoding then fails.
            encryptedData = cipher.doFinal(encodedKeyInfo);
            ((PBEKey) pbeKey).zeroize();

            // The field order, algorithm then ciphertext, matches decode and encode.
            DEREncoder buf = new DEREncoder();
            int encodeSeq;
            try {
                encodeSeq = buf.encodeSequence();
                encryptionAlgo.encode(buf);

                buf.encodeOctetString(encryptedData);
                buf.endOf(encodeSeq);
            } catch (ASN1Exception e) {
                throw new IOException(e.toString());
            }

            return buf.toByteArray();
        } catch (Exception e) {
            ((PBEKey) pbeKey).zeroize();
            // Callers get a BadPaddingException, whatever the step that failed, with the original
            // as its cause.
            e.printStackTrace();
            throw (javax.crypto.BadPaddingException) new javax.crypto.BadPaddingException("PrivateKey Encrypt failed: " + e).initCause(e);
        }
    }

    static Class pbeParameterSpecClass;

    /**
     * Load class.
     *
     * @param name the name
     * @return the class
     */
    static Class loadClass(String name) {
        // Converting to an Error means callers need not declare ClassNotFoundException. The
        // original exception is kept as the cause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError n = new NoClassDefFoundError();
            n.initCause(e);
            throw n;
        }
    }


    /**
     * Decrypts a EncryptedPrivateKeyInfo and returns a PrivateKey.
     *
     * @param passwd the passwd
     * @return the private key
     * @throws NoSuchAlgorithmException           the no such algorithm exception
     * @throws IOException                        Signals that an I/O exception has
     *                                            occurred.
     * @throws InvalidKeySpecException            the invalid key spec exception
     * @throws NoSuchPaddingException             the no such padding exception
     * @throws InvalidAlgorithmParameterException the invalid algorithm parameter
     *                                            exception
     * @throws InvalidKeyException                the invalid key exception
     * @throws IllegalBlockSizeException          the illegal block size exception
     * @throws NoSuchProviderException            the no such provider exception
     * @throws BadPaddingException                the bad padding exception
     * @throws InvalidParameterSpecException      the invalid parameter spec
     *                                            exception
     * @throws ASN1Exception                      the ASN1 exception
     */
    public PrivateKey decrypt(javax.crypto.spec.PBEKeySpec passwd) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException, ASN1Exception {
        return decrypt((PBEKeySpec) AutoJCE.toJCEX(passwd));
    }

    /**
     * Decrypts a EncryptedPrivateKeyInfo and returns a PrivateKey.
     *
     * @param passwd the passwd
     * @return the private key
     * @throws NoSuchAlgorithmException           the no such algorithm exception
     * @throws IOException                        Signals that an I/O exception has
     *                                            occurred.
     * @throws InvalidKeySpecException            the invalid key spec exception
     * @throws NoSuchPaddingException             the no such padding exception
     * @throws InvalidAlgorithmParameterException the invalid algorithm parameter
     *                                            exception
     * @throws InvalidKeyException                the invalid key exception
     * @throws IllegalBlockSizeException          the illegal block size exception
     * @throws NoSuchProviderException            the no such provider exception
     * @throws BadPaddingException                the bad padding exception
     * @throws InvalidParameterSpecException      the invalid parameter spec
     *                                            exception
     * @throws ASN1Exception                      the ASN1 exception
     */
    public PrivateKey decrypt(PBEKeySpec passwd) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException, ASN1Exception {

        // Mirrors encrypt in DECRYPT_MODE, using the stored encryptionAlgorithm and encryptedData.
        // Both must already be set by decoding or encryption.
        String algorithm = encryptionAlgorithm.getAlgName();

        // A bare SEEDcbc identifier is mapped to the PBE cipher name "PBEWithSHA1AndSeedcbcKICA"
        // and then handled like the other schemes that are not PBES2.
        if (algorithm.equals("SEEDcbc"))
            algorithm = "PBEWithSHA1AndSeedcbcKICA";

        Cipher cipher = Cipher.getInstance(algorithm, LordaraProvider.NAME);
        SecretKey pbeKey = SecretKeyFactory.getInstance("PKCS5", LordaraProvider.NAME).generateSecret(passwd);

        // Here, unlike encrypt, errors while building parameters propagate with their own
        // exception types.
        if (algorithm.equals("PBES2")) {
            PBES2Data pbes2Data = null;
            try {
                pbes2Data = new PBES2Data(encryptionAlgorithm.getParameter());
            } catch (ASN1Exception e) {
                throw new IOException(e.toString());
            }

            PBEParameterSpec pbeParam = new PBEParameterSpec(pbes2Data.getSalt(), pbes2Data.getIterationCount());
            // get encryption scheme algid
            AlgorithmID algid = pbes2Data.getEncryptionScheme();
            String algName = algid.getAlgName();
            // make the encryption param from the scheme's param
            AlgorithmParameters param = AlgorithmParameters.getInstance(algName, LordaraProvider.NAME);
            param.init(algid.getParameter());
            // get key length
            int keyLength = pbes2Data.getKeyLength();

            if (keyLength == -1) {
                if (algName.equals("DEScbc")) {
                    keyLength = 8;
                } else if (algName.equals("DESedecbc")) {
                    keyLength = 24;
                } else if (algName.equals("SEEDcbc") || algName.equals("ARIAcbc") || algName.equals("Rijndaelcbc") || algName.equals("AEScbc")) {
                    keyLength = 16;
                } else {
                    throw new InvalidAlgorithmParameterException("Key Length needed");
                }
            }

            PBES2ParameterSpec spec = new PBES2ParameterSpec(pbeParam, algName, keyLength, param, pbes2Data.getPRFAlgorithm().getAlgName());

            cipher.init(Cipher.DECRYPT_MODE, pbeKey, spec);
        } else {
            AlgorithmParameters param = AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);

            if (algorithm.equals("PEOBEWithSHA1AndSeedcbc")) {
                PEOBEParameterData pParam = new PEOBEParameterData(encryptionAlgorithm.getParameter());
                param.init(new PBEParameterSpec(pParam.getSalt(), pParam.getIterationCount()));
            } else {
                param.init(encryptionAlgorithm.getParameter());
            }

            if (pbeParameterSpecClass == null) {
                pbeParameterSpecClass = loadClass("com.lordara.cryptox.spec.PBEParameterSpec");
            }

            cipher.init(Cipher.DECRYPT_MODE, pbeKey, param.getParameterSpec(pbeParameterSpecClass));
        }
        // Only doFinal and key parsing are guarded. A wrong password typically shows up as a
        // padding failure, and that is the only exception caught here.
        try {
            byte[] encodedKeyInfo = cipher.doFinal(encryptedData);
            ((PBEKey) pbeKey).zeroize();

            // The plaintext is parsed as PKCS#8 and turned into a PrivateKey by a key factory from
            // the Lordara provider.
            EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(encodedKeyInfo);
            return spec.getKeyFactory(LordaraProvider.NAME).generatePrivate(spec);
        } catch (javax.crypto.BadPaddingException e) {
            ((PBEKey) pbeKey).zeroize();
            throw new BadPaddingException("BadPaddingException");
        }
    }


    /**
     * Gets the private key alg.
     *
     * @return the private key alg
     */
    String getPrivateKeyAlg() {
        // pkinfo is set only by the encrypting constructors. On instances built from bytes or a
        // stream it is null, and this throws NullPointerException.
        return pkinfo.getAlgorithm();
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.ASN1Object#decode(com.lordara.asn1.ASN1Decoder)
     */
    @Override
    public void decode(ASN1Decoder d) throws ASN1Exception {
        // Reads exactly the algorithm identifier and then the ciphertext, the same order encode
        // writes.
        int seq = d.decodeSequence();
        encryptionAlgorithm.decode(d);
        encryptedData = d.decodeOctetString();
        d.endOf(seq);
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.ASN1Object#encode(com.lordara.asn1.ASN1Encoder)
     */
    @Override
    public void encode(ASN1Encoder buf) throws ASN1Exception {
        int seq = buf.encodeSequence();
        encryptionAlgorithm.encode(buf);
        buf.encodeOctetString(encryptedData);
        buf.endOf(seq);
    }
}
