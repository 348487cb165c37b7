package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA private key kept as x plus p, q and g. Its encoding is PKCS#8 with the DSA OID, p, q and g
 * as algorithm parameters, and x as a DER INTEGER.
 */
public final class
DSAPrivateKeyImpl implements DSAPrivateKey
{
    
  private static final long serialVersionUID = -7736111816378868191L;

    /**
     * The PKCS#8 structure of this key. It is rebuilt by
     * getEncoded while <b>modified</b> is true and returned
     * as is otherwise.<p>
     */
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    /**
     * Starts true so the first getEncoded builds pkinfo from X and spec.
     */
    private boolean modified = true;
    private BigInteger X;
    private DSAParameterSpec spec;
   
    /**
     * Leaves X and spec null.
     */
    public DSAPrivateKeyImpl() {
    }

    public DSAPrivateKeyImpl(BigInteger X,
                          BigInteger P,
                          BigInteger Q,
                          BigInteger G)
    throws InvalidKeyException
    {
        this.X = X;
        spec = new DSAParameterSpec(P, Q, G);
        modified = true;
    }

    public DSAPrivateKeyImpl(byte[] data)
      throws InvalidKeyException {
        try {
          pkinfo = new PrivateKeyInfo(data);
          // 1.2.840.10040.4.1 is the DSA algorithm OID; keys for any other algorithm are rejected.
          if (!pkinfo.getAlgorithm().equals("1.2.840.10040.4.1")) {
            throw new InvalidKeyException("this algorithm is not DSA");
          }
          AlgorithmParameters p = AlgorithmParameters.getInstance("DSA",
            LordaraProvider.NAME);
          p.init(pkinfo.getParameters());
          // The Class lookup is cached in a static field; threads that race here all store the
          // same Class object.
          spec = (DSAParameterSpec) p.getParameterSpec(dsaParameterSpecClass != null ?
            dsaParameterSpecClass : (dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")));
          DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());
          X = dec.decodeInteger();
          // Set even after parsing, so getEncoded re-encodes from the decoded values instead of
          // returning the input bytes.
          modified = true;
        }
        catch (Exception e) {
          // Every failure, including provider lookup errors, surfaces as InvalidKeyException.
          throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * Returns the parameter associated with
     * this dsa private key. if null, the
     * creator/user of this key must assume the
     * context. Ownership is not assumed for
     * the key, if the parameter exists.
     */


    public DSAParams getParams() {
        return spec;
    }

    /**
     *The private key.
     *@return The value of x;
     */
    public BigInteger getX() {
        return X;
    }

    //KeyDecoder
    public  byte[] getEncoded() {
      try {
        if (!modified) {
    return pkinfo.getEncoded();
        }
        AlgorithmParameters p = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
        p.init(spec);
        pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10040.4.1", p.getEncoded()));
        DEREncoder enc = new DEREncoder();
        // x is wrapped as a DER INTEGER, which becomes the PKCS#8 privateKey content.
        enc.encodeInteger(X);
        byte[] data = enc.toByteArray();
        pkinfo.setPrivateKey(data);
        data = pkinfo.getEncoded();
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
     The format of the DSA private key.
    * @return Format of the key.
     */
    public String getFormat() {
  return "PKCS#8";
    }

    /**
     * Determines if <b>obj</b> is equal to this private key.
     * The key is considered equal if p,q,g, and x are the qual
     * across objects.
     *
     * @param obj object being compared.
     */
    public boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof DSAPrivateKey)) {
        return false;
      }
      DSAPrivateKey k = (DSAPrivateKey) obj;
      DSAParams kp = k.getParams();
      // The other key's getParams() must be non-null; p, g, q and then x are compared.
      if (!spec.getP().equals(kp.getP())) {
        return false;
      }
      if (!spec.getG().equals(kp.getG())) {
        return false;
      }
      if (!spec.getQ().equals(kp.getQ())) {
        return false;
      }
      return X.equals(k.getX());
    }

    public int hashCode() {
      // Uses x alone, which agrees with equals because equal keys have equal x.
      return X == null ? 0 : X.hashCode();
    }

  public String getAlgorithm() {
    return "DSA";
  }

  static Class dsaParameterSpecClass;
  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // A missing JRE class becomes an Error that carries the original exception as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
