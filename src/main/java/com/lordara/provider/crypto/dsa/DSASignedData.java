/*
 * Holds a DSA signature as the pair r and s, encoded in ASN.1 as a SEQUENCE of two INTEGERs, r
 * then s. Objects come from the two values, which are encoded later, or from received bytes, which
 * are decoded at once.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class DSASignedData extends ASN1Object
{
    private static final long serialVersionUID = 4911568788662360466L;

    private BigInteger R = null;
    private BigInteger S = null;

    public DSASignedData()
    {
    }

    public DSASignedData(BigInteger R, BigInteger S)
    {
        setR(R);
        setS(S);
        this.modified = true;
    }

    /**
     * The decode runs first, so bad input throws before anything is stored; a copy of the input is
     * then kept as the encoding, and modified is cleared so that copy is returned as is.
     */
    public DSASignedData(byte[] berOrDer)
        throws com.lordara.asn1.ASN1Exception
    {
        DERDecoder decoder = new DERDecoder(berOrDer);
        decode(decoder);
        encoded = berOrDer.clone();
        modified = false;
    }


    public void setR(BigInteger r)
    {
        R = r;
    }

    public void setS(BigInteger s)
    {
        S = s;
    }

    public BigInteger getR()
    {
        return R;
    }

    public BigInteger getS()
    {
        return S;
    }

    // ASN.1 Encoding
    // -------------------------------------------

    public void encode(ASN1Encoder enc)
        throws com.lordara.asn1.ASN1Exception
    {
        int seq = enc.encodeSequence();

        enc.encodeInteger(R);
        enc.encodeInteger(S);

        enc.endOf(seq);
    }


    /**
     * The order must match encode: r is read before s. endOf closes the sequence, so the structure
     * must hold exactly these two integers.
     */
    public void decode(ASN1Decoder dec)
        throws com.lordara.asn1.ASN1Exception
    {
        int seq = dec.decodeSequence();


        R = dec.decodeInteger();
        S = dec.decodeInteger();


        dec.endOf(seq);
    }
}
