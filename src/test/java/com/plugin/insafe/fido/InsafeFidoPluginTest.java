/*
 * Drives the plugin's FIDO UAF actions under Robolectric as a page would, through cordova.exec on
 * a CordovaPage, while the test builds the RP server's requests and checks the answers. Each test
 * boots a fresh page and device; most then call ready() to grant permissions and enrol a finger,
 * register, authenticate or deregister, and finish the user step by touching the simulated sensor
 * or typing a PIN. Results arrive as javascript: URLs in page.output, which FidoDevice decodes
 * into TLVs whose signatures are verified with the platform's RSASSA-PSS, as the server would.
 * Other tests reach the ASM, the key database and a plain WebView host directly.
 */
package com.plugin.insafe.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.fido.INISafeFido;
import com.lordara.fido.asm.ASMActivity;
import com.lordara.fido.authenticator.db.AuthenticatorDBHelper;
import com.lordara.fido.authenticator.db.RawKeyHandleDAO;
import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAF1TLVEncoder;
import com.lordara.fido.utils.Base64;
import com.lordara.fido.utils.ResourcesUtil;
import com.lordara.fido.webview.WebViewInterface;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;
import com.plugin.security.CordovaPage;
import com.plugin.security.KeypadUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.spec.PBEKeySpec;

/** The plugin's actions with the fingerprint and the PIN, through the page's cordova.exec; the test plays the RP server. */
@RunWith(RobolectricTestRunner.class)
public class InsafeFidoPluginTest {
    /**
     * The AAID the registration and authentication policies name; a different AAID finds no
     * authenticator.
     */
    static final String AAID = "4C44#0001";

    /**
     * Created anew by boot() before every test, so output lines and screens never carry over
     * between tests.
     */
    CordovaPage page;
    /**
     * Derived from the signing certificate installed on the package manager, so it matches what
     * the UAF client computes for the app; every header sends it as appID.
     */
    String facetID;

    @Before
    public void boot() throws Exception {
        page = new CordovaPage();
        facetID = FidoDevice.facetID(FidoDevice.setUp(page.activity, FidoDevice.SIGNING_CERT));
    }

    /**
     * The setup most flows need: checkPermission raises the permission prompt, the person accepts
     * it, and one enrolled finger makes the sensor usable.
     */
    void ready() {
        page.exec("InsafeFidoPlugin", "checkPermission", "[]");
        FidoDevice.grantRequestedPermissions(page.activity);
        FidoDevice.fingerprintSensor(page.activity, 1);
    }

    /**
     * Returns the first line the action writes to page.output, or null when it writes nothing at
     * once; results that come later, after the user step, are read with page.last().
     */
    String exec(String action, String args) {
        int from = page.output.size();
        page.exec("InsafeFidoPlugin", action, args);
        return page.output.size() > from ? page.output.get(from) : null;
    }

    /**
     * Reports a successful match, then settles the page so callbacks and activity results run and
     * the response reaches page.output.
     */
    void touchSensor() {
        FidoDevice.sensor(page.activity).authenticationSucceeds();
        page.settle();
    }

    /**
     * A UAF header for protocol version 1.0 with the given operation and the facet ID as appID.
     */
    JSONObject header(String op) throws Exception {
        return new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0)).put("op", op).put("appID", facetID);
    }

    /** The page's args: the verify type and the RP server's reply holding the UAF request. */
    String args(String type, JSONObject request) throws Exception {
        // The RP reply travels as a string inside the page's argument object; USR_ID names the
        // user the plugin reports back on authentication.
        return new JSONArray().put(new JSONObject().put("USER_VERIFY_TYPE", type).put("RESPONSE", reply(request)).put("USR_ID", "alice")).toString();
    }

    /** The RP server's reply holding the UAF request. */
    static String reply(JSONObject request) throws Exception {
        // uafRequest holds the request array serialised to a JSON string, not a nested array.
        return new JSONObject().put("uafRequest", new JSONArray().put(request).toString()).toString();
    }

    static String replyIn(String args) throws Exception {
        // Takes the reply back out of the page's arguments for the WebView interface, which
        // receives only the reply.
        return new JSONArray(args).getJSONObject(0).getString("RESPONSE");
    }

    String challenge() {
        // nanoTime makes each challenge distinct within a run; Base64url is the encoding UAF uses
        // for challenges.
        return Base64.encodeUrl(("challenge-" + System.nanoTime()).getBytes());
    }

    JSONObject policy(JSONObject criteria) throws Exception {
        // accepted is a list of alternatives, each a list of criteria; here there is one
        // alternative with one criterion.
        return new JSONObject().put("accepted", new JSONArray().put(new JSONArray().put(criteria)));
    }

    String regRequest(String aaid, String type) throws Exception {
        // The inisafe_verification_type extension carries the verify type: "2" leads to the
        // fingerprint screen and "4" to the PIN screen in these tests.
        JSONObject header = header("Reg").put("exts", new JSONArray().put(new JSONObject().put("id", "inisafe_verification_type").put("data", type)));
        return args(type, new JSONObject().put("header", header).put("challenge", challenge()).put("username", "alice")
                .put("policy", policy(new JSONObject().put("aaid", new JSONArray().put(aaid)))));
    }

    String authRequest(String keyID, String type) throws Exception {
        // The policy names the KeyID, so only the authenticator holding that registration
        // qualifies.
        return args(type, new JSONObject().put("header", header("Auth")).put("challenge", challenge())
                .put("policy", policy(new JSONObject().put("aaid", new JSONArray().put(AAID)).put("keyIDs", new JSONArray().put(keyID)))));
    }

    /**
     * Checks as the RP server does: RSASSA-PSS with SHA-256, MGF1 over SHA-256, a 32-byte salt and
     * trailer 1, over the raw data of the signed TLV.
     */
    static boolean verifies(PublicKey key, UAF1TLV signature, UAF1TLV signed) throws Exception {
        Signature pss = Signature.getInstance("RSASSA-PSS");
        pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        pss.initVerify(key);
        pss.update(signed.toRawData());
        return pss.verify(signature.value.toRawData());
    }

    /** Registers with the fingerprint; returns the registration's TLVs once its attestation verifies with the attestation certificate. */
    HashMap<Integer, UAF1TLV> register() throws Exception {
        // The registration answer only appears after the sensor is touched, so the return value
        // here is not used.
        exec("register", regRequest(AAID, "2"));
        touchSensor();
        // A successful registration URL starts with status '1' and ends with the verify type
        // echoed back.
        assertTrue(page.last(), page.last().startsWith("javascript:responseRegistration('1',") && page.last().endsWith(",\"2\");"));
        HashMap<Integer, UAF1TLV> tlv = FidoDevice.assertion(page.last());
        // The attestation certificate inside the registration carries the key that signs the KRD
        // TLV.
        PublicKey attestation = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(tlv.get(TagsEnum.TAG_ATTESTATION_CERT.id).value.toRawData())).getPublicKey();
        // The KRD signature verifying under the attestation key is what lets the server trust the
        // registered public key.
        assertTrue(verifies(attestation, tlv.get(TagsEnum.TAG_SIGNATURE.id), tlv.get(TagsEnum.TAG_UAFV1_KRD.id)));
        assertEquals(AAID, new String(tlv.get(TagsEnum.TAG_AAID.id).value.toRawData()));
        return tlv;
    }

    @Test
    public void checkPermissionAsksThenGrants() {
        // Before the grant the action answers false and raises the permission prompt.
        assertEquals("ok false", exec("checkPermission", "[]"));
        assertEquals(100, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        FidoDevice.grantRequestedPermissions(page.activity);
        assertEquals("ok true", exec("checkPermission", "[]"));
    }

    @Test
    public void checkHardware() {
        ready();
        // Hardware present but no enrolled finger answers 1; one finger answers 2.
        FidoDevice.fingerprintSensor(page.activity, 0);
        assertEquals("ok 1", exec("checkHardware", "[]"));
        FidoDevice.fingerprintSensor(page.activity, 1);
        assertEquals("ok 2", exec("checkHardware", "[]"));
    }

    @Test
    public void getRequestRegAndWrongVerifyType() throws Exception {
        ready();
        // substring(3) drops the "ok " prefix before the reply is parsed as JSON.
        JSONObject request = new JSONObject(exec("getRequestReg", "[{\"USER_VERIFY_TYPE\":\"2\",\"USR_ID\":\"alice\"}]").substring(3));
        assertEquals("Reg", request.getString("operation"));
        assertEquals("alice", request.getString("user_id"));
        assertEquals("2", request.getString("verify_type"));
        // Verify type "3" is refused, so the reply starts with "error ".
        assertTrue(exec("getRequestAuth", "[{\"USER_VERIFY_TYPE\":\"3\",\"USR_ID\":\"alice\"}]").startsWith("error "));
    }

    @Test
    public void registerWithFingerprint() throws Exception {
        ready();
        register();
        // An AAID the device does not have makes registration fail with status '0', a false flag
        // and code '5'.
        exec("register", regRequest("FFFF#0001", "2"));
        assertTrue(page.last(), page.last().startsWith("javascript:responseRegistration('0',") && page.last().endsWith(",false,'5');"));
    }

    @Test
    public void authWithFingerprintAddsUserInfo() throws Exception {
        ready();
        HashMap<Integer, UAF1TLV> reg = register();
        String keyID = Base64.encodeUrl(reg.get(TagsEnum.TAG_KEYID.id).value.toRawData());
        // Adds CERT_TYPE "1" to the page's arguments by text replacement; the success URL then
        // ends with the user ID and the uafResponse gains __USER_ID.
        exec("auth", authRequest(keyID, "2").replace("\"USR_ID\"", "\"CERT_TYPE\":\"1\",\"USR_ID\""));
        touchSensor();
        String url = page.last();
        assertTrue(url, url.startsWith("javascript:responseAuthentication('1',") && url.endsWith(",\"alice\");"));
        // The URL's second argument lies between its first and last commas; wrapping it in
        // brackets lets JSONArray parse the quoted string.
        assertEquals("alice", new JSONObject(new JSONArray("[" + url.substring(url.indexOf(',') + 1, url.lastIndexOf(',')) + "]").getString(0)).getString("__USER_ID"));
        byte[] raw = reg.get(TagsEnum.TAG_PUB_KEY.id).value.toRawData();
        // The registration's public key TLV holds a 256-byte modulus followed by the exponent
        // bytes, both read as unsigned big-endian numbers.
        PublicKey user = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, Arrays.copyOf(raw, 256)), new BigInteger(1, Arrays.copyOfRange(raw, 256, raw.length))));
        HashMap<Integer, UAF1TLV> auth = FidoDevice.assertion(url);
        // The authentication signature covers the signed-data TLV and verifies with the user's
        // registered key, not the attestation key.
        assertTrue(verifies(user, auth.get(TagsEnum.TAG_SIGNATURE.id), auth.get(TagsEnum.TAG_UAFV1_SIGNED_DATA.id)));
    }

    @Test
    public void deRegisterRemovesTheKey() throws Exception {
        ready();
        String keyID = Base64.encodeUrl(register().get(TagsEnum.TAG_KEYID.id).value.toRawData());
        JSONObject authenticator = new JSONObject().put("aaid", AAID).put("keyID", keyID);
        // Deregistration names the authenticator by its AAID and the KeyID from registration.
        exec("deRegister", args("2", new JSONObject().put("header", header("Dereg")).put("authenticators", new JSONArray().put(authenticator))));
        assertEquals("javascript:responseDeRegistration('1',\"2\");", page.last());
        // With the key gone, authentication with its KeyID finds no suitable authenticator and
        // reports '5'.
        exec("auth", authRequest(keyID, "2"));
        // the ASM no longer lists the key: no suitable authenticator
        assertTrue(page.last(), page.last().startsWith("javascript:responseAuthentication('0',") && page.last().endsWith(",'5');"));
        // The same KeyID under an unknown AAID: deregistration fails with an empty field and '5'.
        JSONObject other = new JSONObject().put("aaid", "FFFF#0001").put("keyID", keyID);
        exec("deRegister", args("2", new JSONObject().put("header", header("Dereg")).put("authenticators", new JSONArray().put(other))));
        assertTrue(page.last(), page.last().startsWith("javascript:responseDeRegistration('0',") && page.last().endsWith(",'','5');"));
    }

    /** Leaving the fingerprint screen by its back button, or its ending without a result, cancels; the sensor stops listening. */
    @Test
    public void leavingTheFingerprintScreenCancels() throws Exception {
        ready();
        exec("register", regRequest(AAID, "2"));
        Activity authenticator = page.top();
        // The back button is found by resource name, since it lives in the authenticator's own
        // layout.
        authenticator.findViewById(ResourcesUtil.getId(authenticator, "lordara_fragment_fingerprint_authenticator_backbutton_layout")).performClick();
        page.settle();
        // A cancelled registration is reported with code '53'.
        assertTrue(page.last(), page.last().startsWith("javascript:responseRegistration('0',") && page.last().endsWith(",false,'53');"));
        // The sensor stopped listening, so reporting a match now throws because no authentication
        // is in progress.
        assertThrows(IllegalStateException.class, FidoDevice.sensor(page.activity)::authenticationSucceeds);
        // Counts lines before the second try: the exec writes one line and the cancel another,
        // hence shown + 2.
        int shown = page.output.size();
        exec("register", regRequest(AAID, "2"));
        // Finishing the screen without setting a result is treated as a cancel too.
        page.top().finish();
        page.settle();
        assertEquals(shown + 2, page.output.size());
        assertTrue(page.last(), page.last().endsWith(",false,'53');"));
    }

    /** The ASM answers an Authenticate request that names no key with an error. */
    @Test
    public void asmAnswersAnAuthenticateWithNoKeyIDs() throws Exception {
        // An ASM Authenticate request whose keyIDs list is empty, with an otherwise complete set
        // of arguments.
        String request = "{\"requestType\":\"Authenticate\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"" + facetID + "\",\"keyIDs\":[],\"finalChallenge\":\"Y2hhbGxlbmdl\"}}";
        // Starts the ASM activity directly with the request in its message extra, without going
        // through the plugin.
        ASMActivity asm = Robolectric.buildActivity(ASMActivity.class, new Intent().putExtra("message", request)).setup().get();
        // The ASM answers with status code 15 in the result intent.
        assertEquals("{\"statusCode\":15}", shadowOf(asm).getResultIntent().getStringExtra("message"));
    }

    /** An app's own activity hosting INISafeFido on a plain WebView: it hands its results to INISafeFido. */
    public static class Host extends Activity {
        /**
         * Assigned after the activity is built and before any flow starts, so onActivityResult
         * always finds it.
         */
        INISafeFido fido;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwards every result so INISafeFido receives the outcome of the authenticator
            // screens it starts from this activity.
            fido.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page's inisafefido.requestRegistration/Authentication/Deregistration in a plain WebView. */
    @Test
    public void plainWebViewReachesTheSameFlows() throws Exception {
        ready();
        // An ordinary activity, not the Cordova page, hosts INISafeFido here.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> results = new ArrayList<>();
        // The listener records each outcome as the error code then the message, so results can be
        // checked in order.
        host.fido = new INISafeFido(host, new INISafeFido.OnINISafeFidoListener() {
            public void uafOperationResult(int errorCode, String message) {
                results.add(errorCode + " " + message);
            }

            public void onErrorRequestPermissions(ArrayList<String> lackPermission) {
                results.add("permissions " + lackPermission);
            }
        });
        WebView webView = new WebView(host);
        // Registers the JavaScript object on the WebView; the test fetches it by the name
        // inisafefido and calls it as page script would.
        host.fido.addJavascriptInterface(webView);
        WebViewInterface inisafefido = (WebViewInterface) shadowOf(webView).getJavascriptInterface("inisafefido");
        page.hostOn(host);

        inisafefido.requestRegistration(replyIn(regRequest(AAID, "2")));
        page.settle();
        touchSensor();
        // Error code 0 marks success here, followed by the uafResponse JSON.
        assertTrue(results.toString(), results.get(0).startsWith("0 {\"uafResponse\""));
        // substring(2) drops the "0 " prefix before the assertion is read.
        String keyID = Base64.encodeUrl(FidoDevice.assertionOf(results.get(0).substring(2)).get(TagsEnum.TAG_KEYID.id).value.toRawData());
        inisafefido.requestAuthentication(replyIn(authRequest(keyID, "2")));
        page.settle();
        touchSensor();
        assertTrue(results.toString(), results.get(1).startsWith("0 {\"uafResponse\""));
        JSONObject authenticator = new JSONObject().put("aaid", AAID).put("keyID", keyID);
        // Deregistration receives the bare reply and reports "0 2" with no user step.
        inisafefido.requestDeregistration(reply(new JSONObject().put("header", header("Dereg")).put("authenticators", new JSONArray().put(authenticator))));
        page.settle();
        assertEquals("0 2", results.get(2));
    }

    /** The person types digits on the number pad over the PIN screen. */
    void typePin(String digits) {
        // Types on the number pad over the top screen, then settles so a completed entry posts its
        // result.
        KeypadUser.type(page.top(), digits);
        page.settle();
    }

    /** Registers with the PIN on the secure number pad; returns the new key's KeyID. */
    String registerPin() throws Exception {
        // Verify type "4" shows the PIN screen; four digits complete the entry.
        exec("register", regRequest(AAID, "4"));
        typePin("1357");
        assertTrue(page.last(), page.last().startsWith("javascript:responseRegistration('1',") && page.last().endsWith(",\"4\");"));
        return Base64.encodeUrl(FidoDevice.assertion(page.last()).get(TagsEnum.TAG_KEYID.id).value.toRawData());
    }

    @Test
    public void registerWithPin() throws Exception {
        ready();
        registerPin();
    }

    @Test
    public void authWithPin() throws Exception {
        ready();
        // Authentication uses the PIN chosen at registration, so the stored private key decrypts.
        exec("auth", authRequest(registerPin(), "4"));
        typePin("1357");
        assertTrue(page.last(), page.last().startsWith("javascript:responseAuthentication('1',") && page.last().endsWith(",\"alice\");"));
    }

    @Test
    public void deRegisterRemovesThePinKey() throws Exception {
        ready();
        String keyID = registerPin();
        JSONObject authenticator = new JSONObject().put("aaid", AAID).put("keyID", keyID);
        exec("deRegister", args("4", new JSONObject().put("header", header("Dereg")).put("authenticators", new JSONArray().put(authenticator))));
        assertEquals("javascript:responseDeRegistration('1',\"4\");", page.last());
        // After deregistration the KeyID is unknown, so authentication finds no suitable
        // authenticator and reports '5'.
        exec("auth", authRequest(keyID, "4"));
        assertTrue(page.last(), page.last().startsWith("javascript:responseAuthentication('0',") && page.last().endsWith(",'5');"));
    }

    /** The registration's answer to the ASM carries the assertion, not the key handle that holds the private key. */
    @Test
    public void registrationAnswerHoldsNoKeyHandle() throws Exception {
        ready();
        exec("register", regRequest(AAID, "2"));
        Activity authenticator = page.top();
        touchSensor();
        // The result intent the authenticator screen returns to the ASM carries its answer as
        // Base64url TLVs in the "tlv" extra.
        String answer = shadowOf(authenticator).getResultIntent().getStringExtra("tlv");
        HashMap<Integer, UAF1TLV> tlv = UAF1TLVEncoder.decode(new ByteInputStream(Base64.decodeUrl(answer)));
        assertTrue(tlv.containsKey(TagsEnum.TAG_UAFV1_KRD.id));
        assertFalse(tlv.containsKey(TagsEnum.TAG_KEYHANDLE.id));
    }

    /** A new PIN key is stored under PBES2 (PBKDF2 with HMAC-SHA256); one stored under PBEWithMD5AndDES still opens. */
    @Test
    public void pinKeyIsStoredUnderPbes2AndAnOldOneStillOpens() throws Exception {
        ready();
        String keyID = registerPin();
        // A where clause on the KeyID column; Base64url text contains no quote, so quoting it this
        // way is enough.
        String where = "KeyID='" + keyID + "'";
        Cursor row = AuthenticatorDBHelper.getInstance(page.activity).getCursor(where);
        row.moveToFirst();
        // UAuthPrivP holds the private key encrypted under the PIN, parsed here as an
        // EncryptedPrivateKeyInfo.
        EncryptedPrivateKeyInfo stored = new EncryptedPrivateKeyInfo(RawKeyHandleDAO.getUAuthPrivP(row));
        row.close();
        assertEquals("PBES2", stored.getAlgorithmID().getAlgName());
        PBES2Data pbes2 = new PBES2Data(stored.getAlgorithmID().getParameter());
        assertEquals("hmacWithSHA256", pbes2.getPRFAlgorithm().getAlgName());
        assertTrue(pbes2.getIterationCount() >= 10000);
        // Builds a PBEWithMD5AndDES algorithm ID with parameters from the provider's PBE
        // generator, the format of a key stored under the older scheme.
        AlgorithmID md5des = new AlgorithmID("PBEWithMD5AndDES");
        AlgorithmParameterGenerator generator = AlgorithmParameterGenerator.getInstance("PBE", "Lordara");
        generator.init(32, new SecureRandom());
        md5des.setParameter(generator.generateParameters().getEncoded());
        // Decrypts the new row with the PIN to get the plain private key.
        PrivateKeyInfo key = new PrivateKeyInfo(stored.decrypt(new PBEKeySpec("1357".toCharArray())));
        ContentValues values = new ContentValues();
        // Re-encrypts that key under PBEWithMD5AndDES with the same PIN and writes it over the
        // PBES2 row.
        values.put("UAuthPrivP", new EncryptedPrivateKeyInfo(key, new PBEKeySpec("1357".toCharArray()), md5des).getEncoded());
        AuthenticatorDBHelper.getInstance(page.activity).update(values, where);
        // Authentication must still open the key stored under the older scheme.
        exec("auth", authRequest(keyID, "4"));
        typePin("1357");
        assertTrue(page.last(), page.last().startsWith("javascript:responseAuthentication('1',"));
    }

    /** The PIN rules: three digits don't complete the entry; a wrong PIN doesn't decrypt the private key. */
    @Test
    public void shortPinWaitsAndWrongPinIsDenied() throws Exception {
        ready();
        exec("auth", authRequest(registerPin(), "4"));
        int shown = page.output.size();
        // Three digits leave the entry incomplete, so nothing new reaches the output.
        typePin("246");
        assertEquals(shown, page.output.size());
        // The fourth digit completes 2468, which is not the registered PIN; the key does not
        // decrypt and '50' is reported.
        typePin("8");
        assertTrue(page.last(), page.last().startsWith("javascript:responseAuthentication('0',") && page.last().endsWith(",'50');"));
    }
}
