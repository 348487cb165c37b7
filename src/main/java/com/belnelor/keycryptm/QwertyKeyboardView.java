/*
 * Builds an on-screen QWERTY keypad with lower-case, shifted and symbol modes, whose letter rows
 * contain blank gap slots placed in setupViews. The constructor creates a fixed grid of buttons
 * inside stacked layers: a column holding a spacer and the keypad rows, an image layer that draws
 * each key's face over its button, and a popup layer on top that takes touches and shows key
 * previews. setupViews must run before any key is used: it sizes keys from the screen width,
 * assigns labels and gaps, computes rowTops and keyLefts, and redraws faces through updateKeys.
 * Taps on single-character keys go through KeyboardTouchListener to onClick, which maps the stored
 * lower-case label to the current mode and passes it to the activity.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Every array here is addressed as [row][slot]; shifted, symbolsShown, statusBarOffset,
 * keyboardHeight, keypadContainer and the hide, delete and clear buttons are inherited from
 * KeypadLayoutBase.
 */
public final class QwertyKeyboardView extends KeypadLayoutBase implements View.OnClickListener
{
    /**
     * Base labels for each row by column, without gaps; keyLabels only ever stores entries of this
     * table or gaps, and upperKeys and symbolKeys are reached by matching a label here and taking
     * the same column.
     */
    private final String[][] lowerKeys = {
        { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" },
        { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p" },
        { "a", "s", "d", "f", "g", "h", "j", "k", "l" },
        { "sh", "z", "x", "c", "v", "b", "n", "m", "bs" },
        { "trm", "space", "rdm", "hide" }
    };

    private final String[][] upperKeys = {
        { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" },
        { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" },
        { "A", "S", "D", "F", "G", "H", "J", "K", "L" },
        { "sh", "Z", "X", "C", "V", "B", "N", "M", "bs" },
        { "trm", "space", "rdm", "hide" }
    };

    private final String[][] symbolKeys = {
        { "!", "@", "#", "$", "%", "^", "&", "*", "(", ")" },
        { "`", "~", "-", "_", "=", "+", "[", "]", "{", "}" },
        { ";", ":", "'", "\"", "<", ">", "/", "\\", "|" },
        { "sh", "\u20ac", "\u00a3", "\u00a5", "\u20a9", ",", ".", "?", "bs" },
        { "trm", "space", "rdm", "hide" }
    };

    /**
     * Slots per row, gaps included: 10 digits + 1 gap, 10 letters + 1 gap, 9 letters + 2 gaps,
     * shift + 7 letters + 1 gap + backspace, then 4 function keys.
     */
    final int[] rowKeyCounts = { 11, 11, 11, 10, 4 };
    /**
     * Number of slots shuffled per row; for row 3 these are slots 1 to 8, between shift and
     * backspace.
     */
    private final int[] letterRowKeyCounts = { 11, 11, 11, 8 };
    /**
     * Gap slots per row; gaps plus the row's shuffled keys equal its shuffled slot count, e.g. row
     * 2 has 9 letters + 2 gaps = 11.
     */
    private final int[] gapsPerRow = { 1, 1, 2, 1 };
    /**
     * Key sizes in pixels, recomputed by setupViews from the screen width; the two margins come
     * from resources in the constructor.
     */
    int keyHeight;
    int wideKeyWidth;
    int keyWidth;
    int keyMarginWidth;
    private int keyMarginHeight;
    int specialKeyWidth;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout root;
    private RelativeLayout imageLayer;
    /**
     * Only the first rowKeyCounts[row] entries of each row are created; the rest stay null.
     */
    private ImageView[][] keyImages;
    private LinearLayout[] rowLayouts;
    QwertyKeyButton[][] keyButtons;
    private int keypadHeight;
    private int keypadTop;
    private LinearLayout keypadLayout;
    /**
     * Per slot: a lower-case key, "-1" for a gap, or a multi-character name for a function key;
     * rebuilt on each setupViews call and null before the first one.
     */
    String[][] keyLabels;
    /**
     * [row][0] is the top and [row][1] the bottom edge of that row's keys in screen coordinates,
     * which include statusBarOffset; subtract it to place a view inside this one.
     */
    int[][] rowTops;
    /**
     * Left edge of each slot in this view's x coordinates, with no offset applied.
     */
    int[][] keyLefts;
    boolean portrait;
    private String packageName;
    private SymbolLabelMap descriptionHelper;
    /**
     * Topmost layer; showHoverPreview clears it before adding a preview, and after setupViews it
     * also receives touches for the whole keyboard.
     */
    RelativeLayout popupLayer;
    Context context;
    Resources resources;
    private AccessibilityManager accessibilityManager;
    private IxCustomInputActivity activity;

    /**
     * Creates views, margins and buttons but sizes nothing: keyWidth, keyHeight, rowTops and
     * keyLefts stay 0 until setupViews runs.
     */
    public QwertyKeyboardView(IxCustomInputActivity ownerActivity)
    {
        super(ownerActivity);
        activity = ownerActivity;
        shifted = false;
        symbolsShown = false;
        // May be null, in which case isAccessibilityEnabled reports false.
        accessibilityManager = (AccessibilityManager)activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        descriptionHelper = new SymbolLabelMap(activity);
        context = activity.getApplicationContext();
        resources = activity.getResources();
        packageName = activity.getPackageName();
        root = new RelativeLayout(context);
        root.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rowTops = new int[5][2];
        keyLefts = new int[5][11];
        rowLayouts = new LinearLayout[5];
        keyButtons = new QwertyKeyButton[5][11];
        keyImages = new ImageView[5][11];
        LinearLayout column = new LinearLayout(context);
        column.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        column.setOrientation(LinearLayout.VERTICAL);
        keypadContainer = new RelativeLayout(context);
        // keypadHeight and keyboardHeight are still 0 here; setupViews gives both containers their
        // real heights.
        keypadContainer.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keypadHeight));
        keypadLayout = new LinearLayout(context);
        keypadLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        keypadLayout.setOrientation(LinearLayout.VERTICAL);
        // getIdentifier returns 0 when the color resource does not exist, which selects the fixed
        // fallback color.
        int backgroundId = resources.getIdentifier("zix_qwerty_keypad_bg", "color", packageName);
        if (backgroundId != 0)
            keypadLayout.setBackgroundResource(backgroundId);
        else
            keypadLayout.setBackgroundColor(Color.parseColor("#FFADB2B9"));
        // Consumes touches that land on the keypad background between buttons, so they are not
        // passed on to its parent views.
        keypadLayout.setOnTouchListener(new BlockingTouchListener());
        // getDimension throws for a missing identifier, so the fallbacks below apply only when the
        // resource value truncates to 0.
        keyMarginWidth = (int)resources.getDimension(resources.getIdentifier("qwerty_key_margin_width", "dimen", packageName));
        keyMarginHeight = (int)resources.getDimension(resources.getIdentifier("qwerty_key_margin_height", "dimen", packageName));
        if (keyMarginWidth == 0)
            keyMarginWidth = 5;
        if (keyMarginHeight == 0)
            keyMarginHeight = 8;
        // Each row has weight 1, so the five rows share keypadLayout's height evenly, and each
        // row's side margins add keyMarginWidth at both ends.
        for (int j = 0; j < 5; j++)
        {
            rowLayouts[j] = new LinearLayout(context);
            android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutparams.weight = 1.0F;
            layoutparams.setMargins(keyMarginWidth, 0, keyMarginWidth, 0);
            rowLayouts[j].setLayoutParams(layoutparams);
            rowLayouts[j].setOrientation(LinearLayout.HORIZONTAL);
            keypadLayout.addView(rowLayouts[j]);
            for (int k = 0; k < rowKeyCounts[j]; k++)
            {
                keyButtons[j][k] = new QwertyKeyButton(context, j == 0);
                keyButtons[j][k].setOnClickListener(this);
                rowLayouts[j].addView(keyButtons[j][k]);
            }

        }

        // Function slots follow rowKeyCounts: [3][0] "sh", [3][9] "bs", and [4][0] to [4][3]
        // "trm", "space", "rdm", "hide".
        keyButtons[3][0].setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_press"));
        keyButtons[3][9].setBackgroundResource(getDrawableId("zix_qwerty_del_btn_press"));
        keyButtons[4][0].setBackgroundResource(getDrawableId("zix_qwerty_mode_btn_press"));
        keyButtons[4][1].setBackgroundResource(getDrawableId("zix_qwerty_space_btn_press"));
        keyButtons[4][2].setBackgroundResource(getDrawableId("zix_qwerty_remap_btn_press"));
        keyButtons[4][3].setBackgroundResource(getDrawableId("zix_qwerty_hide_btn_press"));
        // The inherited deleteButton is bound to the "rdm" slot and clearButton to the "bs" slot;
        // both keep this class as their click listener.
        deleteButton = keyButtons[4][2];
        clearButton = keyButtons[3][9];
        // These four listeners replace the one set in the loop above, so clicks on shift, mode,
        // hide and space run the handlers below instead of onClick.
        keyButtons[3][0].setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                toggleShift();
            }

        }
);
        // Switches between letters and symbols; since shift is cleared on the way in, symbol mode
        // starts and ends unshifted.
        keyButtons[4][0].setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // Shift is cleared before symbolsShown flips, because toggleShift does nothing while
                // symbols are shown.
                if (shifted)
                    toggleShift();
                if (symbolsShown)
                    updateKeys(0);
                else
                    updateKeys(2);
                symbolsShown ^= true;
                if (isAccessibilityEnabled())
                {
                    if (symbolsShown)
                    {
                        keyButtons[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_change_eng"));
                        keyButtons[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift"));
                    } else
                    {
                        keyButtons[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_change_sym"));
                        updateShiftDescription();
                    }
                } else
                {
                    keyButtons[4][0].setContentDescription(null);
                    keyButtons[3][0].setContentDescription(null);
                }
            }

        }
);
        keyButtons[4][3].setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // Delegates to the inherited hideButton, so hiding runs whatever that button's own
                // click does.
                hideButton.performClick();
            }

        }
);
        keyButtons[4][1].setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                commitText(" ");
            }

        }
);
        // Function keys get spoken names only while accessibility is on; character keys get theirs
        // in updateKeys.
        if (isAccessibilityEnabled())
        {
            keyButtons[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift"));
            keyButtons[3][9].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_backspace"));
            keyButtons[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_change_mode"));
            keyButtons[4][1].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_space"));
            keyButtons[4][2].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_remap"));
            keyButtons[4][3].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_hide"));
        } else
        {
            keyButtons[3][0].setContentDescription(null);
            keyButtons[3][9].setContentDescription(null);
            keyButtons[4][0].setContentDescription(null);
            keyButtons[4][1].setContentDescription(null);
            keyButtons[4][2].setContentDescription(null);
            keyButtons[4][3].setContentDescription(null);
        }
        // Spacer above, keypad below; setupViews sizes the spacer so the keypad ends at the bottom
        // of the screen.
        column.addView(keypadContainer);
        column.addView(keypadLayout);
        imageLayer = new RelativeLayout(context);
        imageLayer.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addKeyImages();
        popupLayer = new RelativeLayout(context);
        popupLayer.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Later children draw above earlier ones: key faces over buttons, then popupLayer over
        // both, so popupLayer sees touches first.
        root.addView(column);
        root.addView(imageLayer);
        root.addView(popupLayer);
        addView(root);
    }

    /**
     * Maps a y coordinate (screen space, which includes statusBarOffset) to a row. A y above
     * the keypad gives -1 and a y at or below the last row's bottom edge gives 4. A y in the
     * margin between two rows counts as the row below.
     */
    int rowAt(int i)
    {
        if (i < rowTops[0][0])
            return -1;
        if (i >= rowTops[4][1])
            return 4;
        // Example with keypadTop 1445, margin 8 and keyHeight 127: row 0 spans 1453 to 1580 and
        // row 1 starts at 1596, so y = 1590 is not below 1580 but is below row 1's bottom 1723,
        // giving row 1.
        int j = 0;
        do
        {
            if (j >= 5)
                break;
            if (i < rowTops[j][1])
                return j;
            j++;
        } while (true);
        return -1;
    }

    /**
     * Maps an x coordinate to a column of row i. Anything left of keyLefts[i][1] counts as column
     * 0, and anything at or past the last key's left edge counts as the last column.
     */
    int columnAt(int i, int j)
    {
        // Example with keyLefts 12, 109, 206 and so on: x = 150 is not below 109 but is below 206,
        // so it maps to column 1.
        if (j >= keyLefts[i][rowKeyCounts[i] - 1])
            return rowKeyCounts[i] - 1;
        for (int k = 0; k < rowKeyCounts[i] - 1; k++)
            if (j < keyLefts[i][k + 1])
                return k;

        return -1;
    }

    /**
     * Finds the label's column in lowerKeys row i, ignoring case, and returns the upperKeys entry
     * in that column, or null when no column matches.
     */
    private String toUpperKey(int i, String s)
    {
        for (int j = 0; j < rowKeyCounts[i]; j++)
            if (s.equalsIgnoreCase(lowerKeys[i][j]))
                return upperKeys[i][j];

        return null;
    }

    private int getDrawableId(String s)
    {
        return resources.getIdentifier(s, "drawable", packageName);
    }

    /**
     * Same lookup against symbolKeys; e.g. "w" is column 1 of row 1, giving "~".
     */
    private String toSymbolKey(int i, String s)
    {
        for (int j = 0; j < rowKeyCounts[i]; j++)
            if (s.equalsIgnoreCase(lowerKeys[i][j]))
                return symbolKeys[i][j];

        return null;
    }

    /**
     * Redraws key faces and spoken labels for mode 0 (lower), 1 (shifted) or 2 (symbols) without
     * changing keyLabels, which stay lower-case; callers set shifted and symbolsShown themselves.
     */
    private void updateKeys(int mode)
    {
        // Only rows 0 to 3 are scanned, and within them only single-character labels and gaps; the
        // shift and mode faces are set after the loop.
        for (int j = 0; j < 4; j++)
        {
            for (int l = 0; l < rowKeyCounts[j]; l++)
            {
                ImageView imageview = keyImages[j][l];
                String s = keyLabels[j][l];
                if (1 == s.length() || TextUtils.isEmpty(s) || s.equalsIgnoreCase("-1"))
                {
                    android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(keyWidth, keyHeight);
                    layoutparams.leftMargin = keyLefts[j][l];
                    // rowTops are screen coordinates, so statusBarOffset is subtracted to get a position
                    // inside this view.
                    layoutparams.topMargin = rowTops[j][0] - statusBarOffset;
                    imageview.setLayoutParams(layoutparams);
                    String drawableName;
                    if (!TextUtils.isEmpty(s) && !s.equalsIgnoreCase("-1"))
                    {
                        // Row 0 keeps its normal face in mode 1, matching upperKeys row 0, which
                        // repeats the digits; mode 2 changes every row. E.g. "q" in mode 1 loads
                        // zix_btn_q_capital.
                        if (j != 0 && 1 == mode)
                            drawableName = "zix_btn_" + s + "_capital";
                        else
                        if (2 == mode)
                            drawableName = "zix_btn_" + s + "_special";
                        else
                            drawableName = "zix_btn_" + s + "_normal";
                    } else
                    {
                        drawableName = "zix_btn_gap";
                    }
                    int drawableId = getDrawableId(drawableName);
                    // Reference comparison; it matches gaps because they hold the same "-1"
                    // literal assigned in setupViews.
                    if ("-1" != s)
                    {
                        // The spoken label follows the character the key will type in this mode,
                        // not the stored lower-case label.
                        if (2 == mode)
                            s = toSymbolKey(j, s);
                        else
                        if (1 == mode)
                            s = toUpperKey(j, s);
                        if (isAccessibilityEnabled() && s != null)
                        {
                            s = descriptionHelper.getSymbolLabel(activity, s).toString();
                            keyButtons[j][l].setContentDescription(s);
                        } else
                        {
                            keyButtons[j][l].setContentDescription(null);
                        }
                    } else
                    {
                        keyButtons[j][l].setContentDescription(null);
                    }
                    imageview.setImageResource(drawableId);
                    imageview.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
                }
            }

        }

        // The shift face spans wideKeyWidth and shows the locked images only while mode 1 is
        // drawn.
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
        layoutparams1.leftMargin = keyLefts[3][0];
        layoutparams1.topMargin = rowTops[3][0] - statusBarOffset;
        keyImages[3][0].setLayoutParams(layoutparams1);
        if (mode == 1)
        {
            keyImages[3][0].setImageResource(getDrawableId("zix_shift_push"));
            keyButtons[3][0].setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_lock"));
        } else
        {
            keyImages[3][0].setImageResource(getDrawableId("zix_shift_normal"));
            keyButtons[3][0].setBackgroundResource(getDrawableId("zix_qwerty_shift_btn_press"));
        }
        keyImages[3][0].setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        // The mode key's face has one image for mode 2 and another for modes 0 and 1.
        android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams(specialKeyWidth, keyHeight);
        layoutparams2.leftMargin = keyLefts[4][0];
        layoutparams2.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][0].setLayoutParams(layoutparams2);
        if (mode == 2)
            keyImages[4][0].setImageResource(getDrawableId("zix_toggle_txt"));
        else
            keyImages[4][0].setImageResource(getDrawableId("zix_toggle_special"));
        keyImages[4][0].setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        layoutDeleteKey();
    }

    /**
     * Shows a balloon preview for a single-character key, or a pressed-state overlay for a
     * function key, over slot [i][j]; any earlier preview is removed first.
     */
    void showHoverPreview(int i, int j)
    {
        popupLayer.removeAllViews();
        ImageView imageview = new ImageView(context);
        String s = keyLabels[i][j];
        // Gaps and empty slots leave the popup layer empty.
        if (TextUtils.isEmpty(s) || "-1" == s)
            return;
        Bitmap preview = null;
        android.widget.RelativeLayout.LayoutParams layoutparams = null;
        if (1 == s.length())
        {
            // The glyph name is the stored label plus "_up" when shifted outside row 0, or "_sp"
            // in symbol mode; e.g. "a" while shifted loads zix_handover_a_up.
            String name = "zix_handover_" + keyLabels[i][j];
            if (shifted && i != 0)
                name = name + "_up";
            else
            if (symbolsShown)
                name = name + "_sp";
            Bitmap glyph = BitmapFactory.decodeResource(resources, getDrawableId(name));
            // If the glyph or the balloon bitmap is null, preview stays null and nothing is shown.
            if (glyph != null)
            {
                String hoverName;
                if (i == 0)
                    hoverName = "zix_hover_black";
                else
                    hoverName = "zix_hover_white";
                Bitmap hover = BitmapFactory.decodeResource(resources, getDrawableId(hoverName));
                if (hover != null)
                {
                    // The balloon scales with the key: keyWidth 87 and keyHeight 127 give
                    // 87*130/56 = 201 by 127*210/82 = 325 pixels.
                    Bitmap scaledHover = Bitmap.createScaledBitmap(hover, (keyWidth * 130) / 56, (keyHeight * 210) / 82, true);
                    Bitmap scaledGlyph;
                    // For keyWidth 87 the portrait glyph is 87 by 130; landscape uses 3/5 of
                    // keyWidth by 9/10 of keyHeight.
                    if (portrait)
                        scaledGlyph = Bitmap.createScaledBitmap(glyph, keyWidth, (keyWidth * 3) / 2, true);
                    else
                        scaledGlyph = Bitmap.createScaledBitmap(glyph, (keyWidth * 3) / 5, (keyHeight * 9) / 10, true);
                    // Draw the key glyph on top of the hover balloon
                    preview = Bitmap.createBitmap(scaledHover.getWidth(), scaledHover.getHeight(), scaledHover.getConfig());
                    Canvas canvas = new Canvas(preview);
                    canvas.drawBitmap(scaledHover, 0.0F, 0.0F, null);
                    int glyphLeft;
                    // In portrait the glyph's x is 87*5/8 = 54, close to centring an 87-wide glyph
                    // in a 201-wide balloon; its y is keyWidth/5 = 17.
                    if (portrait)
                        glyphLeft = (keyWidth * 5) / 8;
                    else
                        glyphLeft = (keyWidth * 33) / 40;
                    canvas.drawBitmap(scaledGlyph, glyphLeft, keyWidth / 5, null);
                }
            }
            if (preview != null)
            {
                imageview.setImageBitmap(preview);
                popupLayer.addView(imageview);
                // Centers the balloon over the key with its bottom at the key's bottom edge; e.g.
                // keyLeft 109, button width 87, margin 5, balloon 201: 109 + (87 - 5 - 201)/2 =
                // 109 - 59 = 50.
                int left = keyLefts[i][j] + (keyButtons[i][j].getWidth() - keyMarginWidth - preview.getWidth()) / 2;
                int top = rowTops[i][1] - preview.getHeight() - statusBarOffset;
                // View.setX and setY exist only from API 11, so older versions place the view with
                // a zero-length TranslateAnimation that is kept after it ends.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    TranslateAnimation translateanimation = new TranslateAnimation(left, left, top, top);
                    translateanimation.setFillAfter(true);
                    translateanimation.setDuration(0L);
                    imageview.startAnimation(translateanimation);
                    return;
                }
                imageview.setX(left);
                imageview.setY(top);
                return;
            }
        } else
        {
            // Labels longer than one character occur only in rows 3 and 4, so a branch below sets
            // layoutparams for each: "space" takes the space key's width, the others the width of
            // their own button.
            if (5 == s.length())
            {
                imageview.setBackgroundResource(getDrawableId("zix_btn_white_push2"));
                layoutparams = new android.widget.RelativeLayout.LayoutParams(keyWidth * 6 + keyMarginWidth * 10, keyHeight);
            } else
            {
                imageview.setBackgroundResource(getDrawableId("zix_btn_gray_push2"));
                if (3 == i)
                    layoutparams = new android.widget.RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
                else
                if (4 == i)
                    if ((0 == j) | (2 == j))
                        layoutparams = new android.widget.RelativeLayout.LayoutParams(specialKeyWidth, keyHeight);
                    else
                    if (3 == j)
                        layoutparams = new android.widget.RelativeLayout.LayoutParams(keyWidth, keyHeight);
            }
            imageview.setLayoutParams(layoutparams);
            // Before API 11 the position goes into the layout margins instead of setX and setY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                layoutparams.leftMargin = keyLefts[i][j];
                layoutparams.topMargin = rowTops[i][0] - statusBarOffset;
                imageview.setLayoutParams(layoutparams);
            } else
            {
                imageview.setX(keyLefts[i][j]);
                imageview.setY(rowTops[i][0] - statusBarOffset);
            }
            popupLayer.addView(imageview);
        }
    }

    /**
     * One face ImageView per slot; each stays unsized and blank until updateKeys or updateLayout
     * sets it.
     */
    private void addKeyImages()
    {
        for (int i = 0; i < 5; i++)
        {
            for (int j = 0; j < rowKeyCounts[i]; j++)
            {
                keyImages[i][j] = new ImageView(context);
                imageLayer.addView(keyImages[i][j]);
            }

        }

    }

    /**
     * Does nothing in symbol mode; otherwise redraws faces for the new state, then flips shifted
     * and updates the shift key's spoken label from the new value.
     */
    private void toggleShift()
    {
        if (symbolsShown)
            return;
        if (shifted)
            updateKeys(0);
        else
            updateKeys(1);
        shifted ^= true;
        updateShiftDescription();
    }

    /**
     * Places the backspace face over slot [3][9] at wideKeyWidth; called from both updateKeys and
     * updateLayout.
     */
    private void layoutDeleteKey()
    {
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(wideKeyWidth, keyHeight);
        layoutparams.leftMargin = keyLefts[3][9];
        layoutparams.topMargin = rowTops[3][0] - statusBarOffset;
        keyImages[3][9].setLayoutParams(layoutparams);
        keyImages[3][9].setImageResource(getDrawableId("zix_del_normal"));
        keyImages[3][9].setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Fills rowTops and keyLefts from keypadTop and the key sizes, so setupViews must set those
     * first.
     */
    private void computeLayout()
    {
        for (int i = 0; i < 5; i++)
        {
            // Rows are keyHeight tall with 2*keyMarginHeight between them, one button's bottom
            // margin plus the next one's top. With keypadTop 1445, margin 8 and keyHeight 127, row
            // 4 ends at 2152, one margin above the screen bottom at 2160.
            if (i == 0)
                rowTops[0][0] = keypadTop + keyMarginHeight;
            else
                rowTops[i][0] = rowTops[i - 1][1] + (keyMarginHeight << 1);
            rowTops[i][1] = rowTops[i][0] + keyHeight;
            if (4 != i)
            {
                for (int j = 0; j < rowKeyCounts[i]; j++)
                {
                    // The first key starts at 5/2 of keyMarginWidth, 12 for a margin of 5; each
                    // later slot adds the previous key's width plus the two margins between them.
                    if (j == 0)
                        keyLefts[i][j] = (keyMarginWidth * 5) / 2;
                    else
                    if (3 == i && 1 == j)
                        keyLefts[i][j] = keyLefts[i][j - 1] + wideKeyWidth + (keyMarginWidth << 1);
                    else
                    if (3 == i && 9 == j)
                        keyLefts[i][j] = wideKeyWidth + (keyWidth << 3) + keyMarginWidth * 20;
                    else
                        keyLefts[i][j] = keyLefts[i][j - 1] + keyWidth + (keyMarginWidth << 1);
                }

            } else
            {
                // Row 4 uses the button widths from setupViews: 3*specialKeyWidth + 6 margins
                // equals the space key's 6*keyWidth + 10 margins plus the 2 margins around it.
                keyLefts[4][0] = (keyMarginWidth * 5) / 2;
                keyLefts[4][1] = keyLefts[4][0] + specialKeyWidth + (keyMarginWidth << 1);
                keyLefts[4][2] = keyLefts[4][1] + 3 * specialKeyWidth + keyMarginWidth * 6;
                keyLefts[4][3] = keyLefts[4][2] + specialKeyWidth + (keyMarginWidth << 1);
            }
        }

    }

    /**
     * False when no AccessibilityManager was obtained.
     */
    private boolean isAccessibilityEnabled()
    {
        if (accessibilityManager != null)
            return accessibilityManager.isEnabled();
        else
            return false;
    }

    /**
     * Sets the shift key's spoken label from the current shifted value, or clears it when
     * accessibility is off.
     */
    private void updateShiftDescription()
    {
        String s;
        if (isAccessibilityEnabled())
        {
            if (shifted)
            {
                s = SymbolLabelMap.getStringByName(activity, "zix_funckey_shift_on");
            } else
            {
                s = SymbolLabelMap.getStringByName(activity, "zix_funckey_shift_off");
            }
        } else
        {
            s = null;
        }
        keyButtons[3][0].setContentDescription(s);
    }

    /**
     * Runs setupViews, then places the faces for backspace, rdm, space and hide; the last three
     * are positioned only here, so setupViews alone does not place them.
     */
    @Override
    public final void updateLayout()
    {
        setupViews();
        layoutDeleteKey();
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(specialKeyWidth, keyHeight);
        // The rdm and hide faces sit half a margin left of their slot edge.
        layoutparams.leftMargin = keyLefts[4][2] - keyMarginWidth / 2;
        layoutparams.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][2].setLayoutParams(layoutparams);
        keyImages[4][2].setImageResource(getDrawableId("zix_re_normal"));
        keyImages[4][2].setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        // The space face spans 6 keyWidths plus 10 margins, the same width setupViews gives the
        // space button.
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(keyWidth * 6 + keyMarginWidth * 10, keyHeight);
        layoutparams1.leftMargin = keyLefts[4][1];
        layoutparams1.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][1].setLayoutParams(layoutparams1);
        keyImages[4][1].setImageResource(getDrawableId("zix_space"));
        keyImages[4][1].setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams(keyWidth, keyHeight);
        layoutparams2.leftMargin = keyLefts[4][3] - keyMarginWidth / 2;
        layoutparams2.topMargin = rowTops[4][0] - statusBarOffset;
        keyImages[4][3].setLayoutParams(layoutparams2);
        keyImages[4][3].setImageResource(getDrawableId("zix_hide_normal"));
        keyImages[4][3].setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Every character typed by this class, space included, reaches the activity through this
     * method.
     */
    public final void commitText(String s)
    {
        activity.inputText(s);
    }

    /**
     * Recomputes every size and position from the current orientation and display, reruns the gap
     * placement into a new keyLabels, and redraws faces for the current mode; each call replaces
     * the previous layout.
     */
    @Override
    public final void setupViews()
    {
        portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // statusBarOffset is the status bar height unless FLAG_UI_NO_INDICATOR is set. It is the offset between screen
        // coordinates and this view's coordinates.
        if (hasFlag(Defines.FLAG_UI_NO_INDICATOR))
            statusBarOffset = 0;
        else
            statusBarOffset = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // Eleven buttons of keyWidth with two margins each, plus the row's margin on each side,
        // fill the width: 11*keyWidth + 24*margin. E.g. 1080 pixels and margin 5 give (1080 -
        // 120)/11 = 87.
        keyWidth = (screenWidth - keyMarginWidth * 24) / 11;
        // With keyWidth 87 and margin 5, wideKeyWidth = 130 + 5 = 135 and specialKeyWidth = (87 +
        // 5)*2 = 184.
        wideKeyWidth = (keyWidth * 3) / 2 + keyMarginWidth;
        specialKeyWidth = (keyWidth + keyMarginWidth) << 1;
        if (portrait)
        {
            // Rate dimensions are truncated to int and, in portrait only, divided by 3; if either
            // comes out 0 the fixed ratio applies, e.g. 87*82/56 = 127 in portrait.
            int widthRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_width_portrait_rate", "dimen", packageName)) / 3;
            int heightRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_height_portrait_rate", "dimen", packageName)) / 3;
            if (widthRate == 0 || heightRate == 0)
                keyHeight = (keyWidth * 82) / 56;
            else
                keyHeight = (keyWidth * widthRate) / heightRate;
        } else
        {
            // The landscape default ratio is half the portrait one: 87*41/56 = 63.
            int widthRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_width_landscape_rate", "dimen", packageName));
            int heightRate = (int)resources.getDimension(resources.getIdentifier("qwerty_key_height_landscape_rate", "dimen", packageName));
            if (widthRate == 0 || heightRate == 0)
                keyHeight = (keyWidth * 41) / 56;
            else
                keyHeight = (keyWidth * widthRate) / heightRate;
        }
        // Five key rows plus a top and bottom margin per row: 127*5 + 8*10 = 715.
        keyboardHeight = keyHeight * 5 + keyMarginHeight * 10;
        keypadTop = screenHeight - keyboardHeight;
        // keypadTop is measured from the screen top, so the space above the keypad inside this
        // view excludes statusBarOffset.
        keypadHeight = keypadTop - statusBarOffset;
        keypadContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keypadHeight));
        keypadLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        for (int j = 0; j < 5; j++)
        {
            for (int k = 0; k < rowKeyCounts[j]; k++)
            {
                // The height taken from rowLayouts[0] is MATCH_PARENT, so each button fills its
                // row's height; width defaults to keyWidth and the branches widen the "sh", "bs",
                // "trm", "rdm" and "space" buttons.
                android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(keyWidth, rowLayouts[0].getLayoutParams().height);
                layoutparams.setMargins(keyMarginWidth, keyMarginHeight, keyMarginWidth, keyMarginHeight);
                if (3 == j && k == 0 || 3 == j && 9 == k)
                    layoutparams.width = wideKeyWidth;
                else
                if (4 == j && k == 0 || 4 == j && 2 == k)
                    layoutparams.width = specialKeyWidth;
                else
                if (4 == j && 1 == k)
                    layoutparams.width = keyWidth * 6 + keyMarginWidth * 10;
                keyButtons[j][k].setLayoutParams(layoutparams);
            }

        }

        // Random gap positions are marked with "-1"; the remaining slots take the keys in order
        keyLabels = new String[5][11];
        // For row 0 with a gap at slot 3, the labels become 1 2 3 -1 4 … 0. gapsPassed counts the
        // gaps already passed, so each key shifts right by that many slots.
        for (int k = 0; k < 4; k++)
        {
            int gapIndices[];
            int gapsPassed = 0;
            // Only the first gapsPerRow[k] entries of the returned array are used, as slot indices
            // below letterRowKeyCounts[k]; row 3 adds 1 because its shuffled slots start after
            // shift.
            gapIndices = IxCustomInputActivity.KeyLayoutTable.permutation(letterRowKeyCounts[k]);
            for (int l = 0; l < gapsPerRow[k]; l++)
            {
                int gap = gapIndices[l];
                if (3 != k)
                    keyLabels[k][gap] = "-1";
                else
                    keyLabels[k][gap + 1] = "-1";
            }

            for (int i1 = 0; i1 < letterRowKeyCounts[k]; i1++)
                if (3 != k)
                {
                    // Reference comparison against the "-1" literal assigned just above.
                    if ("-1" != keyLabels[k][i1])
                        keyLabels[k][i1] = lowerKeys[k][i1 - gapsPassed];
                    else
                        gapsPassed++;
                } else
                if ("-1" != keyLabels[k][i1 + 1])
                    keyLabels[k][i1 + 1] = lowerKeys[k][i1 + 1 - gapsPassed];
                else
                    gapsPassed++;

        }

        // Fixed slots: shift and backspace at the ends of row 3, and the four function keys in row
        // 4; "bs" is lowerKeys[3][8] but occupies slot 9.
        keyLabels[3][0] = lowerKeys[3][0];
        keyLabels[3][9] = lowerKeys[3][8];
        keyLabels[4][0] = lowerKeys[4][0];
        keyLabels[4][1] = lowerKeys[4][1];
        keyLabels[4][2] = lowerKeys[4][2];
        keyLabels[4][3] = lowerKeys[4][3];
        // Positions must exist before updateKeys runs, since it reads rowTops and keyLefts.
        computeLayout();
        // Symbols take precedence over shift when choosing the redraw mode.
        if (symbolsShown)
            updateKeys(2);
        else
        if (shifted)
            updateKeys(1);
        else
            updateKeys(0);
        // popupLayer covers the whole keyboard and lies on top, so KeyboardTouchListener sees each
        // touch first; it handles single-character keys and returns false for gaps and function
        // keys, letting those touches reach the buttons below.
        popupLayer.setOnTouchListener(new KeyboardTouchListener(this));
    }

    /**
     * Finds the clicked button by reference among all slots and types its label in the current
     * mode.
     */
    @Override
    public final void onClick(View view)
    {
        for (int i = 0; i < 5; i++)
        {
            for (int j = 0; j < rowKeyCounts[i]; j++)
            {
                if (keyButtons[i][j] != view)
                    continue;
                String s = keyLabels[i][j];
                if (TextUtils.isEmpty(s) || "-1" == s)
                    continue;
                // A label over four characters ("space") types a space; labels of two to four
                // characters go to the button's own performClick instead of being typed.
                if (4 < s.length())
                    s = " ";
                else
                if (1 < s.length())
                {
                    keyButtons[i][j].performClick();
                    continue;
                } else
                if (symbolsShown)
                    s = toSymbolKey(i, s);
                else
                if (shifted)
                {
                    s = toUpperKey(i, s);
                    toggleShift();
                }
                commitText(s);
            }

        }

    }
}
