/*
 * Builds the UAFV1_KRD TLV from raw registration fields and also keeps each input in a public
 * member, so callers can read the inputs back without parsing the value. The child tags are
 * created in a fixed order: AAID, assertion info, final challenge, key ID, counters and public
 * key.
 */
package com.lordara.fido.core.tlv.structure;

import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAFTag;
import com.lordara.fido.core.tlv.UAFValue;
import com.lordara.fido.core.tlv.tag.TagAAID;
import com.lordara.fido.core.tlv.tag.TagAssertionInfo;
import com.lordara.fido.core.tlv.tag.TagCounter;
import com.lordara.fido.core.tlv.tag.TagFinalChallenge;
import com.lordara.fido.core.tlv.tag.TagKeyID;
import com.lordara.fido.core.tlv.tag.TagPubKey;

public class UAFV1_KRD extends UAF1TLV {
    public byte[] aaid;
    public TagAssertionInfo assertionInfo;
    public byte[] finalChallenge;
    public byte[] keyid;
    /**
     * Both counters go into one TagCounter child, signature counter first, while each other field
     * gets its own tag.
     */
    public int signatureCounter;
    public int registrationCounter;
    public byte[] pubKey;

    public UAFV1_KRD(byte[] aaid, TagAssertionInfo assertionInfo, byte[] finalChallenge,
                     byte[] keyid, int signatureCounter, int registrationCounter, byte[] pubKey) throws Exception {
        // The fields are set before the tag and value are built, and nothing links them
        // afterwards, so reassigning a public field later leaves the value unchanged.
        this.aaid = aaid;
        this.assertionInfo = assertionInfo;
        this.finalChallenge = finalChallenge;
        this.keyid = keyid;
        this.signatureCounter = signatureCounter;
        this.registrationCounter = registrationCounter;
        this.pubKey = pubKey;

        tag = new UAFTag((short) TagsEnum.TAG_UAFV1_KRD.id);
        value = new UAFValue(new UAF1TLV[]{
                new TagAAID(aaid),
                assertionInfo,
                new TagFinalChallenge(finalChallenge),
                new TagKeyID(keyid),
                new TagCounter(signatureCounter, registrationCounter),
                new TagPubKey(pubKey)
        });
    }
}
