package com.belnelor.keycryptm;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Keypad abstract class, parent for secure key pad.
 */
public abstract class KeypadLayoutBase extends RelativeLayout {
    Button clearButton;
    /**
     * input field
     * result can be processed by parent widget directly.
     */
    EditText inputField;
    /**
     * key backspace
     */
    Button deleteButton;
    /**
     * key hide
     */
    Button hideButton;
    int viewMode;
    int keypadType;
    /**
     * shift checked
     */
    boolean shifted;
    /**
     * QWERTY views: the symbol layout is shown.
     */
    boolean symbolsShown;
    /**
     * key layout
     */
    RelativeLayout keypadContainer;
    Button cancelButton;
    Button confirmButton;
    /**
     * Offset between screen coordinates and this view's: the status bar height, or 0 with
     * Defines.FLAG_UI_NO_INDICATOR. Set by setupViews.
     */
    int statusBarOffset;
    /**
     * Height of the key area in pixels, set by setupViews.
     */
    int keyboardHeight;

    /**
     * Visuals, general config.
     */
    int flags;

    public KeypadLayoutBase(Context context) {
        super(context);
    }

    /**
     * True only when every bit of flag is set. For example, flags 3 with flag 1 gives true, and
     * flags 2 with flag 3 gives false. Flag 0 is always true.
     */
    public final boolean hasFlag(int flag) { return flag == (flags & flag); }

    /**
     * create views and set listeners.
     */
    public abstract void setupViews();

    /**
     * Updates layout of keys and text.
     */
    public abstract void updateLayout();
}
