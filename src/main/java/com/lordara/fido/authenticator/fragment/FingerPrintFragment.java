/*
 * Shows the fingerprint screen and runs one fingerprint check bound to a Mac supplied by the
 * caller. startFingerPrint stores the listener, wraps the Mac in a CryptoObject and starts the
 * sensor with authCallback; onDestroy stops the FingerPrint that call made, so it relies on
 * startFingerPrint having run first. On success the released Mac is run over a fixed byte input
 * and the Base64 URL result goes to the listener. Sensor errors, rejected fingers and the back
 * button reach the listener through their own callbacks.
 */
package com.lordara.fido.authenticator.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.lordara.fido.authenticator.utils.FingerPrint;
import com.lordara.fido.utils.Base64;
import com.lordara.fido.utils.ResourcesUtil;

import javax.crypto.Mac;

public class FingerPrintFragment extends Fragment {
    private FingerPrint fingerPrint;
    /**
     * Fixed message the authenticated Mac is run over; a different byte sequence changes every
     * value sent to the listener.
     */
    private final static byte[] macInput = { 'i','n','i','t','e','c','h','_','i','n','p','u','t','_','d','a','t','a' };
    private FingerPrintListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ResourcesUtil.getLayoutView(getActivity(), "lordara_fragment_fingerprint_authenticator");

        FrameLayout backButton = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_fingerprint_authenticator_backbutton_layout"));
        backButton.setOnClickListener(cancelClickListener);

        return view;
    }

    /**
     * Each call replaces the listener and creates a new FingerPrint, so results go only to the
     * latest listener.
     */
    public void startFingerPrint(Activity activity, Mac macObject, FingerPrintListener listener) {
        this.listener = listener;

        fingerPrint = new FingerPrint(activity);

        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(macObject);
        fingerPrint.startListening(cryptoObject, authCallback);
    }

    /**
     * However the screen was left (its back button, the device's back key, a result), the sensor
     * stops listening with it, so no later touch reaches the listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fingerPrint.stopListening();
    }

    public interface FingerPrintListener {
        void onAuthenticationError(int errMsgId, CharSequence errString);
        void onAuthenticationSucceeded(String data);
        void onAuthenticationFailed();
        void onError(int errorCode, String errorMsg);
        void onCancel();
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onCancel();
        }
    };

    private FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            // An error ends the session, so the sensor is released before the listener is told.
            fingerPrint.stopListening();
            listener.onAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            // The Mac handed in to startFingerPrint comes back through the result once the finger
            // is accepted.
            Mac macObject = result.getCryptoObject().getMac();

            try {
                byte[] macBuffer = macObject.doFinal(macInput);
                listener.onAuthenticationSucceeded(Base64.encodeUrl(macBuffer));
            } catch (IllegalStateException e) {
                listener.onAuthenticationFailed();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            listener.onAuthenticationFailed();
        }
    };
}
