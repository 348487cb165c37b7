/*
 * Signs and verifies with DSA over the raw bytes given to update, with no digest: the last buffer
 * passed becomes h, read as an unsigned integer. Each init call stores x or y and copies p, q and
 * g from the key's parameters. Signing draws k, computes r and s, and DER-encodes them through
 * DSASignedData. Verifying decodes that pair, checks its range and recomputes v. Single-byte
 * update is rejected, so data must arrive as an array.
 */
package com.lordara.provider.crypto.dsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class NonHashedDSA extends java.security.Signature
{

  private BigInteger presetY ;
  private BigInteger presetX;
  private BigInteger presetP;
  private BigInteger presetQ;
  private BigInteger presetG;

  private byte[] data = null;

  private DSAParams params;

  //random number generation for DSA signature
  private SecureRandom appRandom;
  /**
   * Set on the first draw by getSigningRandom and reused by every later signature.
   */
  private SecureRandom signingRandom;


  public NonHashedDSA() throws NoSuchAlgorithmException
  {
    super("DSA");
  }

  protected void engineInitSign(java.security.PrivateKey key)
    throws java.security.InvalidKeyException
  {
    if(!(key instanceof DSAPrivateKey))
    {
      throw new java.security.InvalidKeyException("not a DSA private key: "+key);
    }
    DSAPrivateKey dsakey = (DSAPrivateKey)key;
    presetX = dsakey.getX();
    // initialize drops any data buffered by an earlier operation before it copies the new p, q and
    // g.
    initialize( dsakey.getParams() );
  }

  protected void engineInitSign(java.security.PrivateKey key, SecureRandom rand)
    throws java.security.InvalidKeyException
  {
    engineInitSign(key);
    // The source is stored only after the key is accepted. It takes effect only if no signature
    // has yet fixed signingRandom.
    appRandom = rand;
  }

  protected void engineInitVerify(java.security.PublicKey key)
    throws java.security.InvalidKeyException
  {
    if(!(key instanceof DSAPublicKey))
    {
      throw new java.security.InvalidKeyException("not a DSA public key: "+key);
    }
    DSAPublicKey dsakey = (DSAPublicKey)key;
    presetY = dsakey.getY();
    initialize( dsakey.getParams() );
  }

  protected void engineSetParameter(String param, Object val)
      throws InvalidParameterException
  {
    throw new InvalidParameterException("this method is depecated.");

  }

  protected void engineSetParameter(AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException
  {
    // Only specs that also implement DSAParams, such as DSAParameterSpec, are accepted. Only p, q
    // and g change; the stored x or y stays.
    if(!(params instanceof DSAParams))
    {
      throw new InvalidAlgorithmParameterException();
    }
    setParams((DSAParams)params);
  }

  protected Object engineGetParameter(String param)
    throws InvalidParameterException
  {
    throw new InvalidParameterException("this method is depecated.");
  }

  public Object clone() throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }

  protected byte[] engineSign() throws java.security.SignatureException
  {
    try {

    // For example, with p=23, q=11, g=4, x=2, h=5 and k=3: r = 4^3 mod 23 = 18, and 18 mod 11 = 7.
    // The inverse of k mod 11 is 4, so s = 4·(5+2·7) mod 11 = 76 mod 11 = 10.
    BigInteger h= generateH();
    BigInteger k = generateK(presetQ);
    BigInteger r = generateR(presetG,k,presetP,presetQ);
    BigInteger s = generateS(k,h,presetX,r,presetQ);

    DSASignedData sig = new DSASignedData(r,s);
    return sig.getEncoded();
  } catch (Exception e) {
    throw new java.security.SignatureException(e.toString());
  }
  }

  protected int engineSign(byte[] outbuf, int offset, int len)
    throws java.security.SignatureException
  {
    BigInteger h= generateH();
    BigInteger k = generateK(presetQ);
    BigInteger r = generateR(presetG,k,presetP,presetQ);
    BigInteger s = generateS(k,h,presetX,r,presetQ);

    // The raw sizes of r and s give a first bound on the space needed. The DER pair, which adds
    // headers, is then checked against len.
    byte[] rbuf = r.toByteArray();
    byte[] sbuf = s.toByteArray();

    if(rbuf.length + sbuf.length > outbuf.length - offset)
    {
      throw new java.security.SignatureException("buffer length is too short");
    }

    if(outbuf == null)
    {
      throw new java.security.SignatureException("buffer is null");
    }

    try
    {
      DSASignedData sig = new DSASignedData(r, s);
      byte[] sigval = sig.getEncoded();
      if(sigval.length > len)
      {
        throw new java.security.SignatureException("buffer length is too short");
      }

      System.arraycopy(sigval, 0, outbuf, offset, sigval.length);
      return sigval.length;
    }
    catch(Exception e)
    {
      throw new java.security.SignatureException("error encoding signature");
    }
  }

  protected void engineUpdate(byte data)
    throws java.security.SignatureException
  {
    throw new  java.security.SignatureException("not supported");
  }

  protected void engineUpdate(byte[] data, int offset, int length)
    throws java.security.SignatureException
  {
    // Each call replaces data rather than adding to it, so only the last chunk is signed or
    // verified.
    this.data = new byte[length];
    System.arraycopy(data, offset, this.data, 0, length);
  }

  protected boolean engineVerify(byte[] input)
    throws java.security.SignatureException
  {
    BigInteger r, s;
    DSASignedData sig;
    try
    {
      sig = new DSASignedData(input);
      r = sig.getR();
      s = sig.getS();
    }
    catch(Exception e)
    {
      throw new java.security.SignatureException("invalid encoding for signature");
    }

    // An r or s outside 1..q-1, or one that is missing, fails verification without an exception,
    // before modInverse could meet a zero s.
    if(!isInRange(r, presetQ) || !isInRange(s, presetQ))
    {
      return false;
    }

    BigInteger h= generateH();
    BigInteger w = generateW(s,presetQ);
    BigInteger u1 = generateU(h,w,presetQ);
    BigInteger u2 = generateU(r,w,presetQ);
    // With the numbers from engineSign and y = 4^2 mod 23 = 16: w = 10, u1 = 50 mod 11 = 6 and u2
    // = 70 mod 11 = 4. Then v = 4^6·16^4 mod 23 = 2·9 = 18, and 18 mod 11 = 7, which equals r.
    BigInteger v = generateV(presetG,u1,presetY,u2,presetP,presetQ);

    return isEqual(r,v);

  }

  private boolean isEqual(BigInteger r, BigInteger v)
  {
     return v.compareTo(r) == 0;
  }

  private boolean isInRange(BigInteger value, BigInteger q)
  {
    return value != null && value.signum() > 0 && value.compareTo(q) < 0;
  }

  private BigInteger generateK(BigInteger q)
  {
    BigInteger k;
    // As many random bytes as q has give an unsigned k, which is redrawn until 0 < k < q.
    byte[] buf = new byte[(q.bitLength() + 7) / 8];

    SecureRandom rand = getSigningRandom();

    do
    {
      rand.nextBytes(buf);
      k = new BigInteger(1,buf);

    } while(k.compareTo(q) != -1 || k.compareTo(BigInteger.ZERO) == 0);
    return k;
  }

  private BigInteger generateW(BigInteger s, BigInteger q)
  {
    return s.modInverse(q);
  }

  private BigInteger generateU(BigInteger value, BigInteger w, BigInteger q)
  {
    return value.multiply(w).mod(q);
  }

  private BigInteger generateV(BigInteger g, BigInteger u1, BigInteger y, BigInteger u2, BigInteger p, BigInteger q)
  {
    BigInteger m1 = g.modPow(u1,p);
    BigInteger m2 = y.modPow(u2,p);
    BigInteger m3 = m1.multiply(m2);
    BigInteger m = m3.mod(p);
    // Reducing mod p before mod q matches how r was formed in generateR.
    return m.mod(q);
  }

  private BigInteger generateR(BigInteger g, BigInteger k, BigInteger p, BigInteger q)
  {
    BigInteger m = g.modPow(k,p);
    return m.mod(q);
  }

  private BigInteger generateS(BigInteger k, BigInteger h, BigInteger x, BigInteger r, BigInteger q)
  {
    BigInteger m1 = x.multiply(r);
    BigInteger m2 = h.add(m1);
    BigInteger m3 = k.modInverse(q);
    BigInteger m = m3.multiply(m2);
    return m.mod(q);
  }

  private BigInteger generateH()
  {
    // The signum of 1 keeps h non-negative whatever the top bit. If no update ran, data is null
    // and the constructor throws; engineSign() wraps that as a SignatureException.
    return new BigInteger(1,data);
  }

  //RANDOMNESS

 private SecureRandom getSigningRandom()
 {
     if(signingRandom == null)
     {
       // Once chosen, the source stays for this object's later signatures.
       if(appRandom != null)
         signingRandom = appRandom;
       else
         signingRandom = new SecureRandom();
     }
     return signingRandom;
 }

  private void reset()
  {
    data=null;
  }

  private void initialize(DSAParams params)
  {
    data=null;
    setParams(params);
  }

  private void setParams(DSAParams params)
  {
    presetP = params.getP();
    presetQ = params.getQ();
    presetG = params.getG();
  }
}
