/*
 * Wraps the platform fingerprint manager, which is looked up only on API level 23 or later. On
 * older levels the manager stays null, both checks return false and startListening does nothing.
 * startListening starts an authentication with a fresh cancellation signal, and stopListening
 * cancels that signal, so a scan is ended by calling stop after start.
 */
package com.lordara.fido.authenticator.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class FingerPrint {

    private FingerprintManager fingerprintManager = null;
    private CancellationSignal cancellationSignal;

    private Context context;

    public FingerPrint(Context ctx) {

        this.context = ctx;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            fingerprintManager =  context.getSystemService(FingerprintManager.class);
        }
    }

    public boolean isHardwareDetected() throws SecurityException {

        if(fingerprintManager == null)
            return false;

        return fingerprintManager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() throws SecurityException {

        if(fingerprintManager == null)
            return false;

        return fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject crypto
            , FingerprintManager.AuthenticationCallback callback) throws SecurityException {

        if(fingerprintManager == null)
            return;

        // A new signal is made on each call, and stopListening cancels whichever signal was
        // created last.
        cancellationSignal = new CancellationSignal();

        fingerprintManager.authenticate(crypto, cancellationSignal, 0, callback, null);
    }

    public void stopListening() {

        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

}
