package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA public key kept as y plus p, q and g. Its encoding is an X.509 SubjectPublicKeyInfo with the
 * DSA OID, p, q and g as algorithm parameters, and y as a DER INTEGER in the key bits.
 */
public final class
DSAPublicKeyImpl implements DSAPublicKey
{
    
  private static final long serialVersionUID = -1727659913969529293L;
    /**
     * The X.509 public key structure of this key. It is rebuilt by
     * getEncoded while <b>modified</b> is true and returned
     * as is otherwise.<p>
     */
    private PublicKeyInfo kinfo;
    /**
     * Stays false only for the no-arg constructor, whose getEncoded returns the empty kinfo as it
     * is; every other constructor sets it to true.
     */
    private boolean modified = false;
    private BigInteger Y;
    private DSAParameterSpec spec;

    public DSAPublicKeyImpl() {
      kinfo = new PublicKeyInfo();
    }

    /**
     * Creates a DSA Public Key from the values.
     * @param     Y   DSA public key value.
     * @param     P   DSA prime.
     * @param     Q   DSA subprime.
     * @param     G   DSA base.
     */
    public DSAPublicKeyImpl(BigInteger Y,
                         BigInteger P,
                         BigInteger Q,
                         BigInteger G)
    throws InvalidKeyException
    {
        this.Y = Y;
        spec = new DSAParameterSpec(P, Q, G);
        // An empty structure is filled in on the first getEncoded.
        kinfo = new PublicKeyInfo();
        modified = true;
    }

    /**
     * Creates a DSA key from the DER encoded bytes.
     * @param       der     DER encoded bytes.
     * @exception   InvalidKeyException Values contained in the encoding
     * are not compatible with DSA.
     */
    public DSAPublicKeyImpl(byte[] der)
      throws InvalidKeyException {
        try {
          kinfo = new PublicKeyInfo(der);
          // 1.2.840.10040.4.1 is the DSA algorithm OID; other algorithms are rejected before
          // anything else is decoded.
          if (!kinfo.getAlg().equals("1.2.840.10040.4.1")) {
            throw new InvalidKeyException("this algorithm is not DSA");
          }
          AlgorithmParameters p = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
          p.init(kinfo.getAlgParameter());
          // The Class lookup is cached in a static field; threads that race here all store the
          // same Class object.
          spec = (DSAParameterSpec) p.getParameterSpec(dsaParameterSpecClass != null ?
            dsaParameterSpecClass : (dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")));
          // The public key bits hold a DER INTEGER whose value is y.
          DERDecoder dec = new DERDecoder( kinfo.getPublicKeyAsByteArray() );
          Y = dec.decodeInteger();
          // Set after parsing too, so the first getEncoded rebuilds kinfo from Y and spec rather
          // than reusing the input bytes.
          modified = true;
        }
        catch (Exception e) {
          // Every failure, including provider lookup errors, surfaces as InvalidKeyException.
          throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * Returns the parameter associated with
     * this dsa public key. if null, the
     * creator/user of this key must assume the
     * context. Ownership is not assumed for
     * the key, if the parameter exists.
     */


    public DSAParams getParams() {
        return spec;
    }
    /**
     *The public key.
     *@return The value of y;
     */
    public BigInteger getY() {
        return Y;
    }

    //KeyDecoder
    public  byte[] getEncoded()
    {
      try {
        // Once encoded, the same kinfo is returned, because nothing later sets modified back to
        // true.
        if (!modified) {
    return kinfo.getEncoded();
        }
        AlgorithmParameters p = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
        p.init(spec);
        // The OID and the parameters must both be set before kinfo is encoded.
        kinfo.setAlgName("1.2.840.10040.4.1");
        kinfo.setAlgParameter(p.getEncoded());
        DEREncoder enc = new DEREncoder();
        enc.encodeInteger(Y);
        byte[] publickey = enc.toByteArray();
        kinfo.setPublicKey(publickey);
        byte[] data = kinfo.getEncoded();
        // Cleared only after the whole encoding succeeds, so a failure is retried on the next
        // call.
        modified = false;
        return data;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    /**
     * The format of the DSA public key.
     * @return Format of the key.
     */
    public String getFormat() {
        return "X.509";
    }

    /**
     * Determines if <b>obj</b> is equal to this public key.
     * The key is considered equal if p,q,g, and y are the qual
     * across objects.
     *
     * @param obj object being compared.
     */
    public boolean equals(final Object obj)
    {
         if (this == obj) {
           return true;
         }
         if (!(obj instanceof DSAPublicKey)) {
           return false;
         }
         DSAPublicKey k = (DSAPublicKey) obj;
         DSAParams kp = k.getParams();
         // The other key's getParams() must be non-null; p, g, q and then y are compared.
         if (!spec.getP().equals(kp.getP())) {
           return false;
         }
         if (!spec.getG().equals(kp.getG())) {
           return false;
         }
         if (!spec.getQ().equals(kp.getQ())) {
           return false;
         }
         return (Y.equals(k.getY()));
    }

    public int hashCode()
    {
         // Uses y alone, which agrees with equals because equal keys have equal y.
         return Y == null ? 0 : Y.hashCode();
    }

    public String getAlgorithm() {
      return "DSA";
    }

  static Class dsaParameterSpecClass;
  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
