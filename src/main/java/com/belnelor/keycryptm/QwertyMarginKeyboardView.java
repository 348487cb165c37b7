/*
 * Builds a five-row QWERTY keypad with lowercase, uppercase and symbol label sets, in which keys
 * of the top four rows chosen through KeyLayoutTable.permutation are pushed right by half a key
 * each time setupViews runs. setupViews measures the screen, sizes the keys, picks the offset keys
 * and calls layoutKeys to fill rowTops and keyLefts. The key images, the preview bubble and the
 * touch lookup all read those arrays, so setupViews must run before any of them. Three layers
 * stack in rootLayout: the key buttons, ImageViews that draw each key face, and a touch overlay.
 * The overlay maps a touch to a character key, previews it while pressed and clicks it on release.
 * onClick then sends the key's text to the owning activity, and shift applies to one character
 * only.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * QWERTY keypad for Defines.SHUFFLE_TYPE_MARGIN: on each layout, keys at random positions in rows
 * 0-3 get a wider left margin, which moves them right by half a key.
 */
public final class QwertyMarginKeyboardView extends KeypadLayoutBase implements View.OnClickListener {
    /**
     * Label length also sets each key's kind elsewhere: 1 is a character key, 2 is the wide shift
     * or delete key, 3 a side key, 4 a keyWidth key and 5 the space bar.
     */
    final String[][] lowerLabels = {
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
        {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
        {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
        {"sh", "z", "x", "c", "v", "b", "n", "m", "bs"},
        {"trm", "space", "rdm", "hide"}
    };
    private final String[][] upperLabels = {
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
        {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
        {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
        {"sh", "Z", "X", "C", "V", "B", "N", "M", "bs"},
        {"trm", "space", "rdm", "hide"}
    };
    private final String[][] symbolLabels = {
        {"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
        {"`", "~", "-", "_", "=", "+", "[", "]", "{", "}"},
        {";", ":", "'", "\"", "<", ">", "/", "\\", "|"},
        {"sh", "€", "£", "¥", "₩", ",", ".", "?", "bs"},
        {"trm", "space", "rdm", "hide"}
    };
    /**
     * Number of keys per row; every loop over keyButtons, keyImages, keyLefts and offsetKeys stops
     * here, so the unused slots of the 10-wide arrays stay null.
     */
    final int[] rowKeyCounts = {
        10, 10, 9, 9, 4
    };
    /**
     * Per row, one less than the size passed to permutation when choosing offset keys.
     */
    private final int[] specialRowSizes = {
        10, 10, 9, 7
    };
    /**
     * How many entries of each row's permutation are read; an entry at or past the row's key count
     * offsets nothing, so a row can end up with fewer offset keys.
     */
    private final int[] specialKeyCounts = {
        2, 2, 4, 2
    };
    private IxCustomInputActivity activity;
    private AccessibilityManager accessibilityManager;
    private SymbolLabelMap textResolver;
    Context appContext;
    private RelativeLayout imageLayer;
    /**
     * Display y of the keyboard's top edge, screenHeight minus keyboardHeight; rowTops start from
     * it.
     */
    private int keyboardTop;
    private LinearLayout keyboardLayout;
    private LinearLayout[] rowLayouts;
    QwertyKeyButton[][] keyButtons;
    private ImageView[][] keyImages;
    /**
     * rowTops[row][0] is a row's top and rowTops[row][1] its bottom, both in display coordinates
     * that include the status bar.
     */
    int[][] rowTops;
    /**
     * Left edge of each key's slot in pixels; for an offset key the visible key starts keyWidth /
     * 2 + keyMarginX further right.
     */
    int[][] keyLefts;
    RelativeLayout overlayLayout;
    private String packageName;
    private int panelHeight;
    Resources resources;
    private RelativeLayout rootLayout;
    private int screenHeight;
    private int screenWidth;
    /**
     * Computed in setupViews; with a 1080-pixel screen and keyMarginX 5, keyWidth is 87,
     * wideKeyWidth 135 and sideKeyWidth 184.
     */
    int keyWidth;
    int wideKeyWidth;
    int sideKeyWidth;
    int keyHeight;
    int keyMarginX;
    private int keyVerticalMargin;
    /**
     * True for keys pushed right by half a key; rebuilt on every setupViews call, and null until
     * the first one.
     */
    Boolean[][] offsetKeys;
    boolean portrait;

    public QwertyMarginKeyboardView(IxCustomInputActivity ownerActivity) {
        super(ownerActivity);
        activity = ownerActivity;
        shifted = false;
        symbolsShown = false;
        accessibilityManager = (AccessibilityManager) ownerActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        textResolver = new SymbolLabelMap(ownerActivity);
        appContext = ownerActivity.getApplicationContext();
        resources = ownerActivity.getResources();
        packageName = ownerActivity.getPackageName();
        rootLayout = new RelativeLayout(appContext);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rowTops = new int[5][2];
        keyLefts = new int[5][10];
        rowLayouts = new LinearLayout[5];
        keyButtons = new QwertyKeyButton[5][10];
        keyImages = new ImageView[5][10];
        LinearLayout contentLayout = new LinearLayout(appContext);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        keypadContainer = new RelativeLayout(appContext);
        // panelHeight and keyboardHeight are not measured yet here; setupViews replaces both
        // layout params.
        keypadContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        keyboardLayout = new LinearLayout(appContext);
        keyboardLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        keyboardLayout.setOrientation(LinearLayout.VERTICAL);
        int drawableId = resources.getIdentifier("zix_qwerty_keypad_bg", "color", packageName);
        if (drawableId != 0) {
            keyboardLayout.setBackgroundResource(drawableId);
        } else {
            keyboardLayout.setBackgroundColor(Color.parseColor("#FFADB2B9"));
        }
        // Consume all touches on the keyboard background
        keyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // A zero dimension falls back to 5 pixels across and 8 down, so the layout arithmetic
        // never runs on zero margins.
        keyMarginX = (int) resources.getDimension(resources.getIdentifier("qwerty_key_margin_width", "dimen", packageName));
        keyVerticalMargin = (int) resources.getDimension(resources.getIdentifier("qwerty_key_margin_height", "dimen", packageName));
        if (keyMarginX == 0) {
            keyMarginX = 5;
        }
        if (keyVerticalMargin == 0) {
            keyVerticalMargin = 8;
        }
        // Create each row and fill it with its keys
        for (int key_row = 0; key_row < 5; ++key_row) {
            rowLayouts[key_row] = new LinearLayout(appContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.setMargins(keyMarginX, 0, keyMarginX, 0);
            rowLayouts[key_row].setLayoutParams(params);
            rowLayouts[key_row].setOrientation(LinearLayout.HORIZONTAL);
            keyboardLayout.addView(rowLayouts[key_row]);
            for (int key = 0; key < rowKeyCounts[key_row]; ++key) {
                // Rows are filled left to right, so a key's index in keyButtons matches its child
                // index in its row and its index in the label tables.
                keyButtons[key_row][key] = new QwertyKeyButton(appContext, key_row == 0);
                keyButtons[key_row][key].setOnClickListener(this);
                rowLayouts[key_row].addView(keyButtons[key_row][key]);
            }
        }
        keyButtons[3][0].setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_press"));
        keyButtons[3][8].setBackgroundResource(getDrawableId("zix_qwerty_del_btn_press"));
        keyButtons[4][0].setBackgroundResource(getDrawableId("zix_qwerty_mode_btn_press"));
        keyButtons[4][1].setBackgroundResource(getDrawableId("zix_qwerty_space_btn_press"));
        keyButtons[4][2].setBackgroundResource(getDrawableId("zix_qwerty_remap_btn_press"));
        keyButtons[4][3].setBackgroundResource(getDrawableId("zix_qwerty_hide_btn_press"));
        // These two fields are inherited from KeypadLayoutBase and are set to the remap key and
        // the backspace key.
        deleteButton = keyButtons[4][2];
        clearButton = keyButtons[3][8];
        // This listener and the three below replace the one set in the loop, so shift, mode, hide
        // and space skip onClick.
        keyButtons[3][0].setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                toggleShift();
            }
        });
        keyButtons[4][0].setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                toggleMode();
            }
        });
        keyButtons[4][3].setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hideButton.performClick();
            }
        });
        keyButtons[4][1].setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                commitText(" ");
            }
        });
        // Content descriptions are set only while accessibility is on; otherwise they are cleared
        // so no stale text stays on the keys.
        if (isAccessibilityEnabled()) {
            keyButtons[3][0].setContentDescription(SymbolLabelMap.getStringByName(ownerActivity, "zix_funckey_shift"));
            keyButtons[3][8].setContentDescription(SymbolLabelMap.getStringByName(ownerActivity, "zix_funckey_backspace"));
            keyButtons[4][0].setContentDescription(SymbolLabelMap.getStringByName(ownerActivity, "zix_funckey_change_mode"));
            keyButtons[4][1].setContentDescription(SymbolLabelMap.getStringByName(ownerActivity, "zix_funckey_space"));
            keyButtons[4][2].setContentDescription(SymbolLabelMap.getStringByName(ownerActivity, "zix_funckey_remap"));
            keyButtons[4][3].setContentDescription(SymbolLabelMap.getStringByName(ownerActivity, "zix_funckey_hide"));
        } else {
            keyButtons[3][0].setContentDescription(null);
            keyButtons[3][8].setContentDescription(null);
            keyButtons[4][0].setContentDescription(null);
            keyButtons[4][1].setContentDescription(null);
            keyButtons[4][2].setContentDescription(null);
            keyButtons[4][3].setContentDescription(null);
        }
        contentLayout.addView(keypadContainer);
        contentLayout.addView(keyboardLayout);
        imageLayer = new RelativeLayout(appContext);
        imageLayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The images must exist before setupViews positions them, and imageLayer is added after
        // contentLayout so the images draw over the buttons.
        createKeyImages();
        overlayLayout = new RelativeLayout(appContext);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(contentLayout);
        rootLayout.addView(imageLayer);
        // The overlay is added last, so it sits on top and receives touches before the layers
        // beneath.
        rootLayout.addView(overlayLayout);
        addView(rootLayout);
    }

    /**
     * Maps a display y to a row. Above row 0 it gives -1 and below row 4's bottom it gives 4.
     * Otherwise it returns the first row whose bottom is below y, so a gap between rows counts as
     * the lower row. With rowTops[0] = {top, top+127} and rows 16 pixels apart, a y 5 pixels past
     * row 0's bottom returns 1.
     */
    private int findRow(int y) {
        if (y < rowTops[0][0]) {
            return -1;
        }
        if (y > rowTops[4][1]) {
            return 4;
        }
        int row = 0;
        while (row < 5) {
            if (y < rowTops[row][1]) {
                return row;
            }
            row++;
        }
        return -1;
    }

    /**
     * Maps an x in a known row to a column, or -1 for a gap. Past the last key's left edge it
     * checks only that key. Otherwise it finds the first column whose next key starts beyond x.
     * For an offset key, the half-key gap at the slot's left returns -1. With keyLefts 12 and 109,
     * keyWidth 87 and keyMarginX 5, an offset key at 12 accepts x from 61 up to 108.
     */
    private int findKeyColumn(int row, int x) {
        if (x > keyLefts[row][rowKeyCounts[row] - 1]) {
            if (offsetKeys[row][rowKeyCounts[row] - 1]) {
                if (x < keyLefts[row][rowKeyCounts[row] - 1] + (keyWidth / 2) + keyMarginX) {
                    return -1;
                }
                if (x > keyLefts[row][rowKeyCounts[row] - 1] + (keyWidth / 2) + keyMarginX + keyWidth) {
                    return -1;
                }
                return rowKeyCounts[row] - 1;
            }
            if (x > keyLefts[row][rowKeyCounts[row] - 1] + keyWidth) {
                return -1;
            }
            return rowKeyCounts[row] - 1;
        }
        for (int column = 0; column < rowKeyCounts[row] - 1; ++column) {
            if (x < keyLefts[row][column + 1]) {
                if (offsetKeys[row][column]) {
                    if (x > keyLefts[row][column] + (keyWidth / 2) + keyMarginX) {
                        return column;
                    }
                    return -1;
                }
                return column;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    private int getDrawableId(String name) { return resources.getIdentifier(name, "drawable", packageName); }

    /**
     * key_state is 0 for lowercase, 1 for shifted and 2 for symbols; it picks both the drawable
     * suffix and the label table used for accessibility text.
     */
    private void updateKeyLabels(int key_state) {
        // Position each single-character key image and show it for the given state
        for (int key_row = 0; key_row < 4; ++key_row) {
            for (int key = 0; key < rowKeyCounts[key_row]; ++key) {
                ImageView button = keyImages[key_row][key];
                String label = lowerLabels[key_row][key];
                // Only character keys take part here; shift and delete are placed further down,
                // and the other bottom-row images are placed in updateLayout.
                if (1 == label.length()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
                    params.leftMargin = keyLefts[key_row][key];
                    if (offsetKeys[key_row][key]) {
                        params.leftMargin += (keyWidth / 2) + keyMarginX;
                    }
                    // Image tops subtract statusBarOffset because rowTops are measured from the top of
                    // the display.
                    params.topMargin = rowTops[key_row][0] - statusBarOffset;
                    button.setLayoutParams(params);
                    int symbolId;
                    // The digit row has no capital images, so in shifted state it keeps its normal
                    // drawables.
                    if (key_row != 0 && 1 == key_state) {
                        symbolId = getDrawableId("zix_btn_" + label + "_capital");
                    } else if (2 == key_state) {
                        symbolId = getDrawableId("zix_btn_" + label + "_special");
                    } else {
                        symbolId = getDrawableId("zix_btn_" + label + "_normal");
                    }
                    String buttonText = null;
                    if (2 == key_state) {
                        buttonText = symbolLabels[key_row][key];
                    } else if (1 == key_state) {
                        buttonText = upperLabels[key_row][key];
                    } else {
                        buttonText = lowerLabels[key_row][key];
                    }
                    if (isAccessibilityEnabled() && buttonText != null) {
                        // The label is passed through SymbolLabelMap so screen readers get a
                        // spoken name rather than the raw character.
                        buttonText = textResolver.getSymbolLabel(activity, buttonText).toString();
                        keyButtons[key_row][key].setContentDescription(buttonText);
                    } else {
                        keyButtons[key_row][key].setContentDescription(null);
                    }
                    button.setImageResource(symbolId);
                    button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }
        RelativeLayout.LayoutParams shiftParams;
        // Both branches place the shift image at the wide key's size; only the image and the
        // button background show whether shift is on.
        if (key_state == 1) {
            shiftParams = new RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
            shiftParams.leftMargin = keyLefts[3][0];
            shiftParams.topMargin = rowTops[3][0] - statusBarOffset;
            keyImages[3][0].setLayoutParams(shiftParams);
            keyImages[3][0].setImageResource(getDrawableId("zix_shift_push"));
            keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            keyButtons[3][0].setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_lock"));
        } else {
            shiftParams = new RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
            shiftParams.leftMargin = keyLefts[3][0];
            shiftParams.topMargin = rowTops[3][0] - statusBarOffset;
            keyImages[3][0].setLayoutParams(shiftParams);
            keyImages[3][0].setImageResource(getDrawableId("zix_shift_normal"));
            keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            keyButtons[3][0].setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_press"));
        }
        // Update mode symbol
        RelativeLayout.LayoutParams modeParams = new RelativeLayout.LayoutParams(sideKeyWidth, keyHeight);
        modeParams.leftMargin = keyLefts[4][0];
        modeParams.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][0].setLayoutParams(modeParams);
        // In symbol mode the mode key shows the text toggle, and in any other state the symbol
        // toggle.
        if (key_state == 2) {
            keyImages[4][0].setImageResource(getDrawableId("zix_toggle_txt"));
        } else {
            keyImages[4][0].setImageResource(getDrawableId("zix_toggle_special"));
        }
        keyImages[4][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Update delete
        setupDeleteKey();
    }

    /**
     * Flips between symbols and letters. Leaving symbols always returns to lowercase, because
     * shift was cleared on the way in.
     */
    private void toggleMode() {
        // Shift must be cleared while symbolsShown is still false, because toggleShift does nothing
        // once symbolsShown is set. This keeps shifted and symbolsShown from ever both being true.
        if (shifted) {
            toggleShift();
        }
        if (symbolsShown) {
            updateKeyLabels(0);
        } else {
            updateKeyLabels(2);
        }
        symbolsShown = !symbolsShown;

        if (isAccessibilityEnabled()) {
            // Update mode symbol
            if (symbolsShown) {
                keyButtons[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity,"zix_funckey_change_eng"));
                keyButtons[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift"));
            } else {
                keyButtons[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity,"zix_funckey_change_sym"));
                updateShiftDescription();
            }
        } else {
            keyButtons[4][0].setContentDescription(null);
            keyButtons[3][0].setContentDescription(null);
        }
    }

    /**
     * Draws a preview over the pressed key in the overlay and removes the previous one first. A
     * character key shows a scaled glyph pasted onto a bubble image. A function key shows a
     * pressed-key bar the size of that key.
     */
    private void showKeyPreview(int row, int column) {
        Bitmap imagePreview;
        overlayLayout.removeAllViews();
        ImageView overlayImage = new ImageView(appContext);
        if (1 == lowerLabels[row][column].length()) {
            String imageName = "zix_handover_" + lowerLabels[row][column];
            // Shifted previews apply to letter rows only; row 0 in shifted state falls through to
            // the plain name, as in updateKeyLabels.
            if (shifted && row != 0) {
                imageName = imageName + "_up";
            } else if (symbolsShown) {
                imageName = imageName + "_sp";
            }
            imagePreview = BitmapFactory.decodeResource(resources, getDrawableId(imageName));
            if (imagePreview != null) {
                Bitmap handover;
                if (row == 0) {
                    handover = BitmapFactory.decodeResource(resources, getDrawableId("zix_hover_black"));
                }
                else {
                    handover = BitmapFactory.decodeResource(resources, getDrawableId("zix_hover_white"));
                }
                if (handover != null) {
                    // With keyWidth 87 and keyHeight 127 the bubble becomes 201 by 325 pixels. In
                    // portrait the glyph becomes 87 by 130 and is drawn at x 54 and y 17 inside
                    // it.
                    handover = Bitmap.createScaledBitmap(handover, keyWidth * 130 / 56, keyHeight * 210 / 82, true);

                    imagePreview = portrait ? Bitmap.createScaledBitmap(imagePreview, keyWidth, keyWidth * 3 / 2, true) :
                            Bitmap.createScaledBitmap(imagePreview, keyWidth * 3 / 5, keyHeight * 9 / 10, true);
                    // The decoded resource bitmap is drawn onto a new bitmap of the bubble's size
                    // and config, so the glyph is composited without drawing into the resource
                    // bitmap itself.
                    Bitmap copyImagePreview = Bitmap.createBitmap(handover.getWidth(), handover.getHeight(), handover.getConfig());
                    Canvas canvas = new Canvas(copyImagePreview);
                    canvas.drawBitmap(handover, 0, 0, null);
                    int handWidth = portrait ? keyWidth * 30 / 48 : keyWidth * 33 / 40;
                    canvas.drawBitmap(imagePreview, handWidth, keyWidth / 5, null);
                    imagePreview = copyImagePreview;
                } else {
                    imagePreview = null;
                }
            }
            if (imagePreview != null) {
                overlayImage.setImageBitmap(imagePreview);
                overlayLayout.addView(overlayImage);
                // The bubble is centred over the key's visible width, which excludes one margin,
                // and its bottom sits on the row's bottom edge; offset keys get the same half-key
                // shift as their images.
                int offsetX = keyLefts[row][column] + ((keyButtons[row][column].getWidth() - keyMarginX - imagePreview.getWidth()) / 2);
                if (offsetKeys[row][column]) {
                    offsetX += (keyWidth / 2) + keyMarginX;
                }
                int offsetY = rowTops[row][1] - imagePreview.getHeight() - statusBarOffset;
                // Before Honeycomb, View.setX and setY do not exist, so a zero-length
                // TranslateAnimation with fillAfter holds the image at the target spot instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    TranslateAnimation sa = new TranslateAnimation(offsetX, offsetX, offsetY, offsetY);
                    sa.setFillAfter(true);
                    sa.setDuration(0);
                    overlayImage.startAnimation(sa);
                } else {
                    overlayImage.setX(offsetX);
                    overlayImage.setY(offsetY);
                }
            }
        } else {
            RelativeLayout.LayoutParams barParams = null;
            // Must get keyboard button size, and display same size processed keys
            if (5 == lowerLabels[row][column].length()) {
                overlayImage.setBackgroundResource(getDrawableId("zix_btn_white_push2"));
                barParams = new RelativeLayout.LayoutParams(keyWidth * 6 + keyMarginX * 10, keyHeight);
            } else {
                overlayImage.setBackgroundResource(getDrawableId("zix_btn_gray_push2"));
                // Row 3 function keys are shift and delete, both wideKeyWidth; in row 4 column 3
                // is the hide key. Any other multi-letter key leaves barParams null.
                if (3 == row) {
                    barParams = new RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
                } else if (4 == row) {
                    if ((column == 0) || (2 == column)) {
                        barParams = new RelativeLayout.LayoutParams(sideKeyWidth, keyHeight);
                    } else if (3 == column) {
                        barParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
                    }
                }
            }
            overlayImage.setLayoutParams(barParams);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Layout margins are used here because this branch runs only where setX and setY
                // are missing.
                barParams.leftMargin = keyLefts[row][column];
                barParams.topMargin = rowTops[row][0] - statusBarOffset;
                overlayImage.setLayoutParams(barParams);
            } else {
                overlayImage.setX(keyLefts[row][column]);
                overlayImage.setY(rowTops[row][0] - statusBarOffset);
            }
            overlayLayout.addView(overlayImage);
        }
    }

    // Layouts key position
    private void layoutKeys() {
        // All rows have the same height, but the key widths differ per row
        for (int key_row = 0; key_row < 5; key_row++) {
            if (key_row == 0) {
                // Row tops start one vertical margin below keyboardTop, and the gap between rows
                // is two margins, matching the top and bottom margin set on each button in
                // setupViews.
                rowTops[0][0] = keyboardTop + keyVerticalMargin;
            } else {
                rowTops[key_row][0] = rowTops[key_row - 1][1] + (keyVerticalMargin << 1);
            }
            rowTops[key_row][1] = rowTops[key_row][0] + keyHeight;
            if (4 != key_row) {
                for (int key = 0; key < rowKeyCounts[key_row]; ++key) {
                    if (key == 0) {
                        // keyMarginX * 5 / 2 is the row layout's side margin plus the button's own
                        // left margin, with integer rounding: 12 for a margin of 5.
                        keyLefts[key_row][key] = keyMarginX * 5 / 2;
                    } else if (3 == key_row && 1 == key) {
                        // Row 3 starts with the wide shift key, and ends with the wide delete key
                        keyLefts[key_row][key] = keyLefts[key_row][key -1] + wideKeyWidth + (keyMarginX << 1);
                    } else if (3 == key_row && 8 == key) {
                        // Delete is placed at a fixed spot after eight key slots and the wide
                        // shift key, whatever offsets the row has. With keyWidth 87, wideKeyWidth
                        // 135 and margin 5 this gives 931.
                        keyLefts[key_row][key] = (keyWidth * 8) + wideKeyWidth + (keyMarginX * 20);
                    } else if (offsetKeys[key_row][key - 1]) {
                        // The previous key was offset, so it takes the wide key's width
                        keyLefts[key_row][key] = keyLefts[key_row][key - 1] + wideKeyWidth + (keyMarginX << 1);
                    } else {
                        keyLefts[key_row][key] = keyLefts[key_row][key - 1] + keyWidth + (keyMarginX << 1);
                    }
                }
            } else {
                // The bottom row holds only function keys with their own widths
                keyLefts[4][0] = keyMarginX * 5 / 2;
                keyLefts[4][1] = keyLefts[4][0] + sideKeyWidth + (keyMarginX << 1);
                // The space bar spans three side-key widths plus its margins, so with sideKeyWidth
                // 184 and margin 5 the remap key starts at 206 + 552 + 30 = 788.
                keyLefts[4][2] = keyLefts[4][1] + (sideKeyWidth * 3) + (keyMarginX * 6);
                keyLefts[4][3] = keyLefts[4][2] + sideKeyWidth + (keyMarginX << 1);
            }
        }
    }

    /**
     * A missing accessibility service counts as disabled.
     */
    private boolean isAccessibilityEnabled() {
        if (accessibilityManager != null) {
            return accessibilityManager.isEnabled();
        }
        return false;
    }

    private void updateShiftDescription() {
        if (isAccessibilityEnabled()) {
            if (shifted) {
                keyButtons[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift_on"));
            } else {
                keyButtons[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift_off"));
            }
        } else {
            keyButtons[3][0].setContentDescription(null);
        }
    }

    /**
     * One ImageView per key, in the same row and column order as keyButtons; their positions and
     * images are set later by updateKeyLabels and updateLayout.
     */
    private void createKeyImages() {
        // Cycle rows
        for (int key_row = 0; key_row < 5; ++key_row) {
            // Cycle keys in each row
            for (int key = 0; key < rowKeyCounts[key_row]; ++key) {
                keyImages[key_row][key] = new ImageView(appContext);
                imageLayer.addView(keyImages[key_row][key]);
            }
        }
    }

    /**
     * Ignored while symbols are shown; otherwise it redraws the labels for the new state before
     * flipping shifted.
     */
    private void toggleShift() {
        if (symbolsShown) {
            return;
        }
        if (shifted) {
            updateKeyLabels(0);
        } else {
            updateKeyLabels(1);
        }
        shifted = !shifted;
        updateShiftDescription();
    }

    /**
     * Uses keyLefts[3][8], so it must run after layoutKeys.
     */
    private void setupDeleteKey() {
        // Create and layout the delete key
        RelativeLayout.LayoutParams delBtnLParams = new RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
        delBtnLParams.leftMargin = keyLefts[3][8];
        delBtnLParams.topMargin = rowTops[3][0] - statusBarOffset;
        keyImages[3][8].setLayoutParams(delBtnLParams);
        keyImages[3][8].setImageResource(getDrawableId("zix_del_normal"));
        keyImages[3][8].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public final void updateLayout() {
        setupViews();
        // Move delete-key image
        setupDeleteKey();
        // Move remap-key image
        RelativeLayout.LayoutParams remapBtnLParams = new RelativeLayout.LayoutParams(sideKeyWidth, keyHeight);
        // The remap and hide images sit half a margin left of their slot start.
        remapBtnLParams.leftMargin = keyLefts[4][2] - keyMarginX / 2;
        remapBtnLParams.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][2].setLayoutParams(remapBtnLParams);
        keyImages[4][2].setImageResource(getDrawableId("zix_re_normal"));
        keyImages[4][2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Move space bar
        RelativeLayout.LayoutParams spaceBarParams = new RelativeLayout.LayoutParams(keyWidth * 6 + keyMarginX * 10, keyHeight);
        spaceBarParams.leftMargin = keyLefts[4][1];
        spaceBarParams.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][1].setLayoutParams(spaceBarParams);
        keyImages[4][1].setImageResource(getDrawableId("zix_space"));
        keyImages[4][1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Move hide key
        RelativeLayout.LayoutParams hideBtnLParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
        hideBtnLParams.leftMargin = keyLefts[4][3] - keyMarginX / 2;
        hideBtnLParams.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][3].setLayoutParams(hideBtnLParams);
        keyImages[4][3].setImageResource(getDrawableId("zix_hide_normal"));
        keyImages[4][3].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public final void commitText(String str) { activity.inputText(str); }

    @Override
    public final void setupViews() {
        portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // statusBarOffset is the status bar height unless FLAG_UI_NO_INDICATOR is set. It converts between row
        // positions and the coordinates of the image and overlay layers.
        if (hasFlag(Defines.FLAG_UI_NO_INDICATOR)) {
            statusBarOffset = 0;
        } else {
            statusBarOffset = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Eleven key widths and 24 margins fill the screen width: (1080 - 120) / 11 = 87 for a
        // margin of 5.
        keyWidth = (screenWidth - (keyMarginX * 24)) / 11;
        wideKeyWidth = keyWidth * 3 / 2 + keyMarginX;
        // Shift binds looser than +, so this is (keyWidth + keyMarginX) * 2: 184 for a keyWidth of
        // 87 and a margin of 5.
        sideKeyWidth = keyWidth + keyMarginX << 1;
        if (portrait) {
            int widthRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_width_portrait_rate", "dimen", packageName)) / 3;
            int heightRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_height_portrait_rate", "dimen", packageName)) / 3;
            if (widthRate == 0 || heightRate == 0) {
                // Without portrait rate dimensions the height is keyWidth * 82 / 56, so a keyWidth
                // of 87 gives 127.
                keyHeight = keyWidth * 82 / 56;
            } else {
                keyHeight = keyWidth * widthRate / heightRate;
            }
        } else {
            int widthRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_width_landscape_rate", "dimen", packageName));
            int heightRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_height_landscape_rate", "dimen", packageName));
            if (widthRate == 0 || heightRate == 0) {
                keyHeight = keyWidth * 41 / 56;
            } else {
                keyHeight = keyWidth * widthRate / heightRate;
            }
        }
        // Five rows plus two vertical margins per row: 127 * 5 + 8 * 10 = 715.
        keyboardHeight = (keyHeight * 5) + (keyVerticalMargin * 10);
        keyboardTop = screenHeight - keyboardHeight;
        // The panel fills the space between the status bar and the keyboard.
        panelHeight = keyboardTop - statusBarOffset;
        // Make these things fit with different screens
        keypadContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        keyboardLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        // Resize each button
        for (int key_row = 0; key_row < 5; ++key_row) {
            for (int key = 0; key < rowKeyCounts[key_row]; ++key) {
                // Fit each keyboard button to the height and width of the layout
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keyWidth, rowLayouts[0].getLayoutParams().height);
                params.setMargins(keyMarginX, keyVerticalMargin, keyMarginX, keyVerticalMargin);
                // Function keys get their own widths
                if (2 == lowerLabels[key_row][key].length()) {
                    params.width = wideKeyWidth;
                } else if (3 == lowerLabels[key_row][key].length()) {
                    params.width = sideKeyWidth;
                } else if (5 == lowerLabels[key_row][key].length()) {
                    params.width = keyWidth * 6 + keyMarginX * 10;
                }
                keyButtons[key_row][key].setLayoutParams(params);
            }
        }
        // A fresh array on each call clears the previous offsets before new ones are chosen.
        offsetKeys = new Boolean[5][10];
        for (int row = 0; row < 5; ++row) {
            for (int column = 0; column < rowKeyCounts[row]; ++column) {
                offsetKeys[row][column] = false;
            }
        }
        for (int row = 0; row < 4; ++row) {
            // Indices of the keys to offset in this row
            int[] specialKeys = IxCustomInputActivity.KeyLayoutTable.permutation(specialRowSizes[row] + 1);
            for (int column = 0; column < specialKeyCounts[row]; ++column) {
                int keyIndex = specialKeys[column];
                if (keyIndex < rowKeyCounts[row]) {
                    if (3 == row) {
                        // Row 3 offsets the key after the chosen index, skipping the shift key
                        LinearLayout.LayoutParams modParams;
                        // Index 7 pushes key 8, the delete key, which keeps its wide width while
                        // it gets the half-key margin.
                        if (7 == keyIndex) {
                            modParams = new LinearLayout.LayoutParams(wideKeyWidth, rowLayouts[0].getLayoutParams().height);
                        } else {
                            modParams = new LinearLayout.LayoutParams(keyWidth, rowLayouts[0].getLayoutParams().height);
                        }
                        // The left margin gains keyMarginX + keyWidth / 2 over a normal key's;
                        // layoutKeys and findKeyColumn use that same amount for offset keys.
                        modParams.setMargins((keyMarginX << 1) + (keyWidth / 2), keyVerticalMargin, keyMarginX, keyVerticalMargin);
                        keyButtons[row][keyIndex + 1].setLayoutParams(modParams);
                        offsetKeys[row][keyIndex + 1] = true;
                    } else {
                        // This is the top 3-rows
                        LinearLayout.LayoutParams modParams = new LinearLayout.LayoutParams(keyWidth, rowLayouts[0].getLayoutParams().height);
                        modParams.setMargins((keyMarginX << 1) + (keyWidth / 2), keyVerticalMargin, keyMarginX, keyVerticalMargin);
                        keyButtons[row][keyIndex].setLayoutParams(modParams);
                        offsetKeys[row][keyIndex] = true;
                    }
                }
            }
        }
        // The offset keys must be chosen before layoutKeys, because it reads offsetKeys when
        // placing each following key.
        layoutKeys();
        // The label state is restored from the flags, so a relayout keeps symbols or shift as they
        // were.
        if (symbolsShown) {
            updateKeyLabels(2);
        } else if (shifted) {
            updateKeyLabels(1);
        } else {
            updateKeyLabels(0);
        }
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Row tops are measured from the full display height, so the overlay's local y is
                // shifted by statusBarOffset before the lookup.
                int row = findRow((int)(statusBarOffset + event.getY()));
                if (row >= 0) {
                    int column = findKeyColumn(row, (int)event.getX());
                    // Only character keys are handled here; a press on a gap or a function key
                    // returns false, which lets the layers beneath handle the touch.
                    if (column >= 0 && 1 >= lowerLabels[row][column].length()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                            showKeyPreview(row, column);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            overlayLayout.removeAllViews();
                            // The click is sent on release, so sliding across keys only moves the
                            // preview, and the key under the finger when it lifts is the one
                            // typed.
                            keyButtons[row][column].performClick();
                        }
                        return true;
                    }
                }
                overlayLayout.removeAllViews();
                return false;
            }
        });
    }

    @Override
    public final void onClick(View view) {
        // Find pressed keys
        for (int row = 0; row < 5; ++row) {
            for (int column = 0; column < rowKeyCounts[row]; ++column) {
                if (keyButtons[row][column] == view) {
                    String pressedKey;
                    String label = lowerLabels[row][column];
                    if (4 < label.length()) {
                        // Only the space label is longer than four characters, and it always types
                        // a space.
                        pressedKey = " ";
                    } else if (1 < label.length()) {
                        keyButtons[row][column].performClick();
                        continue;
                    } else if (symbolsShown) {
                        pressedKey = symbolLabels[row][column];
                    } else if (shifted) {
                        pressedKey = upperLabels[row][column];
                        // Shift is cleared after one uppercase letter, and the letter is still
                        // committed below.
                        toggleShift();
                    } else {
                        pressedKey = label;
                    }
                    commitText(pressedKey);
                }
            }
        }
    }
}
