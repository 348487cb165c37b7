package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Provider-side DSA AlgorithmParameters that hold p, q and g and encode them as an ASN.1 SEQUENCE
 * of three INTEGERs in the order p, q, g.
 */
public class DSAParameters extends java.security.AlgorithmParametersSpi
{
    
    /**
     * P, Q and G stay null until one of the engineInit overloads sets them; encoding and
     * engineToString read them directly.
     */
    protected BigInteger P;
    protected BigInteger Q;
    protected BigInteger G;
    
    public DSAParameters()
    {
    }
    
    /**
     * Returns the encoding of these paramters in the
     * primary encoding format for the paramters. <p>
     * 
     * @return the encoding of the parameters.
     * @exception IOException on encoding errors.
     */
    protected byte[] engineGetEncoded()
    throws IOException
    {
        try
        {
            DSAParameterData data = new DSAParameterData(
                P, Q, G);
            return data.getEncoded();
        }
        catch(ASN1Exception e)
        {
            // The SPI declares only IOException, so ASN.1 failures are rethrown as one carrying
            // the original message.
            throw new IOException(e.toString());
        }
    }
    
    /**
     * Returns the encoding of these parameters in the
     * specified format.<p>
     * 
     * @param format the format to return.
     * @see getEncoded()
     * @exception IOException on encoding error.
     */
    protected byte[] engineGetEncoded(String format)
    throws IOException
    {
        // Only one encoding exists, so every format name yields the same bytes.
        return engineGetEncoded();
    }
    
    /**
     * Returns the parameters in the specified  the parameter specification.<p> 
     * 
     * @exception InvalidParameterSpecException for parameter specifications
     * that are not supported by this implementation. 
     */
    protected java.security.spec.AlgorithmParameterSpec
    engineGetParameterSpec(Class spec)
    throws java.security.spec.InvalidParameterSpecException
    {
        try
        {
            // Check that the parameter definition is appropriate for
            // this class of the algorithm.
            Class appspec = Class.forName(
                    "java.security.spec.DSAParameterSpec");
            // Passes when spec is DSAParameterSpec or a subclass of it; a plain DSAParameterSpec
            // is returned either way.
            if(appspec.isAssignableFrom(spec) == false)
            {
                throw new java.security.spec.InvalidParameterSpecException(
                        "Inappropriate parameter Specification");
            }
            return new java.security.spec.DSAParameterSpec(P, Q, G);
        }
        catch(ClassNotFoundException e)
        {
            // This should never occur because the spec class is part of the
            // JRE runtime and it does exist. 
            // java.security.spec.DSAParameterSpec.
            throw new java.security.spec.InvalidParameterSpecException(
                "Unsupported parameter specification: "+e.getMessage());
        }
    }
    
    
    protected void engineInit(java.security.spec.AlgorithmParameterSpec paramSpec)
    throws java.security.spec.InvalidParameterSpecException
    {
        // Only DSAParameterSpec is accepted; any other spec type is rejected before a field
        // changes.
        if(!(paramSpec instanceof java.security.spec.DSAParameterSpec))
        {
            throw new java.security.spec.InvalidParameterSpecException(
                "Inappropriate parameter specification");
        }
        java.security.spec.DSAParameterSpec spec =
            (java.security.spec.DSAParameterSpec)paramSpec;
        // BigInteger is immutable, so these references can be shared with the spec without
        // copying.
        P = spec.getP();
        Q = spec.getQ();
        G = spec.getG();
    }

    /**
     * Initialize this paramter object using the parameter encoding. The encoding
     * method is assumed to be the Primary encoding format for 
     * the parameters.<p>
     * @param data the parameter encoding.
     */
    protected void engineInit(byte[] data)
    throws IOException
    {
        try
        {
            
            // Decoding finishes before any field is assigned, so malformed input leaves the
            // previous values in place.
            DSAParameterData pdata = new DSAParameterData(data);
            P = pdata.getP();
            Q = pdata.getQ();
            G = pdata.getG();
        }catch(Exception e)
        {
            // Any failure, including runtime errors from the decoder, is reported as IOException.
            throw new IOException(e.toString());
        }
    }
    
    /**
     * This method is equivalent to engineInit(byte[]); the
     * <b>format</b> parameter is ignored. <p>
     * @param data the paramter encoding.
     * @param format the format of the encoding.
     */
    protected void engineInit(byte[] data, String format)
    throws IOException
    {
        engineInit(data);
    }
    
    /**
     * Returns the paramters in a readable string.
     * 
     * @return a String of the parameters.
     */
    protected String engineToString()
    {
        // Requires a prior engineInit, since P, Q and G are dereferenced here.
        return ("\n\tp: "+P.toString()+
                "\n\tq: "+Q.toString()+
                "\n\tg: "+G.toString()+"\n");
    }
    
    /**
     * Inner class, so each instance needs an enclosing DSAParameters; its P, Q and G shadow the
     * outer fields of the same names.
     */
    public class DSAParameterData extends ASN1Object
    {  
        // parameter values
        private BigInteger P = null;
        private BigInteger Q = null;
        private BigInteger G = null;
        
        protected DSAParameterData()
        {
        }
        
        protected DSAParameterData(BigInteger P, BigInteger Q, BigInteger G)
        {
            // Marks these values as the source of the encoding, since no stored bytes belong to
            // them yet.
            this.modified = true;
            this.P = P;
            this.Q = Q;
            this.G = G;
            
            
        }
        
        
        /**
         * Creates a DSA parameter from DER encoded bytes. 
         * 
         * @param berOrDer a BER or DER encoding of the parameters.
         * @see ASN1Object
         */
        public DSAParameterData(byte[] berOrDer)
        throws com.lordara.asn1.ASN1Exception
        {
            DERDecoder decoder = new DERDecoder(berOrDer);
            decode(decoder);
            // Stored only after decode succeeds. The clone keeps later changes to the caller's
            // array out of the kept encoding, and modified = false keeps those original bytes as
            // the encoding.
            encoded = berOrDer.clone();
            modified = false;
        }
        
        public void setP(BigInteger P)
        {
            // Each setter flags the change so the previously stored encoding is not reused.
            modified = true;
            this.P=P;
        }
        
        public void setQ(BigInteger Q)
        {
            modified = true;
            this.Q = Q;
        }
        
        public void setG(BigInteger G)
        {
            modified = true;
            this.G = G;
        }
        
        public BigInteger getP()
        {
            return P;
        }
        
        public BigInteger getQ()
        {
            return Q;
        }
        
        public BigInteger getG()
        {
            return G;
        }
        
        // ASN.1 Encoding
        // -------------------------------------------
        
        public void encode(com.lordara.asn1.ASN1Encoder enc)
        throws com.lordara.asn1.ASN1Exception
        {
            
            // The order P, Q, G must match decode.
            int seq = enc.encodeSequence();
            
            enc.encodeInteger(P);
            enc.encodeInteger(Q);
            enc.encodeInteger(G);
            
            enc.endOf(seq);
        }
        
        
        public void decode(ASN1Decoder dec)
        throws com.lordara.asn1.ASN1Exception
        {
            
            // Reads exactly three INTEGERs in the order written by encode, then closes the
            // sequence.
            int seq = dec.decodeSequence();
            P = dec.decodeInteger();
            Q = dec.decodeInteger();
            G = dec.decodeInteger();
            dec.endOf(seq);
        }
    }
}
