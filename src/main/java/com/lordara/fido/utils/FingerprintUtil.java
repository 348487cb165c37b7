/*
 * Wraps the system fingerprint service to report whether the device has a sensor and enrolled
 * fingerprints. Both checks return false when the USE_FINGERPRINT permission is not granted.
 */
package com.lordara.fido.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.app.ActivityCompat;

public class FingerprintUtil {

    private FingerprintManager fingerprintManager;

    private Activity activity;
    public static FingerprintUtil mInstance;

    /**
     * The first Activity passed is kept for the life of the process, and later calls get that same
     * instance and ignore their argument.
     */
    public static FingerprintUtil getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new FingerprintUtil(activity);
        }
        return mInstance;
    }

    public FingerprintUtil(Activity activity) {
        this.activity = activity;
        fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean hasEnrolledFingerprints() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            // A false result here cannot be told apart from a device with no enrolled
            // fingerprints.
            return false;
        }
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return fingerprintManager.isHardwareDetected();
    }

}
