package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.PEOBEParameterData;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Set;

/**
 * Set of EncryptedPrivateKeyInfo entries, keyed by the hex SHA-256 digest of each entry's encoding
 * and encoded as one SEQUENCE of them.
 */
public class EncryptedPrivateKeyInfos extends ASN1Object {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -3834439410279857238L;

    /**
     * The encrypted pri keys.
     */
    private HashMap encryptedPriKeys = new HashMap();

    /**
     * Instantiates a new encrypted private key infos.
     */
    public EncryptedPrivateKeyInfos() {
    }

    /**
     * Instantiates new encrypted private key infos from their encoding.
     *
     * @param encoded the encoded infos
     * @throws Exception if decoding fails
     */
    public EncryptedPrivateKeyInfos(byte[] encoded) throws Exception {
        this();
        try {
            decode(new BERDecoder(encoded));
            // Keeps the caller's array by reference. Any decoding failure becomes a generic
            // Exception, with the cause only printed.
            this.encoded = encoded;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("EncryptedPrivateKeyInfo decode fail");
        }
    }

    /**
     * Generate map id.
     *
     * @param pkId the pk id
     * @return the string
     * @throws Exception the exception
     */
    private String generateMapId(byte[] pkId) throws Exception {
        MessageDigest hasher = null;

        // The 32-byte digest from the Lordara provider, rendered by Hex.dumpHex, serves as the map
        // key.
        hasher = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
        hasher.update(pkId);
        return Hex.dumpHex(hasher.digest());
    }

    /**
     * Adds the encrypted private key info.
     *
     * @param encPriKey the enc pri key
     * @throws ASN1Exception the ASN1 exception
     * @throws Exception     the exception
     */
    public synchronized void addEncryptedPrivateKeyInfo(EncryptedPrivateKeyInfo encPriKey) throws ASN1Exception, Exception {
        // Equal encodings give equal ids, so adding a duplicate replaces the existing entry
        // instead of adding a second one.
        String id = generateMapId(encPriKey.getEncoded());
        modified = true;
        this.encryptedPriKeys.put(id, encPriKey);
    }

    /**
     * Removes the encrypted private key info.
     *
     * @param id the id
     */
    public synchronized void removeEncryptedPrivateKeyInfo(String id) {
        // An unknown id leaves the map unchanged.
        modified = true;
        this.encryptedPriKeys.remove(id);
    }

    /**
     * Gets the object names.
     *
     * @return the object names
     */
    public synchronized HashMap getObjectNames() {
        // Entries whose parameter cannot be parsed as PEOBEParameterData are left out of the
        // result. The failure is only printed.
        HashMap map = new HashMap();
        for (String key : (Set<String>) encryptedPriKeys.keySet()) {
            AlgorithmID algId = ((EncryptedPrivateKeyInfo) encryptedPriKeys.get(key)).getAlgorithmID();
            byte[] algParam = algId.getParameter();
            PEOBEParameterData param;
            try {
                param = new PEOBEParameterData(algParam);
                map.put(key, param.getObjectName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Gets the encrypted private key info.
     *
     * @param id the id
     * @return the encrypted private key info
     */
    public EncryptedPrivateKeyInfo getEncryptedPrivateKeyInfo(String id) {
        return (EncryptedPrivateKeyInfo) encryptedPriKeys.get(id);
    }

    /**
     * Gets the key factor i ds.
     *
     * @param id the id
     * @return the key factor i ds
     */
    public String[] getKeyFactorIDs(String id) {
        // Returns null both for an unknown id and for a parameter that cannot be parsed.
        EncryptedPrivateKeyInfo pkInfo = (EncryptedPrivateKeyInfo) encryptedPriKeys.get(id);
        if (pkInfo != null) {
            AlgorithmID algId = pkInfo.getAlgorithmID();

            byte[] algParam = algId.getParameter();
            PEOBEParameterData param;
            try {
                param = new PEOBEParameterData(algParam);
                return param.getKeyFactorID();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.ASN1Object#encode(com.lordara.asn1.ASN1Encoder)
     */
    @Override
    public synchronized void encode(ASN1Encoder buf) throws ASN1Exception {
        int seq = buf.encodeSequence();
        // Elements are written in HashMap iteration order.
        for (String key : (Set<String>) encryptedPriKeys.keySet()) {
            ((EncryptedPrivateKeyInfo) encryptedPriKeys.get(key)).encode(buf);
        }
        buf.endOf(seq);
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.ASN1Object#decode(com.lordara.asn1.ASN1Decoder)
     */
    @Override
    public void decode(ASN1Decoder d) throws ASN1Exception {
        int seq = d.decodeSequence();
        // Entries whose id cannot be computed are dropped with only a stack trace. Entries with
        // identical encodings collapse into one.
        while (!d.endOf(seq)) {
            EncryptedPrivateKeyInfo encPriKey = new EncryptedPrivateKeyInfo();
            encPriKey.decode(d);
            try {
                String id = generateMapId(encPriKey.getEncoded());
                this.encryptedPriKeys.put(id, encPriKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        d.endOf(seq);
    }
}
