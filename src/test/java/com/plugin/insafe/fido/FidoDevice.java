package com.plugin.insafe.fido;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.hardware.fingerprint.FingerprintManager;

import androidkeystore.AndroidKeyStoreStandIn;

import com.lordara.fido.core.tlv.ByteInputStream;
import com.lordara.fido.core.tlv.TagsEnum;
import com.lordara.fido.core.tlv.UAF1TLV;
import com.lordara.fido.core.tlv.UAF1TLVEncoder;
import com.lordara.fido.utils.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

/**
 * The phone's, the person's and the RP server's part in the FIDO jobs, for the tests and the page example:
 * the app's signing certificate and AndroidKeyStore as a device has them, the permission prompt, the
 * fingerprint sensor, and reading the page's uafResponse as the RP server does.
 */
public final class FidoDevice {
    public static final String SIGNING_CERT = "stubs/fido/app-signing-cert.pem";

    /** The device as it comes: AndroidKeyStore, and the package manager knowing the app's signing certificate. */
    public static byte[] setUp(Activity app, String certFile) throws Exception {
        AndroidKeyStoreStandIn.install();
        String pem = new String(Files.readAllBytes(Paths.get(certFile)));
        byte[] cert = java.util.Base64.getMimeDecoder().decode(pem.substring(pem.indexOf("-----BEGIN CERTIFICATE-----") + 27, pem.indexOf("-----END")));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(cert) };
        return cert;
    }

    /** The facet ID of an app signed with cert, as the UAF client computes it. */
    public static String facetID(byte[] cert) throws Exception {
        return "android:apk-key-hash:" + java.util.Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert));
    }

    /** The person accepts the app's last permission prompt. */
    public static void grantRequestedPermissions(Activity app) {
        shadowOf(app.getApplication()).grantPermissions(shadowOf(app).getLastRequestedPermission().requestedPermissions);
    }

    public static ShadowFingerprintManager sensor(Activity app) {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** A sensor with this many enrolled fingers (none: no sensor at all). */
    public static void fingerprintSensor(Activity app, Integer fingers) {
        sensor(app).setIsHardwareDetected(fingers != null);
        sensor(app).setDefaultFingerprints(fingers == null ? 0 : fingers);
    }

    /** The first assertion's TLVs in the uafResponse of a page call responseX('1', "<uafResponse>", ...). */
    public static HashMap<Integer, UAF1TLV> assertion(String url) throws Exception {
        return assertionOf(new JSONArray("[" + url.substring(url.indexOf(',') + 1, url.lastIndexOf(',')) + "]").getString(0));
    }

    /** The first assertion's TLVs in a {"uafResponse": ...} message. */
    public static HashMap<Integer, UAF1TLV> assertionOf(String json) throws Exception {
        String uaf = new JSONObject(json).getString("uafResponse");
        String assertion = new JSONArray(uaf).getJSONObject(0).getJSONArray("assertions").getJSONObject(0).getString("assertion");
        return UAF1TLVEncoder.decode(new ByteInputStream(Base64.decodeUrl(assertion)));
    }

    /** The KeyID the RP server records from the page's last successful registration. */
    public static String lastKeyID(List<String> output) throws Exception {
        for (int i = output.size() - 1; i >= 0; i--) {
            if (output.get(i).startsWith("javascript:responseRegistration('1',")) {
                return Base64.encodeUrl(assertion(output.get(i)).get(TagsEnum.TAG_KEYID.id).value.toRawData());
            }
        }
        throw new IllegalStateException("no registration yet");
    }
}
