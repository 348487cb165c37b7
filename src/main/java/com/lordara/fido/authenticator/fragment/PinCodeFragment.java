/*
 * Collects a four-digit PIN through a secure keypad, decrypts what the keypad returns and hands
 * the PIN to the listener as a char array. onCreateView finds the four dot views, the input edit
 * text and the progress layout; onActivityCreated then starts the keypad only when KeyPadManager
 * reports type 0. textWatcher redraws the dots as the length changes and, at four characters,
 * takes the keypad's encrypted result and decrypts it on a DecryptTask thread, whose Handler
 * delivers the PIN back on the UI thread. The decrypting and awaitingResult flags stop a second
 * decryption and stop a finished PIN from also being reported as a cancel.
 */
package com.lordara.fido.authenticator.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.lordara.cryptox.util.Hex;
import com.lordara.fido.utils.KeyPadManager;
import com.lordara.fido.utils.ResourcesUtil;
import com.lordara.fido.widget.InputTextView;
import com.belnelor.keycryptm.Defines;
import com.belnelor.keycryptm.IxConfigureInputItem;
import com.belnelor.keycryptm.IxKeypadManageHelper;
import com.belnelor.keycryptm.IxResultItem;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class PinCodeFragment extends Fragment {
    private static final String TAG = PinCodeFragment.class.getCanonicalName();
    private InputTextView[] inputViews;
    private EditText inputEditText;
    private PinCodeInputListener inputListener;
    private FrameLayout progressLayout;

    private IxKeypadManageHelper keypadHelper;
    private IxConfigureInputItem inputConfig;
    /**
     * Set while a four-digit PIN is being decrypted, so another length-four change in the meantime
     * starts no second decryption.
     */
    private boolean decrypting = false;

    /**
     * Cleared once postProcInputs succeeds, so a keypad result processed after that is not
     * reported as a cancel.
     */
    private boolean awaitingResult = true;

    public interface PinCodeInputListener {
        void onComplete(char[] pin);

        void onCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the keypad handled the result and no PIN was completed, the input is cancelled.
        if (keypadHelper.processResults(requestCode, resultCode, data)) {
            if(awaitingResult) inputListener.onCancel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ResourcesUtil.getLayoutView(getActivity(), "lordara_fragment_pincode_authenticator");

        FrameLayout backButton = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_pincode_authenticator_backbutton_layout"));
        backButton.setOnClickListener(cancelClickListener);

        // Four dots, one per PIN digit; each index is the digit position the text watcher redraws.
        this.inputViews = new InputTextView[4];
        inputViews[0] = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_pincode_authenticator_input_first_textview"));
        inputViews[1] = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_pincode_authenticator_input_second_textview"));
        inputViews[2] = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_pincode_authenticator_input_third_textview"));
        inputViews[3] = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_pincode_authenticator_input_fourth_textview"));

        this.inputEditText = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_pincode_authenticator_input_edittext"));

        this.progressLayout = view.findViewById(ResourcesUtil.getId(getActivity(), "lordara_fragment_pincode_progressbar_layout"));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupKeypad();
    }

    private void setupKeypad() {
        // Any other keypad type leaves keypadHelper null and adds no text watcher, so no PIN is
        // collected on this screen.
        if (KeyPadManager.getKeyPadType() == 0) {
            inputEditText.addTextChangedListener(textWatcher);
            keypadHelper = new IxKeypadManageHelper(getActivity(), 32896);
            keypadHelper.setUiVisibility(Defines.FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON);
            keypadHelper.setCryptoPlugin(2048);
            keypadHelper.setSecureKeypadEventListener(new IxKeypadManageHelper.SecureKeypadEventListener() {
                @Override
                public void onChangeEditText(EditText view) {
                    return;
                }

                @Override
                public void onKeypadChangeHeight(int height) {
                    return;
                }

                @Override
                public void onInputViolationOccured(int violationType) {
                    return;
                }
            });

            inputConfig = new IxConfigureInputItem(inputEditText, Defines.KEYPAD_TYPE_NUMBER, Defines.SHUFFLE_TYPE_EXTEND);
            inputConfig.setRscId(inputEditText.getId());
            // Minimum and maximum of 4 allow exactly four digits, matching the four dots and the
            // length-4 check in textWatcher.
            inputConfig.setMinLength(4);
            inputConfig.setMaxLength(4);
            keypadHelper.configureInputBoxAndStart(inputEditText, inputConfig);
        }
    }

    /**
     * Must be set before the user can type or press back, since every path calls the listener
     * without a null check.
     */
    public void setOnPinCodeInputListener(PinCodeInputListener listener) {
        this.inputListener = listener;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keypadHelper != null) {
                // finish is skipped when no keypad was set up; the listener hears of the cancel
                // either way.
                keypadHelper.finish();
            }
            inputListener.onCancel();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String pinCode = editable.toString();
            if (!TextUtils.isEmpty(pinCode) && pinCode.length() != 0) {
                int pincodeLength = pinCode.length();
                // The last dot is drawn before the decrypting check, so a repeated length-four
                // change still shows it filled.
                if (pincodeLength == 4) {
                    inputViews[pincodeLength - 1].drawInputText(true);
                    if (decrypting) {
                        return;
                    }

                    progressLayout.setVisibility(View.VISIBLE);

                    decrypting = true;

                    // Detached so later changes to the text, such as the keypad's own, do not run
                    // this watcher again.
                    inputEditText.removeTextChangedListener(this);

                    // Only when postProcInputs succeeds is the encrypted result read and
                    // decryption started.
                    if (keypadHelper.postProcInputs()) {
                        awaitingResult = false;
                        IxResultItem resultItem = keypadHelper.getInputResult(inputEditText.getId());

                        // Built on the thread running afterTextChanged, the UI thread, so
                        // handleMessage runs there after the worker posts.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                progressLayout.setVisibility(View.GONE);
                                CharBuffer result = (CharBuffer) msg.obj;

                                // The keypad is closed before the listener sees the PIN; a null
                                // array means decryption produced nothing.
                                keypadHelper.finish();

                                inputListener.onComplete(result != null ? result.array() : null);

                                // Reset only after delivery, so a new four-digit entry cannot
                                // start while the listener is still being called.
                                decrypting = false;

                                super.handleMessage(msg);
                            }
                        };
                        DecryptTask decryptTask = new DecryptTask(handler, resultItem);
                        decryptTask.start();
                    }
                } else if (pincodeLength < 4) {
                    // Lengths 1 to 3 fill up to the last digit typed and clear the next dot; e.g.
                    // length 2 fills the second dot and clears the third, which also undoes a
                    // deleted digit.
                    inputViews[pincodeLength].drawInputText(false);

                    inputViews[pincodeLength - 1].drawInputText(true);
                }
            } else {
                // Empty text clears all four dots.
                for (InputTextView inputTextView : inputViews) {
                    inputTextView.drawInputText(false);
                }
            }
        }
    };

    /**
     * Worker thread that turns the keypad's encrypted input into a CharBuffer and posts one
     * message, carrying null when the item is missing or decryption fails.
     */
    private class DecryptTask extends Thread {
        private Handler handler;
        private IxResultItem resultItem;

        public DecryptTask(Handler handler, IxResultItem resultItem) {
            this.handler = handler;
            this.resultItem = resultItem;
        }

        @Override
        public void run() {
            super.run();
            CharBuffer cbuf = null;
            if (resultItem != null) {
                // The number of leading decrypted bytes that are decoded as the PIN.
                int length = resultItem.getEncDataLen();
                byte[] masterKey = resultItem.getMasterKey();
                String encData = resultItem.getEncData();

                try {
                    // The keypad's master key is run through KeyPadManager's PBKDF2 step to get
                    // the key that decrypts the hex-decoded input.
                    byte[] enKey = KeyPadManager.getPbkdf2Key(masterKey);

                    byte[] decrypted = KeyPadManager.decryptInputData(enKey, Hex.hexToByteArray(encData));

                    if (decrypted != null) {
                        // The buffer holds exactly length bytes; put throws when decrypted is
                        // shorter, which the catch turns into a null result.
                        ByteBuffer pinBytes = ByteBuffer.allocate(length);
                        pinBytes.put(decrypted, 0, length);
                        // flip sets the limit at length and the position at zero, so the UTF-8
                        // decoder reads only the PIN bytes.
                        pinBytes.flip();
                        // The handler later passes this CharBuffer's backing array to onComplete
                        // through array().
                        cbuf = Charset.forName("UTF-8").newDecoder().decode(pinBytes);
                        // wipe the plain PIN bytes from the array and the buffer
                        for (int i = 0; i < decrypted.length; i++) {
                            decrypted[i] = (byte) 0;
                        }
                        pinBytes.clear();
                        pinBytes.put(decrypted, 0, length);
                    }
                } catch (Exception e) {
                }
            }
            // Posted whether or not decryption worked, so the handler always hides the progress
            // and resets decrypting.
            postResult(cbuf);
        }

        private void postResult(CharBuffer result) {
            // obtainMessage takes a Message from the shared pool already targeted at this handler.
            Message msg = handler.obtainMessage();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
}
