/*
 * Builds a numeric keypad that fills the bottom of the screen below an empty panel. It has twelve
 * digit slots in three rows of four, then a wide delete key and a wide done key in a fourth row.
 * Buttons in stacked LinearLayouts take the touches, while ImageViews in an overlay RelativeLayout
 * drawn above them show the key faces at absolute offsets. setupViews measures the screen, sizes
 * every key, picks two of the twelve slots to be blank, computes the key positions and then places
 * the icons; updateLayout runs it and adds the bottom-row icons. onClick maps a pressed button
 * back through digitOrder and sends the digit to the owning activity.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class NumericKeypadView extends KeypadLayoutBase implements View.OnClickListener {
    /**
     * Source of the context and resources, and the receiver of every digit that onClick produces.
     */
    private IxCustomInputActivity activity;
    private SymbolLabelMap descriptions;

    private Context appContext;
    private Resources resources;
    private String packageName;

    /**
     * Pixel margins applied on each side of every key; the constructor substitutes 6 and 5 when
     * the resources yield 0.
     */
    private int marginWidth;
    private int marginHeight;

    /**
     * Rows 0 to 2 hold four digit buttons each; row 3 holds only [3][0] and [3][1], so [3][2] and
     * [3][3] stay null and every loop over this grid must skip them.
     */
    private Button[][] keyButtons;
    /**
     * All sixteen ImageViews are created, but only those over digit slots, gap slots and the two
     * bottom keys are ever positioned.
     */
    private ImageView[][] keyIcons;
    private LinearLayout[] rowLayouts;

    /**
     * Twelve entries in row-major order, index i*4+j for row i, column j; values 0 to 9 are digits
     * and 10 marks a blank slot.
     */
    private int[] digitOrder;
    private RelativeLayout rootLayout;
    private LinearLayout keypadLayout;
    /**
     * Added to rootLayout after contentLayout, so its icons draw over the buttons.
     */
    private RelativeLayout overlayLayout;

    private int keyWidth;
    private int keyHeight;
    /**
     * Width of each bottom-row key, chosen so it spans two digit keys plus the gap between them.
     */
    private int wideKeyWidth;

    private boolean portrait;
    private int screenHeight;
    private int screenWidth;

    /**
     * keypadTop is the screen y at which the keypad begins; panelHeight is the height left above
     * it for keypadContainer once the status bar is removed.
     */
    private int keypadTop;
    private int panelHeight;

    /**
     * keyRowPositions[i] holds the top and bottom y of row i in screen pixels;
     * keyColumnPositions[i][j] holds the left x of key j in row i, measured from this view's left
     * edge.
     */
    private int[][] keyRowPositions;
    private int[][] keyColumnPositions;

    /**
     * Builds the view tree once. The sizes given here are placeholders, because panelHeight has
     * not been computed yet; setupViews replaces them with measured values.
     */
    public NumericKeypadView(IxCustomInputActivity ownerActivity) {
        super(ownerActivity);

        activity = ownerActivity;
        this.descriptions = new SymbolLabelMap(activity);

        appContext = activity.getApplicationContext();
        resources = activity.getResources();
        packageName = activity.getPackageName();

        rowLayouts = new LinearLayout[4];
        keyButtons = new Button[4][4];
        keyIcons = new ImageView[4][4];
        keyRowPositions = new int[4][2];
        keyColumnPositions = new int[4][4];

        rootLayout = new RelativeLayout(appContext);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout contentLayout = new LinearLayout(appContext);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        keypadContainer = new RelativeLayout(appContext);
        keypadContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));

        this.keypadLayout = new LinearLayout(appContext);
        this.keypadLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));
        this.keypadLayout.setOrientation(LinearLayout.VERTICAL);

        // getIdentifier returns 0 when the app defines no such color, so the hard-coded grey is
        // the fallback.
        int bgResId = resources.getIdentifier("zix_num_keypad_bg", "color", packageName);

        if (bgResId != 0) {
            this.keypadLayout.setBackgroundResource(bgResId);
        } else {
            this.keypadLayout.setBackgroundColor(Color.parseColor("#FFADB2B9"));
        }

        // --- 키패드 영역의 터치 이벤트를 모두 소비 ---
        //noinspection ClickableViewAccessibility
        this.keypadLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });

        // The (int) cast truncates, so a margin below one pixel becomes 0 and takes the fallback
        // below.
        this.marginWidth = (int) resources.getDimension(resources.getIdentifier("num_key_margin_width", "dimen", packageName));
        this.marginHeight = (int) resources.getDimension(resources.getIdentifier("num_key_margin_height", "dimen", packageName));

        if (this.marginWidth == 0) {
            this.marginWidth = 6;
        }

        if (this.marginHeight == 0) {
            this.marginHeight = 5;
        }

        // Every row has weight 1, so the four rows split the keypad height equally. The row's side
        // margin plus each button's own side margin is why the first key starts at twice
        // marginWidth.
        for (int k = 0; k < 4; ++k) {
            this.rowLayouts[k] = new LinearLayout(appContext);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rowParams.weight = 1.0f;
            rowParams.setMargins(this.marginWidth, 0, this.marginWidth, 0);

            this.rowLayouts[k].setLayoutParams(rowParams);
            this.rowLayouts[k].setOrientation(LinearLayout.HORIZONTAL);
            this.keypadLayout.addView(this.rowLayouts[k]);

            for (int j = 0; j < 4; ++j) {
                // Only rows 0 to 2 get digit buttons routed to onClick; row 3 gets just two
                // buttons.
                if (k < 3) {
                    this.keyButtons[k][j] = new Button(appContext);
                    this.keyButtons[k][j].setBackgroundResource(getDrawableId("zix_num_btn_press"));
                    this.keyButtons[k][j].setOnClickListener(this);
                    this.rowLayouts[k].addView(this.keyButtons[k][j]);
                } else if (k == 3 && j == 0) {
                    // The delete key gets no click listener here; it is exposed to the base class
                    // through clearButton below.
                    this.keyButtons[k][j] = new Button(appContext);
                    this.keyButtons[k][j].setBackgroundResource(getDrawableId("zix_num_del_btn_press"));
                    this.rowLayouts[k].addView(this.keyButtons[k][j]);
                } else if (k == 3 && j == 1) {
                    this.keyButtons[k][j] = new Button(appContext);
                    this.keyButtons[k][j].setBackgroundResource(getDrawableId("zix_num_done_btn_press"));
                    this.keyButtons[k][j].setOnClickListener(this);
                    this.rowLayouts[k].addView(this.keyButtons[k][j]);
                }
            }
        }

        clearButton = keyButtons[3][0];

        // Replaces the listener set just above, so presses of the done key never reach onClick.
        // cancelButton is read when the key is pressed, not now, so it must be set by then.
        this.keyButtons[3][1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelButton.performClick();
            }
        });

        // Accessibility is checked once, so these two labels do not follow a later change of the
        // system setting.
        if (isAccessibilityEnabled(activity)) {
            this.keyButtons[3][0].setContentDescription(
                    SymbolLabelMap.getStringByName(activity, "zix_funckey_backspace"));
            this.keyButtons[3][1].setContentDescription(
                    SymbolLabelMap.getStringByName(activity, "zix_activity_done_button"));
        } else {
            this.keyButtons[3][0].setContentDescription(null);
            this.keyButtons[3][1].setContentDescription(null);
        }

        overlayLayout = new RelativeLayout(appContext);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Creates the first set of icons; setupViews discards them and builds a new set each time
        // it runs.
        this.addIconViews();

        contentLayout.addView(keypadContainer);
        contentLayout.addView(keypadLayout);

        // The overlay is added second and so sits on top; ImageViews are not clickable by default,
        // so touches fall through to the buttons underneath.
        rootLayout.addView(contentLayout);
        rootLayout.addView(overlayLayout);

        this.addView(rootLayout);
    }

    /**
     * Returns 0 when no drawable of that name exists; updateKeyLabels relies on that to detect a
     * missing gap image.
     */
    private int getDrawableId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    /**
     * Queries the system on every call, so each relabelling reflects the current accessibility
     * state.
     */
    private static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled();
    }

    private void addIconViews() {
        // Clearing first keeps repeated setupViews calls from stacking old icons; any reference to
        // an earlier icon is detached from the view tree afterwards.
        this.overlayLayout.removeAllViews();

        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                this.keyIcons[i][j] = new ImageView(appContext);
                this.overlayLayout.addView(this.keyIcons[i][j]);
            }
        }
    }

    /**
     * d walks 0 to 11 in row-major order, the same index onClick computes, so icon and button
     * agree on a digit. It needs computePositions and addIconViews to have run for the current
     * layout.
     */
    private void updateKeyLabels() {
        for (int d = 0, i = 0; i < 3; ++i) {
            for (int j = 0; j < 4; ++j, ++d) {
                if (digitOrder[d] < 10) {
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
                    // Example: with keyWidth 255 and marginWidth 6, a slot in column 2 gets left
                    // margin 546.
                    iconParams.leftMargin = this.keyColumnPositions[i][j];
                    // Row positions are screen coordinates. Subtracting statusBarOffset makes them
                    // relative to rootLayout.
                    iconParams.topMargin = this.keyRowPositions[i][0] - this.statusBarOffset;

                    this.keyIcons[i][j].setLayoutParams(iconParams);
                    // The face is found by name, so digit 7 loads the drawable zix_num_7.
                    this.keyIcons[i][j].setImageResource(getDrawableId("zix_num_" + digitOrder[d]));
                    this.keyIcons[i][j].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    int digitValue = digitOrder[d];
                    if (isAccessibilityEnabled(activity)) {
                        String symbolLabel = this.descriptions.getSymbolLabel(activity, String.valueOf(digitValue)).toString();
                        if (i < 3) {
                            this.keyButtons[i][j].setContentDescription(symbolLabel);
                        }
                    } else {
                        this.keyButtons[i][j].setContentDescription(null);
                    }
                } else {
                    // This is a blank slot (value 10). Without a gap drawable the button itself is
                    // hidden. setupViews made every button visible first, so blanks from the
                    // previous order reappear as keys. A blank announces no digit.
                    this.keyButtons[i][j].setContentDescription(null);
                    // The covered button stays visible and clickable in this case, but onClick
                    // ignores value 10, so pressing it types nothing.
                    int gapResId = getDrawableId("zix_num_gap");
                    if (gapResId == 0) {
                        this.keyButtons[i][j].setVisibility(View.INVISIBLE);
                    } else {
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
                        iconParams.leftMargin = this.keyColumnPositions[i][j];
                        iconParams.topMargin = this.keyRowPositions[i][0] - this.statusBarOffset;

                        this.keyIcons[i][j].setLayoutParams(iconParams);
                        this.keyIcons[i][j].setImageResource(gapResId);
                        this.keyIcons[i][j].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // Keeps touches on the gap image passing through to the button below.
                        this.keyIcons[i][j].setClickable(false);
                    }
                }
            }
        }
    }

    /**
     * Derives absolute key positions from the sizes set in setupViews, which must run first.
     * Example: keypadTop 1628, keyHeight 153 and marginHeight 5 give row tops 1633, 1796, 1959 and
     * 2122; the last row ends at 2275, plus a 5-pixel margin, which makes 2280.
     */
    private void computePositions() {
        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                this.keyRowPositions[i][0] = this.keypadTop + this.marginHeight;
            } else {
                // Consecutive rows are separated by the bottom margin of one row and the top
                // margin of the next.
                this.keyRowPositions[i][0] = this.keyRowPositions[i - 1][1] + (this.marginHeight << 1);
            }

            this.keyRowPositions[i][1] = this.keyRowPositions[i][0] + this.keyHeight;
            // Row 3 is left for after the loop because its two keys use wideKeyWidth.
            if (i != 3) {
                for (int j = 0; j < 4; ++j) {
                    if (j == 0) {
                        this.keyColumnPositions[i][j] = (this.marginWidth << 1);
                    } else {
                        // With keyWidth 255 and marginWidth 6 the columns come out at 12, 279, 546
                        // and 813.
                        this.keyColumnPositions[i][j] = this.keyColumnPositions[i][j - 1] + this.keyWidth + (this.marginWidth << 1);
                    }
                }
            }
        }

        this.keyColumnPositions[3][0] = (this.marginWidth << 1);
        // For example 12 + 522 + 12 = 546, so the done key lines up with digit column 2.
        this.keyColumnPositions[3][1] = this.keyColumnPositions[3][0] + this.wideKeyWidth + (this.marginWidth << 1);
    }

    @Override
    public void updateLayout() {
        // Must run before the bottom-row icons are placed, because setupViews recreates keyIcons
        // and would discard anything set on the old ones.
        setupViews();

        RelativeLayout.LayoutParams deleteIconParams = new RelativeLayout.LayoutParams(this.wideKeyWidth, this.keyHeight);
        deleteIconParams.topMargin = this.keyRowPositions[3][0] - this.statusBarOffset;
        deleteIconParams.leftMargin = this.keyColumnPositions[3][0];

        this.keyIcons[3][0].setLayoutParams(deleteIconParams);
        this.keyIcons[3][0].setImageResource(getDrawableId("zix_num_del"));
        this.keyIcons[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams doneIconParams = new RelativeLayout.LayoutParams(this.wideKeyWidth, this.keyHeight);
        doneIconParams.topMargin = this.keyRowPositions[3][0] - this.statusBarOffset;
        doneIconParams.leftMargin = this.keyColumnPositions[3][1];

        this.keyIcons[3][1].setLayoutParams(doneIconParams);
        this.keyIcons[3][1].setImageResource(getDrawableId("zix_num_done"));
        this.keyIcons[3][1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setupViews() {
        // statusBarOffset is the status-bar height, or 0 when FLAG_UI_NO_INDICATOR is set. Every overlay offset
        // subtracts it.
        if (hasFlag(Defines.FLAG_UI_NO_INDICATOR)) {
            this.statusBarOffset = 0;
        } else {
            this.statusBarOffset = resources.getDimensionPixelSize(
                    resources.getIdentifier("status_bar_height", "dimen", "android"));
        }

        DisplayMetrics dm = resources.getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        // Each row uses ten margins: two for the row and two per key. A 1080-pixel-wide screen
        // gives (1080 - 60) / 4 = 255.
        this.keyWidth = (this.screenWidth - (this.marginWidth * 10)) / 4;
        // Addition binds tighter than the shift, so this is (keyWidth + marginWidth) * 2; with 255
        // and 6 that is 522, the same as 2*255 + 12 for two keys and their inner gap.
        this.wideKeyWidth = this.keyWidth + this.marginWidth << 1;

        this.portrait = (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        int widthRateResId;
        int heightRateResId;
        int widthRate;
        int heightRate;

        if (this.portrait) {
            widthRateResId = resources.getIdentifier("num_key_width_portrait_rate", "dimen", packageName);
            heightRateResId = resources.getIdentifier("num_key_height_portrait_rate", "dimen", packageName);
            widthRate = (int) resources.getDimension(widthRateResId);
            heightRate = (int) resources.getDimension(heightRateResId);
            // Both rates must be nonzero to avoid dividing by zero. The division happens before
            // the multiplication, so the remainder of keyWidth / widthRate is dropped.
            if (widthRate != 0 && heightRate != 0) {
                this.keyHeight = this.keyWidth / widthRate * heightRate;
            } else {
                // Fallback of three fifths of the width, for example 255 / 5 * 3 = 153.
                this.keyHeight = this.keyWidth / 5 * 3;
            }
        } else {
            widthRateResId = resources.getIdentifier("num_key_width_landscape_rate", "dimen", packageName);
            heightRateResId = resources.getIdentifier("num_key_height_landscape_rate", "dimen", packageName);
            widthRate = (int) resources.getDimension(widthRateResId);
            heightRate = (int) resources.getDimension(heightRateResId);
            if (widthRate != 0 && heightRate != 0) {
                this.keyHeight = this.keyWidth / widthRate * heightRate;
            } else {
                // Fallback of two sevenths of the width, truncated first; a keyWidth of 465 gives
                // 66 * 2 = 132.
                this.keyHeight = (this.keyWidth / 7) << 1;
            }
        }

        // Each row takes keyHeight plus a top and a bottom margin: 4*153 + 8*5 = 652.
        this.keyboardHeight = (this.keyHeight << 2) + (this.marginHeight << 3);
        this.keypadTop = this.screenHeight - this.keyboardHeight;
        // keypadContainer sits above keypadLayout in contentLayout, so this height places the
        // keypad at keypadTop minus statusBarOffset inside rootLayout, the same offset the icons
        // subtract.
        this.panelHeight = this.keypadTop - this.statusBarOffset;

        // The parent is contentLayout, a LinearLayout, so these params replace the RelativeLayout
        // ones set in the constructor.
        this.keypadContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.panelHeight));
        this.keypadLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.keyboardHeight));

        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                // Together with the next branch, this skips [3][2] and [3][3], which are null.
                // Resetting visibility here undoes any hiding left by the previous blank
                // arrangement.
                if ((3 == i) && (j < 2)) {
                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(this.wideKeyWidth, this.keyHeight);
                    btnParams.setMargins(this.marginWidth, this.marginHeight, this.marginWidth, this.marginHeight);

                    this.keyButtons[i][j].setLayoutParams(btnParams);
                    this.keyButtons[i][j].setVisibility(View.VISIBLE);
                } else if (i < 3) {
                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(this.keyWidth, this.keyHeight);
                    btnParams.setMargins(this.marginWidth, this.marginHeight, this.marginWidth, this.marginHeight);

                    this.keyButtons[i][j].setLayoutParams(btnParams);
                    this.keyButtons[i][j].setVisibility(View.VISIBLE);
                }
            }
        }

        // Starts with every entry 0; the blanks are marked 10 and every other slot is overwritten
        // below.
        this.digitOrder = new int[12];

        // --- 빈 키(10) 위치 2개 지정 후 나머지 칸에 숫자 0~9 배치 ---
        int[] buffer = IxCustomInputActivity.KeyLayoutTable.permutation(12);
        // The first two entries returned by permutation(12) become the indices of the blank slots.
        for (int k = 0; k < 2; ++k) {
            this.digitOrder[buffer[k]] = 10;
        }

        // j counts the blanks seen so far, so the digits stay in ascending order around the
        // blanks. With blanks at 3 and 7 the result is 0,1,2,10,3,4,5,10,6,7,8,9.
        for (int j = 0, idx = 0; idx < 12; ++idx) {
            if (10 == digitOrder[idx]) {
                ++j;
            } else {
                digitOrder[idx] = idx - j;
            }
        }

        // Positions must come first, then a fresh set of icons, because updateKeyLabels reads
        // both.
        this.computePositions();
        this.addIconViews();
        this.updateKeyLabels();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 4; ++j) {
                if ((this.keyButtons[i][j]) == (v)) {
                    int keyIndex = (i << 2) + j;
                    int keyValue = digitOrder[keyIndex];

                    if (keyValue < 10) {
                        String keyText = String.valueOf(keyValue);
                        activity.inputKey(keyText);
                    }
                }
            }
        }
    }
}
