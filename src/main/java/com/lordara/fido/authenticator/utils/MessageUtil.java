/*
 * Builds and parses the authenticator's UAF command messages, each a Base64url string of TLV data
 * that UAF1TLVEncoder decodes into a map keyed by tag id. Registration parses the request, builds
 * a key handle, signs the key registration data with the attestation key and stores the encrypted
 * private key through the database helper. Authentication takes two steps: parserAuth turns the
 * request into an AsmRequest, which getAuthCmdResp then signs with the user's key. Every assertion
 * takes its AAID from the MetadataStatement singleton.
 */
package com.lordara.fido.authenticator.utils;

import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.fido.authenticator.db.AuthenticatorDBHelper;
import com.lordara.fido.authenticator.metadata.MetadataStatement;
import com.lordara.fido.constants.FIDOProtocol;
import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAF1TLVEncoder;
import com.lordara.fido.core.tlv.structure.AttestationBasicFull;
import com.lordara.fido.core.tlv.structure.AuthAssertion;
import com.lordara.fido.core.tlv.structure.DeRegisterCmdResp;
import com.lordara.fido.core.tlv.structure.GetInfoCmdResp;
import com.lordara.fido.core.tlv.structure.RegAssertion;
import com.lordara.fido.core.tlv.structure.RegisterCmdResp;
import com.lordara.fido.core.tlv.structure.SignCmdResp;
import com.lordara.fido.core.tlv.structure.UAFV1_KRD;
import com.lordara.fido.core.tlv.structure.UAFV1_Signed_Data;
import com.lordara.fido.core.tlv.tag.TagAssertionInfo;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorAssertion;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorInfo;
import com.lordara.fido.core.tlv.tag.TagAuthenticatorMetadata;
import com.lordara.fido.utils.Base64;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.spec.PBEKeySpec;

public class MessageUtil {

    /**
     * Overview: Builds the GetInfo command response describing the UAF Authenticator
     * (AAID, authenticator metadata and assertion scheme), Base64url-encoded.
     * @param  didUserVerify
     * @return String
     * @exception Exception
     */
    public static String getGetInfoCmdResp(boolean didUserVerify) throws Exception {

        // The two values differ only in the 0x2 bit, which is set only when didUserVerify is true.
        int authenticatorMetadata = didUserVerify ? 6 : 4;

        TagAuthenticatorMetadata tagMetadata = new TagAuthenticatorMetadata(
                (short)32
                , (byte)32
                , authenticatorMetadata
                , FIDOProtocol.KEY_PROTECTION_SOFTWARE
                , FIDOProtocol.MATCHER_PROTECTION_SOFTWARE
                , FIDOProtocol.TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE
                , FIDOProtocol.UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW);

        // The AAID string is turned into bytes with the platform default charset, as in the
        // register and sign paths, so all three messages carry the same bytes.
        TagAuthenticatorInfo tagInfo = new TagAuthenticatorInfo(
                (byte)1
                , MetadataStatement.getInstance().getAAID().getBytes()
                , tagMetadata
                , null, null
                , FIDOProtocol.UAF_TLV_BASED_ASSERTION_SCHEME
                , FIDOProtocol.TAG_ATTESTATION_BASIC_FULL);



        GetInfoCmdResp getInfoCmdResp = new GetInfoCmdResp((short)0
                , (byte)1, tagInfo);

        return Base64.encodeUrl(getInfoCmdResp.toRawData());
    }

    /**
     * FIDO Server가 요청한 등록 메시지에 응답하기 위해 전자서명, 공개키정보, 인증기인증정보를
     * 등록응답메시지에 포함하고, Key Handle 정보를 저장소에 저장한다.
     * 저장에 실패하면 null을 반환한다.
     * @param registerCmd, userId, helper, publicKey, privateKey, authenticatorPrivateKey
     * @return String
     * @exception Exception
     */
    public static String getRegisterCmdResp(String registerCmd,
                                                String userId,
                                                AuthenticatorDBHelper helper,
                                                byte[] publicKey,
                                                byte[] privateKey,
                                                byte[] authenticatorPrivateKey,
                                                byte[] authenticatorCert,
                                                char[] password,
                                                char[] backupPW) throws Exception {
        // Each of the four tags read below must be present; a missing one makes get return null,
        // and the .value access then throws before any response is built.
        HashMap<Integer, UAF1TLV> cmdTlv = UAF1TLVEncoder.decode(new ByteInputStream(Base64.decodeUrl(registerCmd)));

        byte[] appid = cmdTlv.get(TagsEnum.TAG_APPID.id).value.toRawData();
        byte[] userName = cmdTlv.get(TagsEnum.TAG_USERNAME.id).value.toRawData();
        byte[] finalChallenge = cmdTlv.get(TagsEnum.TAG_FINAL_CHALLENGE.id).value.toRawData();
        byte[] khAccessToken = cmdTlv.get(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id).value.toRawData();

        // This 32-byte hash goes into the key registration data as the final challenge hash.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(finalChallenge);
        byte[] finalChallengeHash = md.digest();

        // Key Handle 생성: khAccessToken | privateKey | userName 길이(1 byte) | userName
        byte[] keyHandle = generateKeyHandle(khAccessToken, privateKey, userName.length, userName);
        // Besides going into the registration data, this hash is Base64url-encoded and passed
        // first to insertRawKeyHandle.
        byte[] keyHandleHash = DataUtil.getMessageDigest("SHA256", keyHandle);

        KeyManager keyManager = new KeyManager();
        // The registration data carries the raw modulus followed by the exponent, not the encoded
        // key.
        byte[] rsa2048PublicKey = keyManager.getDERPublicKey(publicKey);

        TagAssertionInfo tagAssertionInfo = new TagAssertionInfo((short)1, (byte)1, FIDOProtocol.UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW, FIDOProtocol.UAF_ALG_KEY_RSA_2048_PSS_RAW);
        UAFV1_KRD uafv1_krd = new UAFV1_KRD(
                MetadataStatement.getInstance().getAAID().getBytes()
                , tagAssertionInfo
                , finalChallengeHash
                , keyHandleHash
                , 0
                , 0
                , rsa2048PublicKey);

        // The registration data is signed with the authenticator's attestation private key, not
        // the new user key; that signature and authenticatorCert together form the basic full
        // attestation.
        byte[] signCmdResp = keyManager.rsaSign(authenticatorPrivateKey, uafv1_krd.toRawData());

        AttestationBasicFull attestationBasicFull = new AttestationBasicFull(signCmdResp, authenticatorCert);
        RegAssertion regAssertion = new RegAssertion(uafv1_krd, attestationBasicFull);
        TagAuthenticatorAssertion tagAuthenticatorAssertion = new TagAuthenticatorAssertion(regAssertion);

        // The key handle holds the raw private key: it stays here (its hash is the KeyID above)
        // and is left out of the response, which the ASM reads only for the assertion.
        String registerCmdResp = Base64.encodeUrl(new RegisterCmdResp(
                (short)0
                , tagAuthenticatorAssertion).toRawData());

        byte[] encPrivateKey = null;
        byte[] encBackupPrivateKey = null;

        // Each copy is encrypted separately with its own random salt and IV, and a null password
        // leaves that copy null in the stored record.
        if ( password != null )
            encPrivateKey = getEncryptedPrivateKey(privateKey, password);
        if ( backupPW != null )
            encBackupPrivateKey = getEncryptedPrivateKey(privateKey, backupPW);

        // The response is already built but is returned only when the record is stored; if the
        // insert fails the caller gets null and must treat it as a failed registration.
        if (helper.insertRawKeyHandle(Base64.encodeUrl(keyHandleHash)
                , Base64.encodeUrl(khAccessToken)
                , encPrivateKey
                , encBackupPrivateKey
                , userName
                , appid
                , userId)) {
            return registerCmdResp;
        }else {
            return null;
        }
    }

    /**
     * Worked layout: a 32-byte token, a 1200-byte key and userName "alice" give 32 + 1200 + 1 + 5
     * = 1238 bytes, with the length byte at offset 1232 and the name at 1233 to 1237. The length
     * byte is a cast of userNameLength, so only its low 8 bits are kept (300 becomes 44), while
     * the copy itself uses userName.length.
     */
    public static byte[] generateKeyHandle(byte[] khAccessToken, byte[] privateKey, int userNameLength, byte[] userName) throws Exception {

        int length = khAccessToken.length + privateKey.length + 1 + userName.length;

        byte[] keyHandle = new byte[length];

        System.arraycopy(khAccessToken, 0, keyHandle, 0, khAccessToken.length);
        System.arraycopy(privateKey, 0, keyHandle, khAccessToken.length, privateKey.length);
        System.arraycopy(new byte[] {(byte)userNameLength}, 0, keyHandle, khAccessToken.length + privateKey.length, 1);
        System.arraycopy(userName, 0, keyHandle, khAccessToken.length + privateKey.length + 1, userName.length);

        return keyHandle;
    }

    /**
     * 등록해지 성공 응답 메시지를 생성한다.
     * @return String
     * @exception Exception
     */
    public static String getDeRegisterCmdResp() throws Exception {

        // Carries only a zero status code, with no key or app data.
        DeRegisterCmdResp deRegisterCmdResponse = new DeRegisterCmdResp((short)0);

        return Base64.encodeUrl(deRegisterCmdResponse.toRawData());
    }

    /**
     * App id, user name and transaction content are optional and stay null in the AsmRequest when
     * absent. The final challenge and the key handle access token are required, and without them
     * the .value access throws. The final challenge hash is computed here so getAuthCmdResp can
     * use it directly.
     */
    public static AsmRequest parserAuth(String authRequest) throws Exception {

        AsmRequest request = new AsmRequest();

        HashMap<Integer, UAF1TLV> cmdTlv = UAF1TLVEncoder.decode(new ByteInputStream(Base64.decodeUrl(authRequest)));

        UAF1TLV appidTLV = cmdTlv.get(TagsEnum.TAG_APPID.id);
        if(appidTLV != null) {
            request.setAppid(appidTLV.value.toRawData());
        }

        UAF1TLV userNameTLV = cmdTlv.get(TagsEnum.TAG_USERNAME.id);
        if(userNameTLV != null) {
            request.setUserName(userNameTLV.value.toRawData());
        }

        request.setFinalChallenge(cmdTlv.get(TagsEnum.TAG_FINAL_CHALLENGE.id).value.toRawData());

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(request.getFinalChallenge());
        request.setFinalChallengeHash(md.digest());

        if(cmdTlv.get(TagsEnum.TAG_TRANSACTION_CONTENT.id) != null) {
            request.setContent(cmdTlv.get(TagsEnum.TAG_TRANSACTION_CONTENT.id).value.toRawData());
        }

        request.setKhAccessToken(cmdTlv.get(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id).value.toRawData());

        return request;
    }

    public static String getAuthCmdResp(AsmRequest request, byte[] privateKey,
                                                byte[] keyHandle , int counter) throws Exception {

        // A new 20-byte nonce on each call makes the signed data, and so the signature, differ
        // even for a repeated challenge.
        byte[] authenticatorNonce = new byte[20];

        Random random = new Random();
        random.nextBytes(authenticatorNonce);

        byte[] transactionContentHash = null;
        TagAssertionInfo tagAssertionInfo = null;

        // With transaction content, its SHA-256 hash goes into the signed data and the assertion
        // info carries 2 instead of 1 as its second value; without content the hash stays null.
        if(request.getContent() != null) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(request.getContent());
            transactionContentHash = md.digest();

            tagAssertionInfo = new TagAssertionInfo(
                    (short)1
                    , (byte)2
                    , FIDOProtocol.UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW, (short)0);
        }
        else {
            tagAssertionInfo = new TagAssertionInfo((short)1, (byte)1, FIDOProtocol.UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW, (short)0);
        }

        // keyHandle and counter are used exactly as passed; this method neither looks up nor
        // increments the counter.
        UAFV1_Signed_Data signedData = new UAFV1_Signed_Data(MetadataStatement.getInstance().getAAID().getBytes()
                , tagAssertionInfo, authenticatorNonce, request.getFinalChallengeHash()
                , transactionContentHash, keyHandle, counter);

        // Unlike registration, the signature uses the privateKey argument rather than the
        // attestation key.
        byte[] signCmdResp = new KeyManager().rsaSign(privateKey, signedData.toRawData());

        AuthAssertion authAssertion = new AuthAssertion(signedData, signCmdResp);
        TagAuthenticatorAssertion tagAuthenticatorAssertion = new TagAuthenticatorAssertion(authAssertion);

        return Base64.encodeUrl(new SignCmdResp(
                (short)0
                , tagAuthenticatorAssertion).toRawData());
    }

    /**
     * 등록해지 요청 메시지에서 Key 식별 TLV(0x2E09) 값을 추출한다.
     * @param deRegisterCmd
     * @return byte[]
     * @exception Exception
     */
    public static byte[] parserDeRegisterCmd(String deRegisterCmd) throws Exception {

        // The request must contain a key id TLV; otherwise keyTLV is null and reading its value
        // throws.
        HashMap<Integer, UAF1TLV> cmdTlv = UAF1TLVEncoder.decode(new ByteInputStream(Base64.decodeUrl(deRegisterCmd)));
        UAF1TLV keyTLV = cmdTlv.get(TagsEnum.TAG_KEYID.id);

        return keyTLV.value.toRawData();
    }

    public static String getDeRegisterCmdResp(String deRegisterCmd) throws Exception {

        // The request is decoded and its APPID TLV read, so a request without that tag fails with
        // an exception before the zero-status response is built.
        HashMap<Integer, UAF1TLV> cmdTlv = UAF1TLVEncoder.decode(new ByteInputStream(Base64.decodeUrl(deRegisterCmd)));
        UAF1TLV appidTLV = cmdTlv.get(TagsEnum.TAG_APPID.id);

        byte[] appId = appidTLV.value.toRawData();

        DeRegisterCmdResp deRegisterCmdResponse = new DeRegisterCmdResp((short)0);

        return Base64.encodeUrl(deRegisterCmdResponse.toRawData());
    }

    public static byte[] getEncryptedPrivateKey(byte[] bPrivateKey, char[] pw) throws Exception {

        // The iteration count is written into the PBES2 parameters, so changing it affects only
        // keys encrypted afterwards.
        int iteration = 10000;

        PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(bPrivateKey);
        LordaraProvider.addAsProvider(false, false);
        // PBES2: PBKDF2 with HMAC-SHA256 over a random salt keys AES-128-CBC with a random IV. Keys
        // stored earlier under PBEWithMD5AndDES still decrypt, as decrypt reads each one's scheme.
        AlgorithmID algParams = new AlgorithmID("PBES2");
        // Salt and IV are fresh on each call, so the password copy and the backup copy made during
        // registration differ even for the same key.
        byte[] salt = new byte[16], iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        DEREncoder pbeParams = new DEREncoder();
        // encodeSequence returns a marker and endOf closes it. The closes must run innermost first
        // (kdfParams, then kdf, then pbes2) to give SEQUENCE { SEQUENCE { PBKDF2 OID, SEQUENCE {
        // salt, iterations, hmacWithSHA256 } }, AES-CBC with IV }.
        int pbes2 = pbeParams.encodeSequence(), kdf = pbeParams.encodeSequence();
        pbeParams.encodeObjectIdentifier(new AlgorithmID("PBKDF2").getAlg());
        int kdfParams = pbeParams.encodeSequence();
        pbeParams.encodeOctetString(salt);
        pbeParams.encodeInteger(iteration);
        new AlgorithmID("hmacWithSHA256").encode(pbeParams);
        pbeParams.endOf(kdfParams);
        pbeParams.endOf(kdf);
        DEREncoder ivParam = new DEREncoder();
        ivParam.encodeOctetString(iv);
        // The IV is DER-encoded as an OCTET STRING and attached as the parameter of the AES-CBC
        // algorithm identifier.
        new AlgorithmID("AEScbc", ivParam.toByteArray()).encode(pbeParams);
        pbeParams.endOf(pbes2);
        algParams.setParameter(pbeParams.toByteArray());

        // Marks the wrapped key as RSA so the decrypted PKCS#8 structure names its algorithm.
        privateKeyInfo.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);

        PBEKeySpec pbeKeySpec = new PBEKeySpec(pw);

        return new EncryptedPrivateKeyInfo(privateKeyInfo, pbeKeySpec, algParams).getEncoded();
    }
}
