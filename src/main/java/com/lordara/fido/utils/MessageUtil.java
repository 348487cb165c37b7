/*
 * Converts between the JSON and binary forms used when relaying FIDO UAF messages between a client
 * side and an ASM side. Server-facing strings carry an array of requests as a string under
 * uafProtocolMessage; the get...Request methods parse that string and getUAFResponse rebuilds it.
 * The ASM JSON request builders set asmVersion 1.0. The ASM response readers check for status 0,
 * then re-serialize responseData into a typed class. Authenticator commands are built as TLV bytes
 * and base64url-encoded. TLV replies are decoded back into ASM JSON responses, with the status
 * code read from the status tag.
 */
package com.lordara.fido.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.lordara.fido.constants.FIDOProtocol;
import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAF1TLVEncoder;
import com.lordara.fido.core.tlv.UnsignedUtil;
import com.lordara.fido.core.tlv.structure.DeRegisterCmd;
import com.lordara.fido.core.tlv.structure.GetInfoCmd;
import com.lordara.fido.core.tlv.structure.RegisterCmd;
import com.lordara.fido.core.tlv.structure.SignCmd;
import com.lordara.fido.message.AppID;
import com.lordara.fido.message.AppRegistration;
import com.lordara.fido.message.ChannelBinding;
import com.lordara.fido.message.FinalChallengeParams;
import com.lordara.fido.message.Version;
import com.lordara.fido.message.asm.ASMRequest;
import com.lordara.fido.message.asm.ASMResponse;
import com.lordara.fido.message.asm.AuthenticateIn;
import com.lordara.fido.message.asm.AuthenticateOut;
import com.lordara.fido.message.asm.DeregisterIn;
import com.lordara.fido.message.asm.GetInfoOut;
import com.lordara.fido.message.asm.GetRegistrationsOut;
import com.lordara.fido.message.asm.RegisterIn;
import com.lordara.fido.message.asm.RegisterOut;
import com.lordara.fido.message.auth.AuthenticationRequest;
import com.lordara.fido.message.dereg.DeregistrationRequest;
import com.lordara.fido.message.reg.RegistrationRequest;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.CertificateEncodingException;
import javax.security.cert.X509Certificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    private static final String TAG = MessageUtil.class.getCanonicalName();
    /**
     * The only messageType that isValidMessage accepts.
     */
    public final static int MESSAGE_TYPE_REGISTRATION_REQUEST = 113;

    /**
     * Derives a facet ID from a package's signing certificate: the SHA-1 of the certificate's
     * encoding, base64 without padding or line wraps, prefixed with android:apk-key-hash:. Any
     * exception, such as an unknown package or an unparsable certificate, leaves the result null.
     */
    public static String getFacetID(Context context, String callingAppName) {
        String facetID = null;

        try {
            PackageManager pm = context.getPackageManager();

            Signature[] sigs = pm.getPackageInfo(callingAppName, PackageManager.GET_SIGNATURES).signatures;

            // Only the first signature is used, so any further signers do not change the ID.
            byte[] certBytes = sigs[0].toByteArray();

            if (certBytes.length < 1) {
                return null;
            }

            ByteArrayInputStream is = new ByteArrayInputStream(certBytes);

            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
            Certificate cert = certFactory.generateCertificate(is);

            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            // SHA-1 gives 20 bytes, which base64 without padding renders as 27 characters.
            byte[] keyBytes = messageDigest.digest(cert.getEncoded());
            facetID = "android:apk-key-hash:" + android.util.Base64.encodeToString(keyBytes, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return facetID;
    }

    /**
     * Returns the op field of the first message's header. Returns null when the outer field, the
     * array or the header text is empty, or when any JSON step throws JSONException.
     */
    public static String getOperationType(String uafMessage) {

        try {

            JSONObject object = new JSONObject(uafMessage);
            // The message array is held as JSON text inside a string, so it is parsed a second
            // time below.
            String rawMsg = object.getString("uafProtocolMessage");

            if (TextUtils.isEmpty(rawMsg)) {
                return null;
            }

            JSONArray msgs = new JSONArray(rawMsg);

            if (msgs.length() < 1) {
                return null;
            }

            // Only the first message decides the operation; later entries are not inspected.
            JSONObject headers = (JSONObject) msgs.get(0);

            String rawHeaders = headers.getString("header");

            if (TextUtils.isEmpty(rawHeaders)) {
                return null;
            }

            // The header text is parsed again as its own object before op is read from it.
            headers = new JSONObject(rawHeaders);


            return headers.getString("op");

        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * Returns null for null or empty input. A missing uafProtocolMessage key raises JSONException,
     * and malformed array text raises JsonSyntaxException, both to the caller.
     */
    public static RegistrationRequest[] getRegistrationRequest(String uafMessage) throws JSONException, JsonSyntaxException {
        if (TextUtils.isEmpty(uafMessage)) {
            return null;
        }

        JSONObject object = new JSONObject(uafMessage);
        String op = object.getString("uafProtocolMessage");

        // Gson maps the embedded array text straight onto the request type; the authentication and
        // deregistration readers below follow the same steps.
        return new Gson().fromJson(op, RegistrationRequest[].class);
    }

    /**
     * Reverses the readers above: the responses are serialized to a JSON array, and that text is
     * stored as a string property. For example, one object with field a set to 1 becomes an object
     * whose uafProtocolMessage value is the string [{"a":1}] with its quotes escaped.
     */
    public static String getUAFResponse(Object[] responses) {

        if (responses == null) {
            return null;
        }

        String rawData = new Gson().toJson(responses);

        JsonObject object = new JsonObject();

        object.addProperty("uafProtocolMessage", rawData);

        return object.toString();
    }

    /**
     * Null or empty input yields null; otherwise exceptions propagate as in
     * getRegistrationRequest.
     */
    public static AuthenticationRequest[] getAuthenticationRequest(String uafMessage) throws JSONException, JsonSyntaxException {

        if (TextUtils.isEmpty(uafMessage)) {
            return null;
        }

        JSONObject object = new JSONObject(uafMessage);
        String op = object.getString("uafProtocolMessage");

        return new Gson().fromJson(op, AuthenticationRequest[].class);
    }


    public static DeregistrationRequest[] getDeregistrationRequest(String uafMessage) throws JSONException, JsonSyntaxException {

        if (TextUtils.isEmpty(uafMessage)) {
            return null;
        }

        JSONObject object = new JSONObject(uafMessage);
        String op = object.getString("uafProtocolMessage");

        return new Gson().fromJson(op, DeregistrationRequest[].class);
    }

    /**
     * Parses a trusted facets document into AppID and returns its facet list. Returns null for
     * empty input or when Gson yields no object.
     */
    public static AppID.TrustedFacets[] getTrustedFacets(String trustedFacetsJsonString) throws JsonSyntaxException {

        if (TextUtils.isEmpty(trustedFacetsJsonString)) {
            return null;
        }

        AppID appId = new Gson().fromJson(trustedFacetsJsonString, AppID.class);

        if (appId == null) {
            return null;
        }

        return appId.getTrustedFacets();
    }

    /**
     * Reads a GetInfo ASM response. Returns null unless the status is 0 and the payload parses
     * into a GetInfoOut with a non-null authenticator list.
     */
    public static GetInfoOut.Authenticator[]
    getAuthenticators(String asmMessage) throws JsonSyntaxException {

        GetInfoOut.Authenticator[] authenticators = null;

        if (TextUtils.isEmpty(asmMessage)) {
            return null;
        }

        Gson gson = new Gson();

        ASMResponse asmResponse = gson.fromJson(asmMessage, ASMResponse.class);

        if (asmResponse == null) {
            return null;
        }

        int statusCode = asmResponse.getStatusCode();

        if (statusCode != 0) {
            return null;
        }

        // Serializing the payload back to JSON and parsing it as GetInfoOut turns whatever object
        // Gson built for responseData into the typed class; the other ASM response readers use the
        // same round trip.
        String json = gson.toJson(asmResponse.getResponseData());

        GetInfoOut getInfoOut = gson.fromJson(json, GetInfoOut.class);

        if (getInfoOut == null) {
            return null;
        }

        authenticators = getInfoOut.getAuthenticators();

        if (authenticators == null) {
            return null;
        }

        return authenticators;
    }

    /**
     * Returns -1 when Gson yields no object, as it does for null or empty input. Callers can use
     * this to read the code that the typed readers below discard when they return null.
     */
    public static short getASMStatusCode(String asmMessage) throws JsonSyntaxException {

        Gson gson = new Gson();

        ASMResponse asmResponse = gson.fromJson(asmMessage, ASMResponse.class);

        if (asmResponse == null) {
            return -1;
        }

        return asmResponse.getStatusCode();
    }

    /**
     * create ASM Get Info Request Message in json form
     */
    public static String getASMGetInfo() {
        // A GetInfo request carries no authenticator index or args, only the request type and
        // version.
        ASMRequest asmGetInfo = new ASMRequest();

        asmGetInfo.setRequestType("GetInfo");

        Version version = new Version();
        version.setMajor((short) 1);
        version.setMinor((short) 0);
        asmGetInfo.setAsmVersion(version);

        return new Gson().toJson(asmGetInfo);
    }

    /**
     * create ASM Register Request Message in json form with parameters as below
     *
     * @param authenticatorIndex : Short
     * @param appId              : String of URI type
     * @param registerIn         : RegisterIn type
     */
    public static String getRegisterIn(Short authenticatorIndex, String appId, Object registerIn) {
        // This three-argument overload builds a request; the one-argument getRegisterIn below
        // instead parses args back into RegisterIn. The args object is serialized as given, so its
        // Gson field names form the args JSON.
        ASMRequest asmRequest = new ASMRequest();

        asmRequest.setRequestType("Register");
        asmRequest.setAuthenticatorIndex(authenticatorIndex);

        Version version = new Version();
        version.setMajor((short) 1);
        version.setMinor((short) 0);
        asmRequest.setAsmVersion(version);

        asmRequest.setArgs(registerIn);

        return new Gson().toJson(asmRequest);
    }


    /**
     * create ASM Authenticate Request Message in json form with parameters as below
     *
     * @param authenticatorIndex : Short
     * @param authenticateIn     : AuthenticateIn type
     */
    public static String getAuthenticateIn(Short authenticatorIndex, Object authenticateIn) {
        // Same layout as the Register request; only requestType and args differ.
        ASMRequest asmRequest = new ASMRequest();

        asmRequest.setRequestType("Authenticate");
        asmRequest.setAuthenticatorIndex(authenticatorIndex);

        Version version = new Version();
        version.setMajor((short) 1);
        version.setMinor((short) 0);
        asmRequest.setAsmVersion(version);

        asmRequest.setArgs(authenticateIn);

        return new Gson().toJson(asmRequest);
    }

    /**
     * create ASM Deregister Request Message in json form with parameters as below
     *
     * @param authenticatorIndex : Short
     * @param deregisterIn       : DeregisterIn type
     */
    public static String getDeregisterIn(Short authenticatorIndex, Object deregisterIn) {
        ASMRequest asmRequest = new ASMRequest();

        asmRequest.setRequestType("Deregister");
        asmRequest.setAuthenticatorIndex(authenticatorIndex);

        Version version = new Version();
        version.setMajor((short) 1);
        version.setMinor((short) 0);
        asmRequest.setAsmVersion(version);

        asmRequest.setArgs(deregisterIn);

        return new Gson().toJson(asmRequest);
    }

    /**
     * Returns the Register payload only for status 0. A non-zero status and an empty reply both
     * give null, so a caller that needs the code reads it with getASMStatusCode.
     */
    public static RegisterOut getRegisterOut(String asmMessage) throws JsonSyntaxException {

        Gson gson = new Gson();

        ASMResponse asmResponse = gson.fromJson(asmMessage, ASMResponse.class);

        if (asmResponse == null) {
            return null;
        }

        if (asmResponse.getStatusCode() != 0) {
            return null;
        }

        String json = gson.toJson(asmResponse.getResponseData());

        RegisterOut registerOut = gson.fromJson(json, RegisterOut.class);

        if (registerOut == null) {
            return null;
        }

        return registerOut;
    }

    /**
     * Same checks and round trip as getRegisterOut, producing AuthenticateOut.
     */
    public static AuthenticateOut getAuthenticateOut(String asmMessage) throws JsonSyntaxException {

        Gson gson = new Gson();

        ASMResponse asmResponse = gson.fromJson(asmMessage, ASMResponse.class);

        if (asmResponse == null) {
            return null;
        }

        if (asmResponse.getStatusCode() != 0) {
            return null;
        }

        String json = gson.toJson(asmResponse.getResponseData());

        AuthenticateOut authenticateOut = gson.fromJson(json, AuthenticateOut.class);

        if (authenticateOut == null) {
            return null;
        }

        return authenticateOut;
    }


    /**
     * Builds channel binding JSON from the peer's leaf certificate. serverEndPoint is the
     * base64url SHA-256 of its encoding, and tlsServerCertificate is the base64url encoding
     * itself. A null session, an empty chain, an unverified peer, an encoding failure or a missing
     * algorithm each give null.
     */
    public static String getChannelBindingString(SSLSession sslSession) throws JsonSyntaxException {

        if (sslSession == null) {
            return null;
        }

        try {
            X509Certificate certs[] = sslSession.getPeerCertificateChain();

            if (certs == null) {
                return null;
            }

            if (certs.length <= 0) {
                return null;
            }

            // Index 0 of the chain is the peer's own certificate; the rest of the chain is
            // ignored.
            byte[] certBytes = certs[0].getEncoded();

            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // SHA-256 always gives 32 bytes, so serverEndPoint has the same length whatever the
            // certificate size.
            byte[] digestedCertBytes = digest.digest(certBytes);

            String serverEndpoint = Base64.encodeUrl(digestedCertBytes);

            String tlsServerCertificate = Base64.encodeUrl(certBytes);

            ChannelBinding channelBinding = new ChannelBinding();
            channelBinding.setServerEndPoint(serverEndpoint);
            channelBinding.setTlsServerCertificate(tlsServerCertificate);

            return new Gson().toJson(channelBinding);

        } catch (SSLPeerUnverifiedException e) {
        } catch (CertificateEncodingException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Null or empty input becomes {}, so the result is a ChannelBinding with no fields set rather
     * than null. Other malformed text raises JsonSyntaxException.
     */
    public static ChannelBinding getChannelBindingObject(String channelBindingJsonString) throws JsonSyntaxException {
        Gson gson = new Gson();

        if (TextUtils.isEmpty(channelBindingJsonString)) {
            channelBindingJsonString = "{}";
        }

        return gson.fromJson(channelBindingJsonString, ChannelBinding.class);
    }

    /**
     * Serializes appID, challenge, facetID and channel binding to JSON, encodes it as UTF-8, and
     * returns base64url of those bytes.
     */
    public static String getFinalChallengeParams(String appId, String challenge,
                                                 String facetId, ChannelBinding channelBinding) {

        FinalChallengeParams finalChallengeParams = new FinalChallengeParams();
        finalChallengeParams.setAppID(appId);
        finalChallengeParams.setChallenge(challenge);

        if (channelBinding == null) {
            channelBinding = new ChannelBinding();   // Sends an empty channel binding when none is given
        }

        finalChallengeParams.setChannelBinding(channelBinding);
        finalChallengeParams.setFacetID(facetId);

        String jsonOfFinalChallengeParams = new Gson().toJson(finalChallengeParams);

        try {
            // UTF-8 is a charset the Java platform requires, so the catch and the null return
            // below are not reached in practice.
            return Base64.encodeUrl(jsonOfFinalChallengeParams.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }

    /**
     * Uses Gson defaults, so fields that are null are left out of the output.
     */
    public static String getJsonString(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * create ASM Get Registrations Request Message in json form with parameters as below
     *
     * @param authenticatorIndex : Short
     */
    public static String getASMGetRegs(Short authenticatorIndex) {
        // Unlike GetInfo, this request names the authenticator whose registrations are listed.
        ASMRequest asmGetRegs = new ASMRequest();

        asmGetRegs.setRequestType("GetRegistrations");
        Version version = new Version();
        version.setMajor((short) 1);
        version.setMinor((short) 0);
        asmGetRegs.setAsmVersion(version);
        asmGetRegs.setAuthenticatorIndex(authenticatorIndex);

        return new Gson().toJson(asmGetRegs);
    }

    /**
     * Returns GetRegistrationsOut for status 0, else null; null or empty input also gives null,
     * because Gson yields no object.
     */
    public static GetRegistrationsOut getRegistrationsOut(String asmMessage) {

        Gson gson = new Gson();

        ASMResponse asmResponse = gson.fromJson(asmMessage, ASMResponse.class);

        if (asmResponse == null) {
            return null;
        }

        if (asmResponse.getStatusCode() != 0) {
            return null;
        }

        String json = gson.toJson(asmResponse.getResponseData());

        return gson.fromJson(json, GetRegistrationsOut.class);
    }

    /**
     * Builds a GetInfo command as TLV bytes via toRawData and base64url-encodes them. On any
     * exception the stack trace is printed and an empty string is returned.
     */
    public static String getGetInfoCmdReq() {

        String msg = "";

        try {
            GetInfoCmd getInfoCmd = new GetInfoCmd();
            byte[] bmsg = getInfoCmd.toRawData();
            msg = Base64.encodeUrl(bmsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Encodes a register command the same way as getGetInfoCmdReq, from the app ID, final
     * challenge params, user ID bytes, attestation type and key handle access token. Failures
     * return an empty string.
     */
    public static String getRegisterCmdReq(byte[] appId, byte[] finalChallengeParams,
                                           byte[] userIdBytes, short attestationType, byte[] keyHandleAccessToken) {

        String msg = "";

        try {

            RegisterCmd registerCmd = new RegisterCmd(
                    (byte) 1, appId, finalChallengeParams, userIdBytes, attestationType, keyHandleAccessToken);

            byte[] registerCmdBytes = registerCmd.toRawData();

            msg = Base64.encodeUrl(registerCmdBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Sign command counterpart, adding transaction content, user verify token and key handle. The
     * encoded text is also passed to Logger.d under the AsmAuthResp tag before it is returned.
     */
    public static String getSignCmdReq(byte[] appId, byte[] finalChallengeParams, byte[] transactionContent, byte[] keyHandleAccessToken, byte[] userVerifyToken, byte[] keyHandle) {

        String msg = "";
        try {

        SignCmd signCmd = new SignCmd(
                (byte) 1, appId, finalChallengeParams, transactionContent, keyHandleAccessToken, userVerifyToken, keyHandle);
        byte[] signCmdBytes = signCmd.toRawData();
        msg = Base64.encodeUrl(signCmdBytes);

            Logger.d("AsmAuthResp", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Deregister command counterpart, built from the app ID, key ID bytes and key handle access
     * token.
     */
    public static String getDeRegisterCmd(byte[] appId, byte[] keyIdbytes, byte[] keyHandleAccessToken) {
        String msg = "";
        try {

            DeRegisterCmd deRegisterCmd = new DeRegisterCmd(
                    (byte) 1, appId, keyIdbytes, keyHandleAccessToken);
            byte[] deRegisterCmdBytes = deRegisterCmd.toRawData();
            msg = Base64.encodeUrl(deRegisterCmdBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * create ASM Get Registrations Response Message in json form with parameters as below
     *
     * @param getRegistrations : AppRegistration type ArrayList<AppRegistration>
     */
    public static String getGetRegistrations(ArrayList<AppRegistration> getRegistrations) {
        // Wraps the list in a GetRegistrationsOut with status 0. toArray with a presized array
        // gives an array of the same length in list order.
        ASMResponse asmGetRegs = new ASMResponse();

        GetRegistrationsOut getRegistrationsOut = new GetRegistrationsOut();
        AppRegistration[] appRegistrations = getRegistrations.toArray(new AppRegistration[getRegistrations.size()]);
        getRegistrationsOut.setAppRegs(appRegistrations);

        asmGetRegs.setStatusCode((short) 0);
        asmGetRegs.setResponseData(getRegistrationsOut);

        return new Gson().toJson(asmGetRegs);
    }

    /**
     * Parses ASM request JSON as it is; args stays in whatever form Gson gives it until one of the
     * converters below gives it a type.
     */
    public static ASMRequest getASMRequest(String asmReq) {
        return new Gson().fromJson(asmReq, ASMRequest.class);
    }

    /**
     * Decodes a base64url TLV authenticator reply into ASM JSON. The status tag is read as an
     * unsigned 16-bit value. Only when it is 0 are the assertion tag's raw bytes base64url-encoded
     * into AuthenticateOut, with scheme UAFV1TLV.
     */
    public static String getAuthenticateResponse(String asmAuthResp) {

        ASMResponse asmResponse = new ASMResponse();

        try {
            ByteInputStream asmAuthRes = new ByteInputStream(Base64.decodeUrl(asmAuthResp));
            HashMap<Integer, UAF1TLV> resps = UAF1TLVEncoder.decode(asmAuthRes);

            byte[] statusCodeByte = resps.get(TagsEnum.TAG_STATUS_CODE.id).value.toRawData();
            long statusCode = UnsignedUtil
                    .read_UAFV1_UINT16(new ByteInputStream(statusCodeByte));
            // The cast keeps the low 16 bits, so a status above 32767 appears negative; 0x8000
            // becomes -32768.
            asmResponse.setStatusCode((short) statusCode);

            if (statusCode == 0) {
                String assertion = Base64.encodeUrl(
                        resps.get(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id).value.toRawData());

                AuthenticateOut authenticateOut = new AuthenticateOut();
                authenticateOut.setAssertion(assertion);
                authenticateOut.setAssertionScheme("UAFV1TLV");
                asmResponse.setResponseData(authenticateOut);
            }
        } catch (Exception e) {
            // A bad encoding or a missing tag, where resps.get returns null, ends up here. The
            // response is still serialized with whatever status was set before the failure.
            e.printStackTrace();
        }

        return new Gson().toJson(asmResponse);
    }

    /**
     * Mirror of getAuthenticateResponse for registration: same tags and status rule, with the
     * assertion wrapped in RegisterOut.
     */
    public static String getRegisterResponse(String asmRegResp) {

        ASMResponse asmResponse = new ASMResponse();

        try {
            ByteInputStream asmRegRes = new ByteInputStream(Base64.decodeUrl(asmRegResp));
            HashMap<Integer, UAF1TLV> resps = UAF1TLVEncoder.decode(asmRegRes);

            byte[] statusCodeByte = resps.get(TagsEnum.TAG_STATUS_CODE.id).value.toRawData();
            long statusCode = UnsignedUtil
                    .read_UAFV1_UINT16(new ByteInputStream(statusCodeByte));
            asmResponse.setStatusCode((short) statusCode);

            if (statusCode == 0) {
                String assertion = Base64.encodeUrl(
                        resps.get(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id).value.toRawData());

                RegisterOut registerOut = new RegisterOut();
                registerOut.setAssertion(assertion);
                registerOut.setAssertionScheme("UAFV1TLV");
                asmResponse.setResponseData(registerOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Gson().toJson(asmResponse);
    }

    /**
     * The status starts as UAF_ASM_STATUS_ERROR and stays so when authenticators is null or the
     * TLV reply cannot be decoded. Only a decoded status of 0 attaches the given authenticators as
     * GetInfoOut.
     */
    public static String getAuthenticatorGetInfo(String getInfoResp, GetInfoOut.Authenticator[] authenticators) {

        short statusCode = FIDOProtocol.UAF_ASM_STATUS_ERROR;

        if (authenticators != null) {
            try {
                ByteInputStream msg = new ByteInputStream(Base64.decodeUrl(getInfoResp));
                HashMap<Integer, UAF1TLV> resps = UAF1TLVEncoder.decode(msg);
                byte[] statusCodeByte = resps.get(TagsEnum.TAG_STATUS_CODE.id).value.toRawData();
                long statusCodeLong = UnsignedUtil
                        .read_UAFV1_UINT16(new ByteInputStream(statusCodeByte));

                statusCode = (short) statusCodeLong;
            } catch (Exception e) {
                e.printStackTrace();
                statusCode = FIDOProtocol.UAF_ASM_STATUS_ERROR;
            }
        }

        ASMResponse asmGetInfo = new ASMResponse();
        asmGetInfo.setStatusCode(statusCode);

        if (statusCode == 0) {
            GetInfoOut getInfoOut = new GetInfoOut();
            getInfoOut.setAuthenticators(authenticators);
            asmGetInfo.setResponseData(getInfoOut);
        }

        return new Gson().toJson(asmGetInfo);
    }

    /**
     * Builds a response that holds only a status code, for replies with no payload.
     */
    public static String getASMResponse(short statusCode) {
        ASMResponse asmResponse = new ASMResponse();
        asmResponse.setStatusCode(statusCode);
        return new Gson().toJson(asmResponse);
    }

    /**
     * Converts an ASM request's generic args to RegisterIn by serializing and reparsing them; the
     * DeregisterIn and AuthenticateIn converters below do the same.
     */
    public static RegisterIn getRegisterIn(Object args) {
        Gson gson = new Gson();
        String registerInJson = gson.toJson(args);

        return gson.fromJson(registerInJson, RegisterIn.class);
    }

    public static DeregisterIn getDeregisterIn(Object args) {
        Gson gson = new Gson();
        String deregisterInJson = gson.toJson(args);

        return gson.fromJson(deregisterInJson, DeregisterIn.class);
    }

    public static AuthenticateIn getAuthenticateIn(Object args) {
        Gson gson = new Gson();
        String authenticateInJson = gson.toJson(args);

        return gson.fromJson(authenticateInJson, AuthenticateIn.class);
    }

    /**
     * True only when target is non-null and messageType equals MESSAGE_TYPE_REGISTRATION_REQUEST;
     * the request's fields are not examined.
     */
    public static boolean isValidMessage(int messageType, RegistrationRequest target) {
        if (target == null)
            return false;
        if (messageType != MESSAGE_TYPE_REGISTRATION_REQUEST) {
            return false;
        }

        return true;
    }
}
