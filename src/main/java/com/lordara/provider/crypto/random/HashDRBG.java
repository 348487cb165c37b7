/*
 * Implements a hash-based deterministic random bit generator over one of five SHA digests.
 * initHashDRBG must run first: it picks the digest and fixes seedLen, outLen and the length limits
 * that every later step reads. An instantiate method then passes entropy, nonce and optional extra
 * bytes through the inner HashDf derivation to set the state values V and C, with reseedCounter at
 * 1. Each generate call may fold additional input into V, lets hashGen hash successive increments
 * of V into output blocks, then advances V by a hash of V, by C and by the counter. A reseed
 * rebuilds V and C from new entropy when the counter passes its limit or prediction resistance is
 * requested.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SecureRandomSpi;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTest;
import com.lordara.provider.crypto.entropy.Entropy;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * V, C, reseedCounter and rbg_block are shared mutable state; nextBytes, the String constructor
 * and the byte-count generate path lock on this object while they use it.
 */
public class HashDRBG extends SecureRandomSpi implements Zeroizable
{
	private static final long serialVersionUID = -2030696988394229401L;
	
	/**
	 * A variable to confirm drbg algorithm
	 */
	private String hashDrbgAlg;
	
	/**
	 * A message digest instance to hash
	 */
	private transient MessageDigest md;
	
	/**
	 * hash algorithm type : SHA1, SHA224, SHA256, SHA384, SHA512
	 */
	private String hashAlgorithm; 
	
	/**
	 * algorithm State Value V
	 */
	private transient ByteBuffer V;
	
	/**
	 * algorithm State Value C
	 */
	private transient ByteBuffer C; 
	
	/**
	 * conditioning instance to Hash_df 
	 */
	private transient HashDf hdf;

	private static final int CHAR_SIZE_BYTE = 16 / 8;

    private static final int INT_SIZE_BYTES = 32 / 8;

    private static final int LONG_SIZE_BYTES = 64 / 8;

    private static final int SHORT_SIZE_BYTE = 16 / 8;

    private static final int FLOAT_SIZE_BYTES = 32 / 8;

    private static final int DOUBLE_SIZE_BYTES = 64 / 8;

    private static final int BITS_PER_BYTE = 8;
    
    private static final int ONE_BYTE = 1;

	/**
	 * 1<<29 = 536870912; initHashDRBG copies it into the entropy, nonce, personalization and
	 * additional-input length limits.
	 */
	private int drbgMaxLength = 1<<29; 

	/**
	 * Variable parameters(security strength, seedlen) is variable by 
	 * underlying hash algorithm
	 */
	private int securityStrength = 0;
	/**
	 * Length in bytes of V, C and every Hash_df output; all arithmetic on V is modulo
	 * 2^(seedLen*8), e.g. 2^440 for seedLen 55.
	 */
	private int seedLen = 0;
	/**
	 * Digest output length in bytes; it is the hashGen block size, the entropy input length and
	 * the size of the continuous-test block.
	 */
	private int outLen = 0;
	private int minEntropyLen = 0;
	/**
	 * These limits are checked by instantiate and reseed, which return an error string instead of
	 * throwing when one is exceeded.
	 */
	private int maxEntropyLen = 0;
	private int minNonceLen = 0;
	private int maxNonceLen = 0;
	private int maxPersonalStringLen = 0;
	private int maxAdditionalInputLen = 0;
	/**
	 * Max numbers of requested random bytes
	 */
	private int maxRequestnumberOfBytes = 1<<19;
	/**
	 * The byte-count generate path reseeds once reseedCounter exceeds this value; the
	 * caller-entropy generate path uses outLen as its limit instead.
	 */
	private int maxReseedInterval = 100000000;

	/**
	 * Set at instantiation; when false, a generate call that requests prediction resistance (value
	 * 1) returns null.
	 */
	private boolean predictionResistanceFlag = false;
	/**
	 * Request value that nextBytes passes on; only 1 forces a reseed.
	 */
	private int predictionResistanceRequest = 0;
	/**
	 * Restarts at 1 on instantiate or reseed, grows by one per generate call, and its value is
	 * added into V at each update.
	 */
	private int reseedCounter = 0;
	/**
	 * Number of entropy bytes requested on reseed, set equal to outLen at instantiation.
	 */
	private int entropyOutputLen = 0;
	/**
	 * Passed as the mode argument on every entropy collection.
	 */
	private int collectionEntropyMode = 0;
	private Entropy ent = new Entropy();
	/**
	 * Set once the String constructor has instantiated the generator.
	 */
	private boolean entInitFlag = false;
	
	/**
	 * Last output block hashGen produced, kept across calls so the continuous test compares each
	 * new block with the one before it even across requests; all zero means no block has been made
	 * yet.
	 */
	private byte[] rbg_block = null;
	private int index = 0;
	
	
	// constructor
	// for HashDrbgSHA1, HashDrbgSHA224, HashDrbgSHA256, HashDrbgSHA384, HashDrbgSHA512
	public HashDRBG() {
		
	}
	
	/**
	 * Takes a digest name without the prefix, e.g. "SHA256" or "SHA-256", which becomes
	 * "HASHDRBGSHA256". On a new object hashDrbgAlg is null, so the branch always runs.
	 */
	public HashDRBG(String alg)
	{
		synchronized (this) {
		
			if(!("HASHDRBG"+alg).equals(hashDrbgAlg) || !entInitFlag)
			{
				this.hashDrbgAlg = "HASHDRBG" + alg;
				// Must precede instantiation, which reads md, seedLen and outLen.
				initHashDRBG(hashDrbgAlg);
				this.predictionResistanceRequest = 0;
				
				int entropyMode = 0;
				// Proven mode selects entropy mode 2, otherwise 0; the value is stored as
				// collectionEntropyMode and passed on to every collection.
				if(LordaraProvider.isProvenMode()){
					entropyMode = 2;
				}
				else{
					entropyMode = 0;
				}					
				// Prediction resistance is off and no extra seed bytes are given, so later reseeds
				// come only from the counter limit.
				this.instantiateHashDRBG(false, this.securityStrength, null, this.outLen, entropyMode);
				entInitFlag = true;
			}
		}
	}
	
	/**
	 * Both generate calls request prediction resistance with the flag on, so each reseeds from new
	 * entropy; the first output is discarded and only the second is copied, so random must hold at
	 * least numBytes bytes.
	 */
	public HashDRBG(String hash,int numBytes,int entropyMode, byte[] random )
	{
		initHashDRBG(hash);
		instantiateHashDRBG(true, this.securityStrength, null, this.outLen, entropyMode);
		generateHashDRBG(numBytes, this.securityStrength, 1, null);
		System.arraycopy(generateHashDRBG(numBytes, this.securityStrength, 1, null), 0, random, 0, numBytes);
	}
	
	/**
	 * num is passed as the prediction resistance request; with num 1 and predictionResistanceFlag
	 * false, generateHashDRBG returns null and System.arraycopy throws NullPointerException.
	 */
	public HashDRBG(String hash,boolean predictionResistanceFlag, int numBytes,int entropyMode, int num, byte[] random)
	{
		initHashDRBG(hash);
		instantiateHashDRBG(predictionResistanceFlag, this.securityStrength, null, this.outLen, entropyMode);
		System.arraycopy(generateHashDRBG(numBytes, this.securityStrength, num, null), 0, random, 0, numBytes);
	}


	
	public void nextBytes(byte[] bytes) throws Exception
	{
		// In the PROVEN self-test state the SHA1 variant refuses to produce output.
		if(SelfTest.getState()==SelfTest.PROVEN)
		{
			if(hashAlgorithm.equals("SHA1")){
				throw new KSXRuntimeException("do not supported hashDRBG SHA1");		
			}
		}
		nextBytes(bytes, 0, bytes.length);
	}

	public void nextBytes(byte[] bytes, int offset, int length) throws Exception
	{
		synchronized(this)
    	{
			int numBytes = length;
			// Each call draws two full outputs and so advances the state twice. A request above
			// 524288 bytes makes both calls return null, and Arrays.equals(null, null) is true, so
			// it also ends in the exception below.
			byte[] rndByte1 = generateHashDRBG(numBytes, securityStrength, this.predictionResistanceRequest, null);
			byte[] rndByte2 = generateHashDRBG(numBytes, securityStrength, this.predictionResistanceRequest, null);
			
			if(Arrays.equals(rndByte1, rndByte2))
			{
				throw new KSXRuntimeException("Random value is equal with previous random");
			}
			// Only the first output reaches the caller; the second serves only as the comparison.
			System.arraycopy(rndByte1, 0, bytes, offset, length);
    	}
	}
	
	@Override
	protected byte[] _engineGenerateSeed(int numBytes)
	{
		// Any exception from nextBytes, runtime ones included, becomes a null result instead of
		// propagating.
		byte[] pRandomValue= new byte[numBytes];
		try
		{
			this.nextBytes(pRandomValue);
		}
		catch(Exception e)
		{
			pRandomValue = null;
		}
		return pRandomValue;
	}
	
	@Override
	protected void _engineNextBytes(byte[] pRandomValue)
	{
		try
		{
			this.nextBytes(pRandomValue);
		}
		catch(RuntimeException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// Checked exceptions are rewrapped because this hook declares none; runtime exceptions
			// pass through unchanged.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	@Override
	protected void _engineSetSeed(byte[] pSeedValue)
	{
	}
	
	// set parameters for HashDRBGSHA1,SHA224,SHA256,SHA384,SHA512
	protected final void initHashDRBG(String alg)
	{
		try
		{
			// Each name is accepted with or without a hyphen. A name that matches no branch leaves
			// md and the lengths unchanged, and the empty catch swallows any exception, so the
			// failure only shows up on later use.
			if( alg.equals("HASHDRBGSHA1") || alg.equals("HASHDRBGSHA-1") ) 
			{
				this.securityStrength = 10;
				this.seedLen = 440/8;
				this.outLen = 160/8;
				this.hashAlgorithm = "SHA1";
				md = new SHA1();
			}	
			else if( alg.equals("HASHDRBGSHA224") || alg.equals("HASHDRBGSHA-224") ) 
			{
				this.securityStrength = 14;
				this.seedLen = 440/8;
				this.outLen = 224/8;
				this.hashAlgorithm = "SHA224";
				md = new SHA224();
			}	
			else if( alg.equals("HASHDRBGSHA256") || alg.equals("HASHDRBGSHA-256") ) 
			{
				// Lengths are in bytes: SHA256 gives seedLen 55 and outLen 32.
				this.securityStrength = 16;
				this.seedLen = 440/8;
				this.outLen = 256/8;
				this.hashAlgorithm = "SHA256";
				md = new SHA256();
			}	
			else if( alg.equals("HASHDRBGSHA384") || alg.equals("HASHDRBGSHA-384") )	
			{
				this.securityStrength = 24;
				this.seedLen = 888/8;
				this.outLen = 384/8;
				this.hashAlgorithm = "SHA384";
				md = new SHA384();
			}
			else if( alg.equals("HASHDRBGSHA512") || alg.equals("HASHDRBGSHA-512") )	
			{
				this.securityStrength = 32;
				this.seedLen = 888/8;
				this.outLen = 512/8;
				this.hashAlgorithm = "SHA512";
				md = new SHA512();
			}
			
			// minNonceLen is half of minEntropyLen, e.g. 8 for SHA256; every maximum takes
			// drbgMaxLength.
			this.minEntropyLen = this.securityStrength;
			this.maxEntropyLen = this.drbgMaxLength;
			this.minNonceLen = this.minEntropyLen/2;
			this.maxNonceLen = this.drbgMaxLength;
			this.maxPersonalStringLen = this.drbgMaxLength;
			this.maxAdditionalInputLen = this.drbgMaxLength;

		}
		catch(Exception e)
		{
			
		}
	}

	
	public final void unInstantiateHashDRBG()
	{
		// After this, V and C are zero-length buffers and the counter is 0 until an instantiate
		// runs again.
		this.zeroize();
		this.V = ByteBuffer.allocate(0);
		this.C = ByteBuffer.allocate(0);
		this.reseedCounter = 0;
	}

	
	private ByteBuffer getEntropyAndCondition(int length, int mode, int securityStrength, int type, String sha,int entropyMode) throws Exception
	{
		// At both call sites the type argument receives maxEntropyLen; the shared Entropy instance
		// is zeroized right after each collection.
		ByteBuffer ret = ent.entropyCollectionOfOS(length,mode, securityStrength, type, sha,entropyMode);
		ent.zeroize();
		return ret;
	}
	

	protected final String instantiateHashDRBG(boolean predictionResistanceFlag, int securityStrength, ByteBuffer requestedSecurityStrength, int outLen, int entropyMode)
	{
		try
		{
			this.predictionResistanceFlag = predictionResistanceFlag;
			// The entropy length follows the outLen field; the outLen parameter only sizes
			// tempBuffer.
			this.entropyOutputLen = this.outLen;
			this.collectionEntropyMode = entropyMode;
			hdf = new HashDf();
			
			// tempBuffer holds outLen + outLen/2 bytes, e.g. 48 for SHA256: the first 32 become
			// entropyInput and the next 16 the nonce. If the collected bytes do not fit, put
			// throws and instantiation fails with KSXRuntimeException.
			int nonceLen = outLen + (outLen/2);
			ByteBuffer tempBuffer = ByteBuffer.allocate(nonceLen); //nonce & entropyInput;
			
			// Instantiation passes 1 as the final argument where reseed passes 0; the configured
			// entropy mode goes in as the mode argument.
			tempBuffer.put(getEntropyAndCondition(this.entropyOutputLen,this.collectionEntropyMode,this.securityStrength, this.maxEntropyLen, this.hashAlgorithm,1)); // GET ENTROPY
			tempBuffer.rewind();
			
			byte[] entropyInput = new byte[this.entropyOutputLen];
			tempBuffer.get(entropyInput, 0, entropyInput.length);
			
			byte[] nonce = new byte[this.entropyOutputLen/2];
			tempBuffer.get(nonce, 0, nonce.length);
			
			int requestedSecurityStrengthLen = 0;
			// requestedSecurityStrength, when present, is appended to the seed after the nonce; if
			// it is over maxPersonalStringLen, the method returns an error string and V and C stay
			// as they were.
			if(requestedSecurityStrength == null){
				requestedSecurityStrengthLen = 0;
			}
			else
			{
				requestedSecurityStrength.rewind();
				requestedSecurityStrengthLen = requestedSecurityStrength.remaining();
				if(requestedSecurityStrengthLen > this.maxPersonalStringLen){
					return "personalization String too long";
				}
			}
			
			// entropy_input , nonce, requested_
			ByteBuffer in = ByteBuffer.allocate(entropyInput.length+nonce.length+requestedSecurityStrengthLen);
			
			if(requestedSecurityStrengthLen == 0){
				in.put(entropyInput);
				in.put(nonce);
			}
			else{
				in.put(entropyInput);
				in.put(nonce);
				in.put(requestedSecurityStrength);				
			}
			
			in.rewind();
			
			// The seed is entropyInput || nonce || extra bytes, e.g. 48 bytes for SHA256 with no
			// extra bytes.
			instantiateReseedVCEngine(in);

			tempBuffer = ByteBuffer.allocate(entropyInput.length+nonce.length+requestedSecurityStrengthLen);
			tempBuffer.clear();
			// The entropy input is overwritten with zeros once V and C are derived.
			for(int i=0;i<entropyInput.length;i++)
				entropyInput[i] = 0;
		}
		catch(Exception e){
			// Any failure, buffer overflow included, is rethrown as KSXRuntimeException; hdf is
			// reset in either case.
			throw new KSXRuntimeException("Hash_DRBG instantiation failed: " + e, e);
		}finally{
			hdf.reset();
		}
		return "Success";	
	}
	
	
	/**
	 * Uses caller-supplied entropy and nonce instead of collecting them. entropyInputLen and
	 * nonceLen size the seed buffer: a larger length leaves trailing zero bytes in the seed, and a
	 * smaller one makes put throw BufferOverflowException, which propagates.
	 */
	protected final String instantiateHashDRBG(boolean predictionResistanceFlag, int entropyInputLen, ByteBuffer entropyInput, int nonceLen, ByteBuffer nonce, int requestedSecurityStrengthLen, ByteBuffer requestedSecurityStrength) 
	{
		try
		{
			hdf = new HashDf();
			this.predictionResistanceFlag = predictionResistanceFlag;
			
			// The extra bytes are read only when their stated length is non-zero, and their actual
			// remaining count then replaces that length.
			if(requestedSecurityStrengthLen != 0)
			{
				requestedSecurityStrength.rewind();
				requestedSecurityStrengthLen = requestedSecurityStrength.remaining();
				if(requestedSecurityStrengthLen > this.maxPersonalStringLen)
					return "personalization String too long";
			}
			// entropy_input, nonce, requested_
			ByteBuffer in = ByteBuffer.allocate(entropyInputLen+nonceLen+requestedSecurityStrengthLen);
			
			entropyInput.rewind();
			nonce.rewind();
			
			if(requestedSecurityStrengthLen == 0)
			{
				in.put(entropyInput);
				in.put(nonce);
			}
			else{
				in.put(entropyInput);
				in.put(nonce);
				in.put(requestedSecurityStrength);				
			}
			in.rewind();
			
			instantiateReseedVCEngine(in);
			in.clear();
		}
		finally
		{
			hdf.reset();
		}

		return "Success"; 
	}

	/**
	 * Sets V = Hash_df(seed) and C = Hash_df(0x00 || V), each seedLen bytes, and restarts the
	 * counter at 1. Reseeds reuse this with seed 0x01 || V || entropy || additional input.
	 */
	protected void instantiateReseedVCEngine(ByteBuffer bbseed) 
	{
		hdf.reset();
		ByteBuffer in_temp1 =null;
		V = ByteBuffer.allocate(this.seedLen);
		in_temp1 = ByteBuffer.allocate(this.seedLen+1);
		V.put(hdf.generate(bbseed));
		V.rewind();
		hdf.reset();
		
		// V was rewound, so put copies all seedLen bytes; in_temp1 ends positioned at its end,
		// which does no harm because Hash_df rewinds its input.
		in_temp1.put((byte)0).put(V);
		C = ByteBuffer.allocate(this.seedLen);
		C.put(hdf.generate(in_temp1));
		reseedCounter = 1;
	}
	
	// reseed(V,C)->hash_df
	protected final String reseedHashDRBG(ByteBuffer additionalInput) 
	{
		try
		{
			// The seed is 0x01 || V || new entropy || additional input, e.g. 1 + 55 + 32 bytes for
			// SHA256 with no additional input. Overlong additional input returns an error string
			// with the state untouched, and collection failures are rethrown as
			// KSXRuntimeException.
			int additionalInputLen = 0;
			if(null != additionalInput)
			{
				additionalInput.rewind();
				additionalInputLen = additionalInput.remaining();
				if(additionalInput.remaining() > this.maxAdditionalInputLen)
				{
					return "The additional_input too long.";
				}
				
			}
			ByteBuffer entropy_input = ByteBuffer.allocate(this.entropyOutputLen);
			entropy_input.put(getEntropyAndCondition(this.entropyOutputLen,this.collectionEntropyMode,this.securityStrength, this.maxEntropyLen,this.hashAlgorithm,0));
			entropy_input.rewind();
			ByteBuffer bbseed = ByteBuffer.allocate(this.seedLen+1+entropy_input.remaining() + additionalInputLen);
			
			if(additionalInputLen == 0)
			{
				// V.array() is the whole seedLen-byte backing array, whatever V's position is.
				bbseed.put((byte)0x01).put(this.V.array()).put(entropy_input);
			}
			else
			{
				bbseed.put((byte)0x01).put(this.V.array()).put(entropy_input).put(additionalInput);
			}
			
			instantiateReseedVCEngine(bbseed);
			this.reseedCounter = 1; 
		}
		catch(Exception e)
		{
			throw new KSXRuntimeException("Hash_DRBG reseed failed: " + e, e);
		}
		
		return "Success";
	}
	
	/**
	 * Lengths come from the buffers' remaining bytes after rewinding, and each is checked against
	 * its limit before the state changes.
	 */
	protected final String reseedHashDRBG(ByteBuffer entropyInput, ByteBuffer additionalInput) 
	{
		int entropyInputLen = 0;
		int additionalInputLen = 0;
		if(entropyInput != null)
		{
			entropyInput.rewind();
			entropyInputLen = entropyInput.remaining();
			if(entropyInputLen > this.maxEntropyLen){
				return "The entropy_input too long.";
			}
		}
		if(additionalInput != null)
		{
			additionalInput.rewind();
			additionalInputLen = additionalInput.remaining();
			if(additionalInputLen > this.maxAdditionalInputLen){
				return "The additional_input too long.";
			}
		}
		
		ByteBuffer bbseed = ByteBuffer.allocate(this.seedLen+1+entropyInputLen+additionalInputLen);
		if(entropyInputLen == 0 && additionalInputLen != 0)
		{
			bbseed.put((byte)0x01).put(this.V.array()).put(additionalInput);
		}
		if(entropyInputLen != 0 && additionalInputLen == 0)
		{
			bbseed.put((byte)0x01).put(this.V.array()).put(entropyInput);
		}
		if(entropyInputLen != 0 && additionalInputLen != 0)
		{
			bbseed.put((byte)0x01).put(this.V.array()).put(entropyInput).put(additionalInput);
		}

		instantiateReseedVCEngine(bbseed);
		this.reseedCounter = 1;
		return "Success";
	}
	

	protected byte[] generateHashDRBG(int requestedNumberOfBits, int requestedSecurityStrength, int predictionResistanceRequest, ByteBuffer additionalInput)
	{
		synchronized(this)
		{
			byte[] returnedBits = null;
			// The first argument counts bytes, since it sizes the returned array. A request over
			// 524288 bytes, a strength above securityStrength, or a prediction-resistance request
			// the instance was not set up for each prints a message and returns null instead of
			// throwing.
			if(requestedNumberOfBits <= this.maxRequestnumberOfBytes)
			{
				returnedBits = new byte[requestedNumberOfBits];
				if(requestedSecurityStrength <= this.securityStrength)
				{
					if(predictionResistanceRequest!= 1 || predictionResistanceFlag==true)
					{
						try//reseed required check
						{
							if(this.reseedCounter > this.maxReseedInterval || predictionResistanceRequest == 1)
							{
								reseedHashDRBG(additionalInput);
								// The reseed has already consumed the additional input, so it is
								// cleared to keep it from being folded into V a second time.
								additionalInput = null;
							}
							
							// 2^440 for the three shorter digests, 2^888 for SHA384 and SHA512.
							BigInteger modular = BigInteger.valueOf(2).pow(this.seedLen*8);
							BigInteger vBigInteger;
							
							if(additionalInput != null)
							{
								additionalInput.rewind();
								int additionalInputLen = additionalInput.remaining();
								if(additionalInputLen > this.maxAdditionalInputLen)
								{
									System.out.println("[GenerateDRBG] Additional InputLen is too long Size.");
								}
								ByteBuffer mid_temp1 = ByteBuffer.allocate(1+this.seedLen+additionalInputLen);
								// With additional input, w = H(0x02 || V || input) and V = (V + w)
								// mod 2^(seedLen*8).
								mid_temp1.put((byte)0x02).put(this.V.array()).put(additionalInput);
								byte[] mid_temp2 = md.digest(mid_temp1.array());
								
								vBigInteger = new BigInteger(1, this.V.array());
								
								// V=(V+temp2)mod 2^seedlen 
								BigInteger v_temp1 = vBigInteger.add(new BigInteger(1,mid_temp2));
								v_temp1 = v_temp1.remainder(modular); 
								
								this.V = ByteBuffer.allocate(this.seedLen);
								V.rewind();
								
								// toByteArray gives minimal two's complement: a value with its top
								// bit set at full width gains a leading 0x00, making seedLen+1
								// bytes that offset 1 skips. Shorter results are left-padded, e.g.
								// 53 bytes for seedLen 55 get two zero bytes first. Because the
								// value is below the modulus, more than seedLen+1 bytes never
								// occur.
								int tobyte_len = v_temp1.toByteArray().length;
								
								if(tobyte_len > this.seedLen)
								{
									this.V.put(v_temp1.toByteArray(),1,this.seedLen);
								}
								else if(tobyte_len ==this.seedLen){
									this.V.put(v_temp1.toByteArray(),0,this.seedLen);
								}
								else if(tobyte_len < this.seedLen)
								{
									int zero_append = this.seedLen-tobyte_len;
									for(int mm=0;mm<zero_append;mm++)
										this.V.put((byte)0x00);
									this.V.put(v_temp1.toByteArray(),0,this.seedLen-zero_append);
								}
							}
						
							// hash_gen(V)
							returnedBits = hashGen(requestedNumberOfBits, this.V, modular);

							ByteBuffer mid_temp3 = ByteBuffer.allocate(1+this.seedLen);				
							V.rewind();
							mid_temp3.put((byte)0x03).put(this.V);
							byte[] mid_temp4 = md.digest(mid_temp3.array());

							// V=(V+H+C+Reseed_Counter) mod 2^seedlen
							V.rewind();
							C.rewind();
							BigInteger v_temp1 = new BigInteger(1,V.array()); //V
							BigInteger hw_temp1 = new BigInteger(1,mid_temp4); //H
							BigInteger c_temp1 = new BigInteger(1,C.array()); //C

							// V = (V + H(0x03 || V) + C + reseedCounter) mod 2^(seedLen*8), using
							// the counter's value before the increment.
							BigInteger r_temp1 =v_temp1.add(hw_temp1).add(c_temp1).add(BigInteger.valueOf(this.reseedCounter));
							r_temp1 = r_temp1.remainder(modular); 
							
							this.V = ByteBuffer.allocate(this.seedLen);
							V.rewind();
							
							int tobyte_len = r_temp1.toByteArray().length;
							if(tobyte_len > this.seedLen)
							{
								this.V.put(r_temp1.toByteArray(),1,this.seedLen);
							}
							else if(tobyte_len ==this.seedLen){
								this.V.put(r_temp1.toByteArray(),0,this.seedLen);
							}
							else if(tobyte_len < this.seedLen)
							{
								int zero_append = this.seedLen-tobyte_len;
								for(int mm=0;mm<zero_append;mm++)
									this.V.put((byte)0x00);
								this.V.put(r_temp1.toByteArray(),0,this.seedLen-zero_append);
							}
							reseedCounter++;
						}
						catch(Exception e){
							throw new KSXRuntimeException("Hash_DRBG generation failed: " + e, e);
						}
					}
					else
					{
						System.out.println("Prediction Resistance capability not instantiated");
						returnedBits = null; 
					}
				}
				else
				{
					System.out.println("Invalid requested security strength");
					returnedBits = null;
				}
			}
			else
			{
				System.out.println("Too many bytes requested(>= 2^19bits).");
				returnedBits = null; 
			}
			return returnedBits;
		}
	}
	
	/**
	 * Always returns exactly outLen bytes and reseeds with the caller's entropy when reseedCounter
	 * exceeds outLen or prediction resistance was instantiated; e.g. with SHA256 the 33rd call
	 * after instantiation reseeds. This path takes no lock and checks neither length nor strength.
	 */
	protected byte[] generateHashDRBG(ByteBuffer entropyInput, ByteBuffer additionalInput)
	{
		byte[] returnedBits = null;
		int requestedNumberOfBits = this.outLen;
		returnedBits = new byte[requestedNumberOfBits];
		
		if(this.reseedCounter > this.outLen|| predictionResistanceFlag==true)
		{
			this.reseedHashDRBG(entropyInput, additionalInput);
			additionalInput = null;
		}
		this.V.rewind();
		this.C.rewind();
		BigInteger modular = BigInteger.valueOf(2).pow(this.seedLen*8);
		BigInteger vBigInteger;

		if(additionalInput != null)
		{
			additionalInput.rewind();
			int additionalInputLen = additionalInput.remaining();
			if(additionalInputLen > this.maxAdditionalInputLen)
			{
				System.out.println("[GenerateDRBG] Additional InputLen is too long Size.");
			}
			ByteBuffer mid_temp1 = ByteBuffer.allocate(1+this.seedLen+additionalInputLen);

			// V was rewound above, so put copies all seedLen bytes.
			mid_temp1.put((byte)0x02).put(this.V).put(additionalInput);
			mid_temp1.rewind();
			byte[] mid_temp2 = md.digest(mid_temp1.array());
			vBigInteger = new BigInteger(1, this.V.array());

			BigInteger v_temp1 = vBigInteger.add(new BigInteger(1, mid_temp2));
			v_temp1 = v_temp1.remainder(modular); 
			this.V = ByteBuffer.allocate(this.seedLen);
			this.V.rewind();			
			int tobyte_len = v_temp1.toByteArray().length;
			if(tobyte_len > this.seedLen)
			{
				V.put(v_temp1.toByteArray(),1,this.seedLen);
			}
			else if(tobyte_len ==this.seedLen){
				V.put(v_temp1.toByteArray(),0,this.seedLen);
			}
			else if(tobyte_len < this.seedLen)
			{
				int zero_append = this.seedLen-tobyte_len;
				for(int mm=0;mm<zero_append;mm++)
					V.put((byte)0x00);
				V.put(v_temp1.toByteArray(),0,this.seedLen-zero_append);
			}
		}

		returnedBits = hashGen(requestedNumberOfBits, this.V, modular);

		ByteBuffer mid_temp3 = ByteBuffer.allocate(1+this.seedLen);
		V.rewind();
		mid_temp3.put((byte)0x03).put(V);
		byte[] mid_temp4 = md.digest(mid_temp3.array());

		V.rewind(); C.rewind();
		BigInteger v_temp1 = new BigInteger(1,V.array()); //V
		BigInteger hw_temp1 = new BigInteger(1, mid_temp4); //H
		BigInteger c_temp1 = new BigInteger(1, C.array()); //C

		BigInteger r_temp1 = v_temp1.add(hw_temp1).add(c_temp1).add(BigInteger.valueOf(reseedCounter));
		r_temp1 = r_temp1.remainder(modular);

		V = ByteBuffer.allocate(this.seedLen);
		V.rewind();
		int tobyte_len = r_temp1.toByteArray().length;
		if(tobyte_len > this.seedLen)
		{
			V.put(r_temp1.toByteArray(),1,this.seedLen);
		}
		else if(tobyte_len ==this.seedLen){
			V.put(r_temp1.toByteArray(),0,this.seedLen);
		}
		else if(tobyte_len < this.seedLen)
		{
			int zero_append = this.seedLen-tobyte_len;
			for(int mm=0;mm<zero_append;mm++)
				V.put((byte)0x00);
			V.put(r_temp1.toByteArray(),0,this.seedLen-zero_append);
		}
		this.reseedCounter++;
		
		return returnedBits;
	}

	// input: seed (V value), output: the requested number of bytes, or null on failure
	protected byte[] hashGen(int requestedNumberOfBits, ByteBuffer seed, BigInteger modular) 
	{
		byte[] returnedBits = null;

		try
		{
		    // A change of outLen reallocates rbg_block zero-filled, which restarts the continuous
		    // test.
		    if (this.rbg_block == null) {
				this.rbg_block=new byte[this.outLen];
		    } 
		    else if (this.rbg_block.length != this.outLen) {
				this.rbg_block=new byte[this.outLen];
		    }
			
			// ceil(n / outLen) blocks: 100 bytes with SHA256 gives 4 blocks, 128 bytes, of which
			// the first 100 are returned. A zero request makes no blocks and returns an empty
			// array.
			int quotation = (int)Math.ceil((float)requestedNumberOfBits / (float)this.outLen);
			ByteBuffer bb = ByteBuffer.allocate(this.outLen*quotation);
			ByteBuffer mid_temp1 = ByteBuffer.allocate(this.seedLen);
			seed.rewind();
			mid_temp1.put(seed);
			
			for(int i=0;i<quotation;i++)
			{
				mid_temp1.rewind();
				// Each block is the hash of data that starts as V and grows by one modulo
				// 2^(seedLen*8) after each block.
				byte[] mid_temp2 = md.digest(mid_temp1.array());
				// continuous test: a block must differ from the previous one
				if(Arrays.equals(this.rbg_block,new byte[this.outLen]))
				{
					System.arraycopy(mid_temp2,0,this.rbg_block,0,mid_temp2.length);
				}
				else
				{
					if(Arrays.equals(mid_temp2, this.rbg_block)){
						throw new KSXRuntimeException( " drbg condition test error");
					}
					System.arraycopy(mid_temp2,0,this.rbg_block,0,mid_temp2.length);							
				}
				bb.put(mid_temp2);	//mid_temp2:HASH W
				
				//mid_temp1(SEED VALUE +1) mod
				BigInteger mid_bi1 = new BigInteger(1, mid_temp1.array());
				mid_bi1 = mid_bi1.add(BigInteger.ONE);
				mid_bi1 = mid_bi1.remainder(modular);
				
				mid_temp1 = ByteBuffer.allocate(this.seedLen);
				mid_temp1.rewind();
				
				// Same width alignment as for V in the generate methods.
				int tobyte_len = mid_bi1.toByteArray().length; 
				if(tobyte_len > this.seedLen){
					mid_temp1.put(mid_bi1.toByteArray(),1,this.seedLen);
				}
				else if(tobyte_len ==this.seedLen){
					mid_temp1.put(mid_bi1.toByteArray(),0,this.seedLen);
				}
				else if(tobyte_len < this.seedLen)
				{
					int zero_append = this.seedLen-tobyte_len;
					for(int mm=0;mm<zero_append;mm++)
						mid_temp1.put((byte)0x00);
					mid_temp1.put(mid_bi1.toByteArray(),0,this.seedLen-zero_append);
				}
			}
			returnedBits=new byte[requestedNumberOfBits];
			bb.rewind();
			bb.get(returnedBits, 0, returnedBits.length);
		}
		catch(Exception e){
			throw new KSXRuntimeException("Hash_DRBG output failed: " + e, e);
		}
		return returnedBits;
	}
	@Override
	public final void zeroize(){
		// V and C become new zero-filled buffers of seedLen bytes and the counter returns to 0.
		this.V = ByteBuffer.allocate(this.seedLen);
		this.C = ByteBuffer.allocate(this.seedLen);
		this.reseedCounter = 0;
	}

	
	// hash_df for hashDRBG
	private class HashDf 
	{
		
		/**
		 * Only ever reset; generate keeps its own block counter, starting at 1 on each call.
		 */
		private transient int counter;

		private HashDf()
		{
			this.reset();
		}
		
		public void reset()
		{
			this.counter = 0;
		}
		
		public ByteBuffer generate(ByteBuffer in_sv)
		{
			ByteBuffer m_in = null;
			// Output is always seedLen bytes, built from blocks H(counter byte || seedLen*8 as a
			// 4-byte big-endian int || input). With SHA256 and seedLen 55, block 1 gives 32 bytes
			// and block 2 its first 23.
			int N_len = seedLen;
			int digestlen = md.getDigestLength();
			ByteBuffer out = ByteBuffer.allocate(N_len);

			in_sv.rewind();
			// Five header bytes plus the input; m_in is rewound after each block so the next pass
			// overwrites it in place.
			m_in = ByteBuffer.allocate(in_sv.remaining()+5);
			int temp_counter =1;

			while(out.hasRemaining()){
				in_sv.rewind();
				int fin = Math.min(out.remaining(), digestlen);
				// One byte is enough for the counter because at most three blocks are needed
				// (SHA1: 20 + 20 + 15 bytes).
				m_in.put((byte)temp_counter);
				m_in.putInt(N_len * 8);
				m_in.put(in_sv);

				ByteBuffer w_V = ByteBuffer.wrap(md.digest(m_in.array()), 0, fin);
				out.put(w_V);
				m_in.rewind();
				temp_counter++;
			}
			// out is rewound so callers read or put all seedLen bytes.
			return out.rewind();
		}
	}
}
