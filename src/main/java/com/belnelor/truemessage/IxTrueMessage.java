/*
 * Builds an encrypted message and the key material needed to read it, in one of two modes. genKey
 * derives a 32-byte key by hashing random bytes, with the server salt mixed in under
 * OPMODE_INCA_E2E, and hands it to the CryptoBuffer. insertKey then encrypts strings into the
 * buffer, and build hex-encodes the blocks. buildKey returns the key in hex in standalone mode;
 * under OPMODE_INCA_E2E it returns the random bytes, RSA-encrypted with the server key and
 * hex-encoded.
 */
package com.belnelor.truemessage;

import com.belnelor.ixSmart.cryptolite.digest.SHA256Digest;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;
import com.belnelor.ixSmart.util.HexUtils;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

public class IxTrueMessage {
  public static final int OPMODE_STANDALONE = 0;
  public static final int OPMODE_INCA_E2E = 1;
  private final int opmode;
  private CryptoBuffer buffer;
  private byte[] data;
  private INCAServerKey serverKey;

  public IxTrueMessage( int opmode ) {
    this.opmode = opmode;

    buffer = new CryptoBuffer();
  }

  public IxTrueMessage( int opmode, String pubkey ) throws InvalidServerKeyException, CryptoOperationException {
    this(opmode);

    // Only this constructor sets serverKey; in OPMODE_INCA_E2E without it, genKey returns false
    // and insertKey appends nothing because no key is set.
    serverKey = new INCAServerKey(pubkey);
  }

  private String encryptedData() {
    String ret = null;
    try {
      byte[] enc = serverKey.encrypt(data);
      ret = HexUtils.toHexString(enc);
    } catch (CertificateException e) {
    } catch (CryptoNotInitialize e) {
    } catch (InvalidPublicKey e) {
    } catch (CryptoException e) {
    }

    // Null when RSA encryption fails with any of the caught exceptions.
    return ret;
  }

  public static void validateServerKey(String pubkey) throws InvalidServerKeyException, CryptoOperationException {
    new INCAServerKey(pubkey);
  }

  public String build() {
    return HexUtils.toHexString(buffer.toByteArray());
  }

  public String buildKey() {
    if( this.opmode == OPMODE_INCA_E2E ) {
      return encryptedData();
    }
    return HexUtils.toHexString(buffer.getKey());
  }

  public void delete() {
    buffer.removeLast();
  }

  public boolean genKey() {
    byte[] hashBin = new byte[32];

    // generate random number
    SecureRandom random = new SecureRandom();
    random.nextBytes( hashBin );
    byte[] rand = hashBin;

    // for INCA e2e
    if( this.opmode == OPMODE_INCA_E2E ) {
      if( serverKey == null ) {
        return false;
      }
      byte[] access_salt = serverKey.getSalt();

      // Holds 64 bytes: the 32-byte server salt followed by the 32 random bytes. After the first
      // SHA-256 round the input is 32 bytes.
      byte[] hashInput = new byte[64];
      System.arraycopy(access_salt, 0, hashInput, 0, access_salt.length);
      System.arraycopy(rand, 0, hashInput, access_salt.length, 32);

      for( int i=0; i<256; i++) {
        hashInput = SHA256Digest.encode(hashInput);
      }
      hashBin = hashInput;
      // The raw random bytes are kept so buildKey can send them, RSA-encrypted, instead of the
      // derived key.
      data = rand;
    }
    else {
      for( int i=0; i<256; i++) {
        hashBin = SHA256Digest.encode(hashBin);
      }
    }

    try {
      buffer.setKey( hashBin );
      return true;
    } catch (InvalidKeyException e) {
      return false;
    }
  }

  public CryptoBuffer getDataBuffer() {
    return buffer;
  }

  public int getOpmode() {
    return opmode;
  }

  public void insertKey( String str ) {
    buffer.appendEncrypted( str );
  }

  public void reset() {
    // Drops all blocks but keeps the key, so a new message can reuse it.
    buffer.clear();
  }

}
