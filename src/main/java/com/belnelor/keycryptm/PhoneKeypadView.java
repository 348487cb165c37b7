/*
 * Builds a phone-style keypad of four rows of three buttons that fills the bottom of the screen
 * below an empty panel. Ten digit slots take the first three rows and the middle of the fourth;
 * the fourth row ends in two function keys, and an optional hide button sits just above the grid.
 * Buttons take touches while ImageViews in an overlay RelativeLayout drawn on top show the faces
 * at absolute offsets. setupViews measures the screen, sizes the keys, takes a new digitOrder from
 * permutation(10), computes positions and places digit icons. updateLayout runs it, then adds the
 * function-key icons and the hide button.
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

public final class PhoneKeypadView extends KeypadLayoutBase implements View.OnClickListener {
    private IxCustomInputActivity activity;
    private SymbolLabelMap descriptions;

    private Context appContext;
    private Resources resources;
    private String packageName;

    private int marginWidth;
    private int marginHeight;

    /**
     * All twelve buttons exist; [3][0] and [3][2] serve as function keys and [3][1] carries the
     * tenth digit.
     */
    private Button[][] keyButtons;
    private ImageView[][] keyIcons;
    private LinearLayout[] rowLayouts;

    /**
     * Indices 0 to 8 map to rows 0 to 2 in row-major order (i*3+j); index 9 belongs to the
     * bottom-middle key.
     */
    private int[] digitOrder;
    private RelativeLayout rootLayout;
    private LinearLayout keypadLayout;
    private RelativeLayout overlayLayout;

    /**
     * Shared by every key, including the function keys, since all columns have equal width.
     */
    private int keyWidth;
    private int keyHeight;

    private boolean portrait;
    private int screenHeight;
    private int screenWidth;

    private int keypadTop;
    private int panelHeight;

    /**
     * Row tops and bottoms in screen pixels, and left edges from this view's left side, for all
     * four rows of three.
     */
    private int[][] keyRowPositions;
    private int[][] keyColumnPositions;

    /**
     * Builds the view tree once. The heights given here are placeholders that setupViews replaces,
     * and the icons created here are the only ones this view ever uses.
     */
    public PhoneKeypadView(IxCustomInputActivity ownerActivity) {
        super(ownerActivity);
        activity = ownerActivity;
        this.descriptions = new SymbolLabelMap(activity);

        appContext = activity.getApplicationContext();
        resources = activity.getResources();
        packageName = activity.getPackageName();

        rowLayouts = new LinearLayout[4];
        keyButtons = new Button[4][3];
        keyIcons = new ImageView[4][3];
        keyRowPositions = new int[4][2];
        keyColumnPositions = new int[4][3];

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

        // getIdentifier returns 0 when the color is not defined, so the hard-coded grey is the
        // fallback.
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

        // Each row has weight 1 and a side margin of marginWidth; together with each button's own
        // margin, the first key starts at twice marginWidth.
        for (int i = 0; i < 4; ++i) {
            this.rowLayouts[i] = new LinearLayout(appContext);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rowParams.weight = 1.0f;
            rowParams.setMargins(this.marginWidth, 0, this.marginWidth, 0);

            this.rowLayouts[i].setLayoutParams(rowParams);
            this.rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            this.keypadLayout.addView(this.rowLayouts[i]);

            for (int j = 0; j < 3; ++j) {
                this.keyButtons[i][j] = new Button(appContext);
                this.keyButtons[i][j].setBackgroundResource(getDrawableId("zix_num_btn_press"));
                this.keyButtons[i][j].setOnClickListener(this);
                this.rowLayouts[i].addView(this.keyButtons[i][j]);
            }
        }

        // The two ends of the bottom row swap the digit background for the function-key one.
        this.keyButtons[3][0].setBackgroundResource(getDrawableId("zix_num_done_btn_press"));
        this.keyButtons[3][2].setBackgroundResource(getDrawableId("zix_num_done_btn_press"));

        // IxCustomInputActivity.wireKeys replaces the listener set in the loop on both, so onClick
        // never receives their clicks.
        deleteButton = keyButtons[3][0];
        clearButton = keyButtons[3][2];

        // Checked once at construction, so these labels do not follow a later change of the
        // accessibility setting.
        if (isAccessibilityEnabled(activity)) {
            this.keyButtons[3][0].setContentDescription(
                    SymbolLabelMap.getStringByName(activity, "zix_funckey_remap"));
            this.keyButtons[3][2].setContentDescription(
                    SymbolLabelMap.getStringByName(activity, "zix_funckey_backspace"));
        } else {
            this.keyButtons[3][0].setContentDescription(null);
            this.keyButtons[3][2].setContentDescription(null);
        }

        overlayLayout = new RelativeLayout(appContext);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Unlike the numeric keypad, setupViews never rebuilds these icons; the same twelve are
        // repositioned on each layout.
        this.addIconViews();

        contentLayout.addView(keypadContainer);
        contentLayout.addView(keypadLayout);

        // The overlay is added last so it draws above the buttons; its non-clickable ImageViews
        // let touches through.
        rootLayout.addView(contentLayout);
        rootLayout.addView(overlayLayout);

        this.addView(rootLayout);
    }

    private int getDrawableId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    private static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled();
    }

    private void addIconViews() {
        // Adds without clearing the overlay, so a second call would leave the earlier twelve icons
        // in place.
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 3; ++j) {
                this.keyIcons[i][j] = new ImageView(appContext);
                this.overlayLayout.addView(this.keyIcons[i][j]);
            }
        }
    }

    /**
     * d walks 0 to 11 over the grid, but only 0 to 9 are labelled; the function-key icons come
     * from updateLayout.
     */
    private void updateKeyLabels() {
        for (int d = 0, i = 0; i < 4; ++i) {
            for (int j = 0; j < 3; ++j, ++d) {
                if (d < 10) {
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
                    ImageView targetIcon;
                    // By position, d 9 lands on [3][0], a function key, so its icon moves one
                    // column right onto the bottom-middle key, e.g. to left margin 368 on a
                    // 1080-pixel screen.
                    if (9 == d) {
                        iconParams.leftMargin = this.keyColumnPositions[i][j + 1];
                        targetIcon = this.keyIcons[i][j + 1];
                    } else {
                        iconParams.leftMargin = this.keyColumnPositions[i][j];
                        targetIcon = this.keyIcons[i][j];
                    }

                    iconParams.topMargin = this.keyRowPositions[i][0] - this.statusBarOffset;
                    targetIcon.setLayoutParams(iconParams);
                    targetIcon.setImageResource(getDrawableId("zix_num_" + digitOrder[d]));
                    targetIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    int digitValue = digitOrder[d];
                    String label = null;
                    Button targetBtn;

                    // label stays null when accessibility is off, which clears any earlier
                    // description.
                    if (isAccessibilityEnabled(activity)) {
                        label = this.descriptions.getSymbolLabel(activity, String.valueOf(digitValue)).toString();
                        // For d 9 the label goes to [3][1], the button that shows the tenth
                        // digit's icon.
                        if (i < 3) {
                            targetBtn = this.keyButtons[i][j];
                        } else {
                            targetBtn = this.keyButtons[3][1];
                        }
                    } else {
                        targetBtn = this.keyButtons[i][j];
                    }
                    targetBtn.setContentDescription(label);
                }
            }
        }
    }

    /**
     * Example: keyHeight 204, marginHeight 5 and keypadTop 1484 give row tops 1489, 1703, 1917 and
     * 2131; the last row ends at 2335, plus a 5-pixel margin, which makes 2340. Columns with
     * keyWidth 344 and marginWidth 6 are 12, 368 and 724.
     */
    private void computePositions() {
        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                this.keyRowPositions[i][0] = this.keypadTop + this.marginHeight;
            } else {
                this.keyRowPositions[i][0] = this.keyRowPositions[i - 1][1] + (this.marginHeight << 1);
            }

            this.keyRowPositions[i][1] = this.keyRowPositions[i][0] + this.keyHeight;
            for (int j = 0; j < 3; ++j) {
                if (j == 0) {
                    this.keyColumnPositions[i][j] = this.marginWidth << 1;
                } else {
                    this.keyColumnPositions[i][j] = this.keyColumnPositions[i][j - 1] + this.keyWidth + (this.marginWidth << 1);
                }
            }
        }
    }

    @Override
    public void updateLayout() {
        // Runs first because it computes the positions and sizes these icons use.
        setupViews();

        RelativeLayout.LayoutParams remapIconParams = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
        remapIconParams.topMargin = this.keyRowPositions[3][0] - this.statusBarOffset;
        remapIconParams.leftMargin = this.keyColumnPositions[3][0];

        this.keyIcons[3][0].setLayoutParams(remapIconParams);
        // Face for the left bottom key, which the constructor labels with the remap string.
        this.keyIcons[3][0].setImageResource(getDrawableId("zix_num_re"));
        this.keyIcons[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams deleteIconParams = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
        deleteIconParams.topMargin = this.keyRowPositions[3][0] - this.statusBarOffset;
        deleteIconParams.leftMargin = this.keyColumnPositions[3][2];

        this.keyIcons[3][2].setLayoutParams(deleteIconParams);
        this.keyIcons[3][2].setImageResource(getDrawableId("zix_num_del3"));
        this.keyIcons[3][2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The hide key is added only when FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON is unset. With 204 px keys it is 272 x 162 after
        // integer division. Its top is its own height above row 0, so it sits in the panel just
        // over the keypad.
        if (!hasFlag(Defines.FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON)) {
            // A new button is created and added on every call. Its click forwards to cancelButton,
            // read at press time, which must be set by then.
            this.hideButton = new Button(appContext);
            RelativeLayout.LayoutParams hideParams = new RelativeLayout.LayoutParams(
                    (this.keyHeight << 2) / 3, ((this.keyHeight * 86) / 108));
            hideParams.topMargin = (this.keyRowPositions[0][0] - this.statusBarOffset) - ((this.keyHeight * 86) / 108);

            if (this.portrait) {
                // With keyWidth 344 in portrait, the left edge is 724 + 57 = 781.
                hideParams.leftMargin = this.keyColumnPositions[0][2] + this.keyWidth / 6;
            } else {
                hideParams.leftMargin = this.keyColumnPositions[0][2] + this.keyWidth / 3;
            }

            this.hideButton.setLayoutParams(hideParams);
            this.hideButton.setBackgroundResource(getDrawableId("zix_num_hide"));
            this.hideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancelButton.performClick();
                }
            });

            // Stays null when accessibility is off, so the button gets no spoken label.
            String hideDescription = null;
            if (isAccessibilityEnabled(activity)) {
                hideDescription = SymbolLabelMap.getStringByName(activity, "zix_funckey_hide");
            }

            this.hideButton.setContentDescription(hideDescription);
            this.overlayLayout.addView(this.hideButton);
        }
    }

    @Override
    public void setupViews() {
        if (hasFlag(Defines.FLAG_UI_NO_INDICATOR)) {
            this.statusBarOffset = 0;
        } else {
            this.statusBarOffset =
                    resources.getDimensionPixelSize(resources.getIdentifier(
                            "status_bar_height", "dimen", "android"));
        }

        DisplayMetrics dm = resources.getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        // Each row uses eight margins: two for the row and two per key. A 1080-pixel width gives
        // (1080 - 48) / 3 = 344.
        this.keyWidth = (this.screenWidth - (this.marginWidth << 3)) / 3;
        this.portrait =
                (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        int widthRateResId;
        int heightRateResId;
        int widthRate;
        int heightRate;

        if (this.portrait) {
            widthRateResId = resources.getIdentifier("num_key_width_portrait_rate", "dimen", packageName);
            heightRateResId = resources.getIdentifier("num_key_height_portrait_rate", "dimen", packageName);
            widthRate = (int) resources.getDimension(widthRateResId);
            heightRate = (int) resources.getDimension(heightRateResId);
            // Both rates must be nonzero to avoid dividing by zero. Dividing before multiplying
            // drops the remainder of keyWidth / widthRate.
            if (widthRate != 0 && heightRate != 0) {
                this.keyHeight = (this.keyWidth / widthRate) * heightRate;
            } else {
                // Fallback of three fifths, truncated first: 344 / 5 * 3 = 204.
                this.keyHeight = (this.keyWidth / 5) * 3;
            }
        } else {
            widthRateResId = resources.getIdentifier("num_key_width_landscape_rate", "dimen", packageName);
            heightRateResId = resources.getIdentifier("num_key_height_landscape_rate", "dimen", packageName);
            widthRate = (int) resources.getDimension(widthRateResId);
            heightRate = (int) resources.getDimension(heightRateResId);
            if (widthRate != 0 && heightRate != 0) {
                this.keyHeight = (this.keyWidth / widthRate) * heightRate;
            } else {
                this.keyHeight = (this.keyWidth / 7) << 1;
            }
        }

        // Four rows of keyHeight plus top and bottom margins: 4*204 + 40 = 856.
        this.keyboardHeight = (this.keyHeight << 2) + (this.marginHeight << 3);
        this.keypadTop = this.screenHeight - this.keyboardHeight;
        this.panelHeight = this.keypadTop - this.statusBarOffset;

        this.keypadContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.panelHeight));
        this.keypadLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.keyboardHeight));

        // One params object is shared by all twelve keys, so changing it for one key changes every
        // key.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(this.keyWidth, this.keyHeight);
        btnParams.setMargins(this.marginWidth, this.marginHeight, this.marginWidth, this.marginHeight);

        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 3; ++j) {
                this.keyButtons[i][j].setLayoutParams(btnParams);
            }
        }

        // A new order is drawn on every call. Indices 0 to 9 are read by updateKeyLabels and
        // onClick, so the array needs at least ten entries.
        this.digitOrder = IxCustomInputActivity.KeyLayoutTable.permutation(10);

        // Positions must be set before the labels, which read them.
        this.computePositions();
        this.updateKeyLabels();
    }

    @Override
    public void onClick(View v) {
        // For rows 0 to 2 the index matches the icon placement; for example, button [2][1] gives 7
        // and sends digitOrder[7].
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 3; ++j) {
                if ((this.keyButtons[i][j]) == (v)) {
                    int keyIndex = i * 3 + j;
                    int keyValue;

                    // 마지막 줄의 키는 모두 열 번째 숫자를 입력
                    if (3 != i) {
                        keyValue = digitOrder[keyIndex];
                    } else {
                        // digitOrder[9] is the digit whose icon updateKeyLabels placed on the
                        // bottom-middle key.
                        keyValue = digitOrder[9];
                    }

                    // The entry is sent as its decimal text, whatever value permutation supplied.
                    String keyText = String.valueOf(keyValue);
                    activity.inputKey(keyText);
                }
            }
        }
    }
}
