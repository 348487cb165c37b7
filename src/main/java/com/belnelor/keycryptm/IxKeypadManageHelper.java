package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belnelor.keycryptm.plugins.DefaultCryptoPlugin;
import com.belnelor.keycryptm.plugins.IxCryptoPlugin;
import com.belnelor.truemessage.CryptoOperationException;
import com.belnelor.truemessage.InvalidServerKeyException;
import com.belnelor.truemessage.IxTrueMessage;

import java.util.ArrayList;

/**
 * Secure Keypad manager.
 */
public class IxKeypadManageHelper implements IKeypadHelperListener {

    /**
     * Must be an Activity: startKeypad and onTouchFromKeypadView cast it to Activity and fail with
     * ClassCastException otherwise.
     */
    Context appContext;

    /**
     * last context of request
     */
    private Context currentInputContext;

    /**
     * last focused android EditBox
     */
    private EditText focusedInputBox;

    /**
     * Normal input box that gets the default soft keyboard after the secure keypad is closed.
     */
    EditText pendingSoftInputBox;

    /**
     * It will show the last shown secureinputbox for keypad.
     * using for calling showSecureKeypad
     */
    private EditText pendingInputBox;

    /**
     * Extra toolbar passed to the keypad.
     */
    private View extraToolbar;

    /**
     * Extra toolbar flag passed to the keypad.
     */
    private boolean extraToolbarFlag = false;

    /**
     * Configured input items.
     */
    private IxConfigureInputItem[] inputItems;

    /**
     * Array of keypad input result.
     * result is unpacked.
     */
    private IxResultItem[] resultItems;

    /**
     * Array of keypad crypto input result.
     * result is packed.
     * Result of crypto plugin processing.
     */
    private IxResultItem[] cryptoResultItems;

    /**
     * request code used when starting the keypad activity.
     */
    private final int requestCode;

    /**
     * result handler.
     */
    private SecureKeypadEventListener secureKeypadListener;

    /**
     * Server key used for packing the results.
     */
    private String serverKey;

    /**
     * crypto plugin. package and unpack.
     * The results are packed with packWithCryptoPlugin of IxCustomInputActivity class with registered cryptoplugin.
     */
    private IxCryptoPlugin cryptoPlugin;

    /**
     * You can use this parameter to control the UI visibility of keypad.
     */
    private int uiVisibility;

    /**
     * Sets the keypad to automatically collapse after an entry limit is reached.
     */
    private boolean autoHidden;

    /**
     * This parameter sets the flag that automatically moves the next input key
     * when each input key is completed. The default is false.
     */
    private boolean autoFocusMove;

    /**
     * Constructor
     *
     */
    public IxKeypadManageHelper(Context context) {
        // processResults only accepts results whose request code matches this one.
        this(context, Defines.PROCESS_REQUEST_CODE);
    }

    /**
     * Constructor
     *
     */
    public IxKeypadManageHelper(Context context, int requestCode) {
        appContext = context;
        currentInputContext = null;
        secureKeypadListener = null;
        focusedInputBox = null;
        pendingSoftInputBox = null;
        this.requestCode = requestCode;
        uiVisibility = 0;
        autoHidden = false;
        autoFocusMove = false;
    }

    /**
     * return the index of the input box.
     *
     * @return Non-negative integer, -1 cases error.
     */
    private int indexOfInputBox(EditText e) {
        // Boxes are matched by reference, not equals, so callers must pass the same EditText
        // instance that was configured.
        if (inputItems == null) {
            return -1;
        }
        if (e == null) {
            return -1;
        }
        for (int i = 0; i < inputItems.length; i++) {
            if (e == inputItems[i].getInputBox()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sync the keypad results and return them.
     *
     * @return keypad result array
     */
    private IxResultItem[] syncResults() {
        // Only set while a keypad activity is open, so pending keypad input is flushed first.
        // After processResults clears it, only the stored results are read.
        if (currentInputContext != null) {
            ((IxCustomInputActivity) currentInputContext).syncInputResults();
        }
        updateResults();
        return resultItems;
    }

    /**
     * Hides an default keyboard if it is opened
     *
     * @param activity the activity to which a user/developer input bind
     */
    public static void hideDefaultKeyboard(final Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * start secure keypad
     */
    public final void startKeypad(EditText inputBox) {
        // Clearing this stops showSecureKeypad from reopening an older box after a new explicit
        // start. focusedInputBox is set before the index check, so an unconfigured box still
        // becomes the focused one even though no keypad starts.
        pendingInputBox = null;
        focusedInputBox = inputBox;
        int idx = indexOfInputBox(inputBox);
        if (idx < 0) {
            return;
        }
        final Intent intent = new Intent(appContext, IxCustomInputActivity.class);
        IxCustomInputActivity.setMaxLengthOfInput(
                intent, inputItems[idx].getMaxLength());
        int inputType = inputItems[idx].getInputType();
        if (Defines.KEYPAD_TYPE_NUMBER == inputType) {
            IxCustomInputActivity.setTypeInputNumber(intent);
        } else {
            IxCustomInputActivity.setTypeInputQwerty(intent);
        }
        IxCustomInputActivity.setShuffleType(
                intent, inputItems[idx].getShuffleType());
        // A null or empty server key is not passed to the keypad at all.
        if (!TextUtils.isEmpty(serverKey)) {
            IxCustomInputActivity.setServerKey(intent, serverKey);
        }
        IxCustomInputActivity.setKeypadViewMode(intent, Defines.VIEWMODE_KEYPAD);
        IxCustomInputActivity.setFocusIdxOfEditList(intent, idx);
        // These two are static calls, so the items and listener are not carried in the intent.
        IxCustomInputActivity.configureInputBoxs(appContext, inputItems);
        IxCustomInputActivity.setKeypadHelperListener(this);
        IxCustomInputActivity.setUiVisibility(intent, uiVisibility);
        IxCustomInputActivity.setAutoHidden(intent, autoHidden);
        IxCustomInputActivity.setAutoFocusMove(intent, autoFocusMove);
        // The toolbar is passed only when the flag is true and a view is set.
        if (extraToolbarFlag && extraToolbar != null) {
            IxCustomInputActivity.setExtraToolbar(extraToolbar, extraToolbarFlag);
        }
        ((Activity)appContext).startActivityForResult(intent, requestCode);
    }

    /**
     * Save input results to resultItems.
     */
    public final boolean updateResults() {
        // Returns false and leaves resultItems untouched when the keypad has no results. The first
        // time, the returned array is stored as is, not copied here.
        IxResultItem[] results = IxCustomInputActivity.getResultItems(this);
        if (results == null) {
            return false;
        }
        if (resultItems != null) {
            // Non-null entries overwrite stored ones. A null entry clears the stored result only
            // when the box shows no text. results must be no longer than resultItems and
            // inputItems.
            for (int i = 0; i < results.length; ++i) {
                if (results[i] != null) {
                    resultItems[i] = results[i];
                } else {
                    // empty string
                    if (0 == inputItems[i].getInputBox().length()) {
                        resultItems[i] = null;
                    }
                }
            }
        } else {
            resultItems = results;
        }
        return true;
    }

    /**
     * Compare two input results.
     *
     * @return difference between two input value, -1 when an input box is not configured
     */
    public int compare(EditText v1, EditText v2) {
        int index1 = indexOfInputBox(v1);
        int index2 = indexOfInputBox(v2);
        if (index1 < 0 || index2 < 0) {
            return -1;
        }
        // Synced first so the comparison sees input still pending in an open keypad.
        IxResultItem[] results = syncResults();
        return IxCustomInputActivity.compare(results[index1], results[index2]);
    }

    /**
     * Configures one input box for the keypad.
     *
     * @param item it contains editText resources. If item is null, function is not processed.
     */
    public void configureInputBox(EditText inputBox, IxConfigureInputItem item) {
        if (item == null) {
            return;
        }
        // Replaces the whole configuration with this single item. Earlier items and their results
        // are dropped.
        IxConfigureInputItem[] arg = new IxConfigureInputItem[1];
        arg[0] = item;
        configureInputBoxs(arg);
    }

    /**
     * Configures one input box and starts the keypad for it.
     *
     * @param item user define setting.
     *             If item is null, function is not processed.
     */
    public void configureInputBoxAndStart(EditText inputBox, IxConfigureInputItem item) {
        if (item == null) {
            return;
        }
        // Unlike configureInputBoxs, no touch or click listeners are attached here. inputBox must
        // be the item's own box, or startKeypad finds no index and starts nothing.
        inputItems = new IxConfigureInputItem[1];
        inputItems[0] = item;
        resultItems = new IxResultItem[1];
        // The crypto result array is only sized at configure time, so setCryptoPlugin must be
        // called before this.
        if (cryptoPlugin != null) {
            cryptoResultItems = new IxResultItem[1];
        }
        inputBox.setInputType(InputType.TYPE_NULL);
        startKeypad(inputBox);
    }

    /**
     * Configures the input boxes bound to the keypad.
     * -> if you want to change view-binding, you have to reset with new parameter.
     */
    public void configureInputBoxs(Activity activity, final int[] ids, final int[] maxLengths) {
        // null can only bind to the int[] overload, so every box gets type 0, the qwerty keypad.
        configureInputBoxs(activity, ids, maxLengths, null);
    }

    /**
     * Configures the input boxes bound to the keypad.
     * -> if you want to change view-binding, you have to reset with new parameter.
     */
    public void configureInputBoxs(Activity activity, final int[] ids,
                                   final int[] maxLengths, final int typewriter) {
        // A null ids or maxLengths throws here. A length mismatch returns silently and keeps the
        // previous configuration.
        if (ids.length <= 0) {
            return;
        }
        if (ids.length != maxLengths.length) {
            return;
        }
        IxConfigureInputItem[] processedItems = new IxConfigureInputItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Number keypads get shuffle type 0 (extend), and any other typewriter value gives
            // qwerty with shuffle type 1 (gap key).
            int type = Defines.KEYPAD_TYPE_QWERTY;
            int shuffleType = Defines.SHUFFLE_TYPE_GAPKEY;
            if (Defines.KEYPAD_TYPE_NUMBER == typewriter) {
                type = Defines.KEYPAD_TYPE_NUMBER;
                shuffleType = Defines.SHUFFLE_TYPE_EXTEND;
            }
            IxConfigureInputItem item = new IxConfigureInputItem(
                    activity, ids[i], type, shuffleType);
            item.setMaxLength(maxLengths[i]);
            processedItems[i] = item;
        }
        configureInputBoxs(processedItems);
    }

    /**
     * Configures the input boxes bound to the keypad.
     * -> if you want to change view-binding, you have to reset with new parameter.
     */
    public void configureInputBoxs(
            Activity activity, final int[] ids, final int[] maxLengths, final int[] typewriter) {
        if (ids.length <= 0) {
            return;
        }
        if (ids.length != maxLengths.length) {
            return;
        }
        IxConfigureInputItem[] processedItems = new IxConfigureInputItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // typewriter, when given, must be at least as long as ids. The shuffle type is always
            // 1 (gap key) whatever the keypad type.
            int type = Defines.KEYPAD_TYPE_QWERTY;
            if (typewriter != null) {
                type = typewriter[i];
            }
            IxConfigureInputItem item = new IxConfigureInputItem(
                    activity, ids[i], type, Defines.SHUFFLE_TYPE_GAPKEY);
            item.setMaxLength(maxLengths[i]);
            processedItems[i] = item;
        }
        configureInputBoxs(processedItems);
    }

    /**
     * Configures the input boxes bound to the keypad.
     * -> if you want to change view-binding, you have to reset with new parameter.
     *
     * @param items user define setting.
     *              If items is null or length 0, function is not processed.
     */
    public void configureInputBoxs(IxConfigureInputItem[] items) {
        // A null or empty array leaves the previous configuration and results untouched.
        if (items == null || items.length == 0) {
            return;
        }
        // The array is kept by reference. Both result arrays are recreated, discarding all earlier
        // results.
        inputItems = items;
        resultItems = new IxResultItem[inputItems.length];
        if (cryptoPlugin != null) {
            cryptoResultItems = new IxResultItem[inputItems.length];
        }

        for (int j = 0; j < items.length; j++) {
            // TYPE_NULL keeps the system soft keyboard from opening for secure boxes.
            items[j].getInputBox().setInputType(InputType.TYPE_NULL);
            // Returning true consumes the touch so default focus handling does not run. The click
            // listener covers clicks raised without a touch, such as performClick.
            items[j].getInputBox().setOnTouchListener(new DebouncedTouchListener() {
                @Override
                public final boolean onDebouncedTouch(View v) {
                    // don't open keypad again for the same inputbox.
                    if (getFocusedInputBox() != v) {
                        startKeypad((EditText) v);
                    }
                    return true;
                }
            });
            items[j].getInputBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (getFocusedInputBox() != view) {
                        startKeypad((EditText) view);
                    }
                }
            });
        }
    }

    /**
     * Close keypad.
     */
    public void finish() {
        // No-op when no keypad activity is open.
        if (currentInputContext != null) {
            ((IxCustomInputActivity) currentInputContext).closeKeypad();
        }
    }

    /**
     * Retrieves the latest start context of keypad.
     */
    public Context getCurrentInputContext() {
        // Falls back to the constructor context when no keypad activity is open.
        if (currentInputContext == null)
            return appContext;
        else
            return currentInputContext;
    }

    /**
     * Keypad : Returns the last start inputBox of keypad.
     */
    public EditText getFocusedInputBox() {
        return focusedInputBox;
    }

    /**
     * Keypad : Return index of resource id
     *
     * @return -1 return when error case.
     */
    public int getIndexByResourceId(int rscId) {
        // Negative ids are rejected. If the same id is configured twice, the first match wins.
        if (rscId < 0 || inputItems == null) {
            return -1;
        }
        int idx = -1;
        for (int i = 0; i < inputItems.length; ++i) {
            if (rscId == inputItems[i].getRscId()) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Return the input result of the input box.
     * With the use of crypto plugin, the packed result is returned.
     *
     * @return standardized input results.(IxResultItem)
     */
    public IxResultItem getInputResult(int resourceId) {
        int idx = getIndexByResourceId(resourceId);
        // Reads stored results without syncing. With a plugin, entries stay null until
        // getInputResults has packed them.
        if (idx >= 0 && idx < resultItems.length) {
            if (cryptoPlugin == null) {
                return resultItems[idx];
            } else {
                return cryptoResultItems[idx];
            }
        }
        return null;
    }

    /**
     * Returns the latest entries.
     * With the use of crypto plugin,
     * the results are packed with the plugin.
     *
     * @return standardized input results.(IxResultItem)
     */
    public IxResultItem[] getInputResults() {
        IxResultItem[] results = syncResults();
        if (cryptoPlugin == null) {
            return results;
        }
        // The plugin is reset so each packing run starts from fresh state. cryptoResultItems must
        // be at least results.length long.
        cryptoPlugin.reset();
        for (int i = 0; i < results.length; ++i) {
            cryptoResultItems[i] = IxCustomInputActivity.packWithCryptoPlugin(results[i], cryptoPlugin);
        }
        return cryptoResultItems;
    }

    /**
     * Return input values unpacked
     */
    public String getRealText(Activity activity, int inputBoxId) {
        // Looks the box up by id; the view found must be the configured instance.
        return getRealText((EditText) activity.findViewById(inputBoxId));
    }

    /**
     * Return text from array of resultItems
     */
    public String getRealText(EditText inputBox) {
        int idx = indexOfInputBox(inputBox);
        if (idx < 0) {
            return null;
        }
        IxResultItem[] results = syncResults();
        return IxCustomInputActivity.getRealText(results[idx]);
    }

    /**
     * Keypad : hide keypad.
     * The focused input box is remembered for showSecureKeypad.
     */
    public void hideSecureKeypad() {
        // The box is remembered only when a keypad is actually open.
        if (currentInputContext != null) {
            pendingInputBox = getFocusedInputBox();
            ((IxCustomInputActivity) currentInputContext).closeKeypad();
        }
    }

    /**
     * Notifies the listener that an input violation occurred.
     */
    @Override
    public void inputViolationOccured(final int errorType) {
        if (secureKeypadListener != null) {
            secureKeypadListener.onInputViolationOccured(errorType);
        }
    }

    /**
     * Returns whether every input box has a result.
     */
    public boolean isExistAllInputs() {
        IxResultItem[] results = syncResults();
        // Empty boxes hold null results, so any empty box makes this false.
        for (int i = 0; i < results.length; ++i) {
            if (results[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * move to next input box and return to new input box.
     * After the last input box, the first one is used.
     *
     * @return new focused input box.
     */
    public EditText moveToNextInputBox() {
        // Wraps around: with three boxes, moving on from index 2 goes to index 0.
        int idx = indexOfInputBox(getFocusedInputBox());
        if (idx < 0) {
            return null;
        }
        IxConfigureInputItem fieldInfo;
        if (inputItems.length - 1 == idx) {
            fieldInfo = inputItems[0];
        } else {
            fieldInfo = inputItems[idx + 1];
        }
        EditText v = fieldInfo.getInputBox();
        startKeypad(v);
        return v;
    }

    /**
     * move previous inputbox and return to new input box.
     * Before the first input box, the last one is used.
     *
     * @return new focused input box.
     */
    public EditText moveToPrevInputBox() {
        // Wraps around: moving back from index 0 goes to the last box.
        final int idx = indexOfInputBox(getFocusedInputBox());
        if (idx < 0) {
            return null;
        }
        IxConfigureInputItem fieldInfo;
        if (0 == idx) {
            fieldInfo = inputItems[inputItems.length - 1];
        } else {
            fieldInfo = inputItems[idx - 1];
        }
        EditText v = fieldInfo.getInputBox();
        startKeypad(v);
        return v;
    }

    /**
     * When keypad view binding(any input box) occurred normal input process.
     */
    public void onEnterNormalInputBox(EditText v) {
        // Only acts while a secure box is focused. processResults later shows the soft keyboard on
        // v.
        if (getFocusedInputBox() != null) {
            pendingSoftInputBox = v;
            hideSecureKeypad();
        }
    }

    @Override
    public void onFocusEditText(EditText v) {
        focusedInputBox = v;
        if (secureKeypadListener != null) {
            secureKeypadListener.onChangeEditText(v);
        }
    }

    /**
     * process dispatch of touch event to the application activity.
     * Without the no-indicator flag, the y position is shifted by the given offset.
     */
    @Override
    public void onTouchFromKeypadView(MotionEvent ev, int titlebarHeight) {
        // The y offset is added unless FLAG_UI_NO_INDICATOR is set. For example, uiVisibility 3
        // leaves y as is, while 2 shifts it by titlebarHeight.
        if (Defines.FLAG_UI_NO_INDICATOR != (uiVisibility & Defines.FLAG_UI_NO_INDICATOR)) {
            ev.setLocation((int) ev.getX(), (int) ev.getY() + titlebarHeight);
        }
        if (appContext != null) {
            ((Activity) appContext).dispatchTouchEvent(ev);
        }
    }

    /**
     * Stop the keypad and proceed with post-processing
     *
     * @return post processing is success when return true.
     */
    public boolean postProcInputs() {
        // The keypad is closed before reading. The result is false only when no result array
        // exists.
        hideSecureKeypad();
        IxResultItem[] results = getInputResults();
        return results != null;
    }

    /**
     * Keypad result processor. call back methods.
     *
     * @return process OK when return value is true.
     */
    public boolean processResults(final int requestCode, int resultCode, final Intent data) {
        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread.
        // The 200 ms delay requests the keyboard after control returns from the keypad activity.
        if (pendingSoftInputBox != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appContext != null) {
                        InputMethodManager imgr = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(pendingSoftInputBox, InputMethodManager.SHOW_IMPLICIT);
                    }
                    pendingSoftInputBox = null;
                }
            }, 200);
        }
        // Cleared for any request code, so later calls no longer talk to the closed activity.
        currentInputContext = null;
        if (requestCode == this.requestCode) {
            // Clearing this lets the next touch on the same box reopen the keypad, since the touch
            // listener skips the focused box.
            focusedInputBox = null;
            return updateResults();
        } else {
            return false;
        }
    }

    /**
     * repack specific one input data with server key.
     * The unpacked result is used, not the crypto plugin result.
     *
     * @return repacked value
     */
    public IxResultItem repackResultWithServerKey(EditText inputBox, String serverKey) {
        // Uses the unpacked results and ignores any crypto plugin.
        int idx = indexOfInputBox(inputBox);
        if (idx < 0) {
            return null;
        }
        IxResultItem[] results = syncResults();
        return IxCustomInputActivity.packWithServerKey(results[idx], serverKey);
    }

    /**
     * repack array of all input data with server key.
     *
     * @return repacked value
     */
    public IxResultItem[] repackResultsWithServerKey(String serverKey) {
        // syncResults returns resultItems itself, so a copy is repacked and the stored results
        // stay unpacked. Null entries stay null.
        IxResultItem[] results = syncResults().clone();
        for (int i = 0; i < results.length; ++i) {
            if (results[i] != null) {
                results[i] = IxCustomInputActivity.packWithServerKey(results[i], serverKey);
            }
        }
        return results;
    }

    /**
     * If this setting is true, keypad move the focus to next inputbox after one input completed.
     */
    public void setAutoFocusMove(boolean autoFocusMove) {
        // Takes effect at the next startKeypad.
        this.autoFocusMove = autoFocusMove;
    }

    /**
     * Sets the keypad to automatically collapse after an entry limit is reached.
     */
    public void setAutoHidden(boolean autoHidden) {
        // Takes effect at the next startKeypad.
        this.autoHidden = autoHidden;
    }

    /**
     * set crypto plugin class with integer constant variable.
     */
    public void setCryptoPlugin(final int type) {
        // Only 2048 is recognised. Any other value leaves the current plugin unchanged.
        switch (type) {
            case 2048:
                setCryptoPlugin(new DefaultCryptoPlugin());
                break;
            default:
                break;
        }
    }

    /**
     * Crypto plugin setting for later input key process
     *
     * @param cryptoPlugin is encryption plugin
     */
    public void setCryptoPlugin(IxCryptoPlugin cryptoPlugin) {
        // Set before configuring input boxes, since the crypto result array is sized then.
        this.cryptoPlugin = cryptoPlugin;
    }

    /**
     * Set current input context for reinput.
     */
    @Override
    public void setCurrentInputContext(Context context) {
        currentInputContext = context;
    }

    /**
     * Keep the extraToolbar up to date.
     */
    public void setExtraToolbar(View toolbar, boolean extraToolbarFlag) {
        // Takes effect at the next startKeypad, and only when the flag is true and the view is
        // non-null.
        this.extraToolbar = toolbar;
        this.extraToolbarFlag = extraToolbarFlag;
    }

    /**
     * set secure keypad callback for keypad events.
     */
    public void setSecureKeypadEventListener(SecureKeypadEventListener listener) {
        this.secureKeypadListener = listener;
    }

    /**
     * Sets the server key after validating it.
     * The input helper helps to pack input result with server key.
     *
     * @param serverKey it's server key for packing.
     * @throws InvalidServerKeyException when the server key is not valid.
     * @throws CryptoOperationException  when the validation fails.
     */

    public void setServerKey(String serverKey) throws InvalidServerKeyException, CryptoOperationException {
        // Validated first, so an invalid key throws and the stored key stays unchanged.
        IxTrueMessage.validateServerKey(serverKey);
        this.serverKey = serverKey;
    }

    /**
     * Set keypad UI visibility that contains indicator visibility.
     *
     * @param uiVisibility if you set uiVisibility, you can control ui view dynamically with IxKeypadManageHelper.
     */
    public void setUiVisibility(int uiVisibility) {
        // Bit flags from Defines.FLAG_UI_*, applied at the next startKeypad and in
        // onTouchFromKeypadView.
        this.uiVisibility = uiVisibility;
    }

    /**
     * show secure keypad using registered view binding for keypad.
     */
    public void showSecureKeypad() {
        // Only reopens after hideSecureKeypad saved a box. startKeypad clears it, so a second call
        // does nothing.
        if (pendingInputBox != null) {
            startKeypad(pendingInputBox);
        }
    }

    @Override
    public void syncViewChangeHeight(final int height) {
        if (secureKeypadListener != null) {
            secureKeypadListener.onKeypadChangeHeight(height);
        }
    }

    /**
     * validates input.
     *
     * @param inputBox it's target view.
     * @param rules    rules of check.
     * @return validation result, -1 when the input box is not configured.
     */
    public int validateInputs(EditText inputBox, ArrayList rules) {
        int idx = indexOfInputBox(inputBox);
        if (idx < 0) {
            return -1;
        }
        IxResultItem[] results = syncResults();
        return IxCustomInputActivity.validateInputs(results[idx], rules);
    }

    /**
     * Callback to be received when event from keypad occurred.
     */
    public interface SecureKeypadEventListener {
        abstract void onChangeEditText(EditText inputBox);

        /**
         * code is the errorType given to inputViolationOccured, passed on unchanged.
         */
        abstract void onInputViolationOccured(int code);

        abstract void onKeypadChangeHeight(int height);
    }
}
