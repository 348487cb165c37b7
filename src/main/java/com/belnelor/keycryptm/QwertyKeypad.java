/*
 * Builds a five-row QWERTY keypad in code and sends typed text to the hosting activity's
 * inputText. Three stacked layers share one set of position arrays: key buttons in row layouts, an
 * image layer that draws each key's glyph at absolute positions, and a top popup layer whose
 * BoardTouchListener maps touches to keys. setupViews must run before images or touch handling are
 * used, since it sizes keys, marks wide keys via KeyLayoutTable.permutation, fills the arrays in
 * layoutKeys, redraws glyphs and installs the listener. The shifted and symbolsShown flags select
 * normal, capital or symbol output, and shift drops after one character.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class QwertyKeypad extends KeypadLayoutBase implements View.OnClickListener {

	private static final int KEYPAD_TYPE_NORMAL = 0;
	private static final int KEYPAD_TYPE_SHIFT = 1;
	private static final int KEYPAD_TYPE_SPECIAL = 2;
	/**
	 * Portrait width and height rate dimensions are divided by this before use; landscape ones are
	 * not.
	 */
	private static final int KEY_HEIGHT_DIVIDE = 3;
	/**
	 * Divides the default landscape key height, making landscape keys half as tall for their width
	 * as the portrait default.
	 */
	private static final int KEY_HEIGHT_CONTENT_RATE = 2;
	private static final String RES_ID_TOGGLE_SPECIAL = "zix_toggle_special";
	private static final String RES_ID_TOGGLE_TXT = "zix_toggle_txt";
	private static final String DRAWABLE = "drawable";
	private static final String RES_ID_BTN = "zix_btn_";
	private static final String DIMEN = "dimen";
	private static final String PACKAGE_NAME_ANDROID = "android";
	private static final String RES_ID_STATUS_BAR_HEIGHT = "status_bar_height";
	private static final String RES_ID_ZIX_SHIFT_NORMAL = "zix_shift_normal";
	private static final String RES_ID_ZIX_SPACE = "zix_space";
	private static final String RES_ID_ZIX_DEL_NORMAL = "zix_del_normal";
	private static final String RES_ID_ZIX_RE_NORMAL = "zix_re_normal";
	private static final String RES_ID_ZIX_HIDE_NORMAL = "zix_hide_normal";
	private static final String RES_ID_ZIX_SHIFT_PUSH = "zix_shift_push";
	private static final String RES_ID_ZIX_QWERTY_SHIFT_BTN_LOCK = "zix_qwerty_shift_btn_lock";
	private static final String RES_ID_ZIX_QWERTY_SHIFT_BTN_PRESS = "zix_qwerty_shift_btn_press";
	private static final String RES_ID_ZIX_QWERTY_DEL_BTN_PRESS = "zix_qwerty_del_btn_press";
	private static final String RES_ID_ZIX_QWERTY_MODE_BTN_PRESS = "zix_qwerty_mode_btn_press";
	private static final String RES_ID_ZIX_QWERTY_SPACE_BTN_PRESS = "zix_qwerty_space_btn_press";
	private static final String RES_ID_ZIX_QWERTY_REMAP_BTN_PRESS = "zix_qwerty_remap_btn_press";
	private static final String RES_ID_ZIX_QWERTY_HIDE_BTN_PRESS = "zix_qwerty_hide_btn_press";
	private static final String RES_TYPE_COLOR = "color";
	private static final String RES_ID_ZIX_QWERTY_KEYPAD_BG = "zix_qwerty_keypad_bg";

	/**
	 * Serves both as key ids and as lower-case text. Label length decides how a key is treated:
	 * length 1 is a character key, 2 (sh, bs) gets shiftKeyWidth, 3 (trm, rdm) gets modeKeyWidth,
	 * 4 (hide) keeps keyWidth, and 5 (space) spans six keys. setupViews, onClick and
	 * BoardTouchListener all branch on these lengths.
	 */
	final String[][] lowerLabels = {
			{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
			{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
			{"a", "s", "d", "f", "g", "h", "j", "k", "l"},
			{"sh", "z", "x", "c", "v", "b", "n", "m", "bs"}, 
			{"trm", "space", "rdm", "hide"} 
			};

	/**
	 * Shifted text for the same positions; row 0 equals lowerLabels, so shift leaves the digit row
	 * unchanged.
	 */
	private final String[][] upperLabels = {
			{"1","2", "3", "4", "5", "6", "7", "8", "9", "0"}, 
			{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
			{"A", "S", "D", "F", "G", "H", "J", "K", "L"}, 
			{"sh", "Z", "X", "C", "V", "B", "N", "M", "bs"},
			{"trm", "space", "rdm", "hide"} 
			};

	/**
	 * Text committed and described while symbolsShown is true; the multi-character entries match
	 * the other tables.
	 */
	private final String[][] symbolLabels = {
			{"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
			{"`", "~", "-", "_", "=", "+", "[", "]", "{", "}"},
			{";", ":", "'", "\"", "<", ">","/","\\","|"}, 
			{"sh", "\u20AC", "\u00A3", "\u00A5", "\u20A9", ",", ".", "?", "bs"},
			{"trm", "space", "rdm", "hide"} 
			};

	/**
	 * Buttons per row; each count must equal that row's length in the label tables and stay at
	 * most 10, the second dimension of the key arrays.
	 */
	final int[] rowKeyCounts = {10, 10, 9, 9, 4};
	/**
	 * Candidate positions per row passed to KeyLayoutTable.permutation. Row 3 counts only its 7 letters between
	 * shift and backspace.
	 */
	private final int[] rowSizes = {10, 10, 9, 7};
	/**
	 * How many leading entries from permutation get widened per row. Each row then totals eleven
	 * keyWidths plus margins. For example, row 2 has 5 plain keys and 4 wide keys of 1.5 keyWidth,
	 * giving 11, which matches the divisor used for keyWidth.
	 */
	private final int[] wideKeyCounts = {2, 2, 4, 2};
	private IxCustomInputActivity activity;
	private AccessibilityManager accessibilityManager;
	private SymbolLabelMap stringLookup;
	Context context;
	Resources resources;
	private String packageName;

	private RelativeLayout rootLayout;
	/**
	 * Per row, [0] is the top and [1] the bottom of its keys, in coordinates that include the
	 * statusBarOffset.
	 */
	int[][] rowTops;
	/**
	 * Left edge of each key, filled by layoutKeys and read for glyph placement and touch
	 * hit-testing.
	 */
	int[][] keyLefts;
	private LinearLayout[] rowLayouts;
	QwertyKeyButton[][] keys;
	private ImageView[][] keyImages;

	private LinearLayout keyboardLayout;
	int keyWidth;
	int keyHeight;
	int keyMarginX;
	private int keyMarginY;
	private int screenWidth;
	private int screenHeight;
	int shiftKeyWidth;
	int modeKeyWidth;
	private int keypadTop;
	private int keypadHeight;
	RelativeLayout popupLayer;
	/**
	 * True where setupViews widened a key to shiftKeyWidth; null until the first setupViews, so
	 * anything reading it must run after that.
	 */
	Boolean[][] wideFlags;
	private RelativeLayout imageLayer;
	boolean portrait;

	/**
	 * Builds all views and the fixed listeners but computes no sizes; keys stay unsized and
	 * wideFlags stays null until setupViews runs.
	 */
	public QwertyKeypad(IxCustomInputActivity bridge) {
		super(bridge);
		activity = bridge;
		// The handlers keep symbolsShown and shifted from both being true.
		shifted = false;
		symbolsShown = false;
		accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
		stringLookup = new SymbolLabelMap(activity);
		context = activity.getApplicationContext();
		resources = activity.getResources();
		packageName = activity.getPackageName();
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rowTops = new int [5][2];
		keyLefts = new int [5][10];
		rowLayouts = new LinearLayout[5];
		keys = new QwertyKeyButton [5][10];
		keyImages = new ImageView [5][10];

		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);

		keypadContainer = new RelativeLayout(context);
		// keypadHeight is still 0 here; setupViews replaces the layout params of both containers
		// once sizes are known.
		keypadContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keypadHeight));

		keyboardLayout = new LinearLayout(context);
		keyboardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
		keyboardLayout.setOrientation(LinearLayout.VERTICAL);
		int resId = resources.getIdentifier(RES_ID_ZIX_QWERTY_KEYPAD_BG, RES_TYPE_COLOR, packageName);
		if (0 != resId) {
			keyboardLayout.setBackgroundResource(resId);
		} else {
			// Uses a hard-coded color when the keypad background color resource is not found.
			keyboardLayout.setBackgroundColor(Color.parseColor("#FFADB2B9"));
		}

		// Touches on the keyboard background that no key handles are consumed here.
		keyboardLayout.setOnTouchListener(new TouchBlocker());
		keyMarginX = (int) resources.getDimension(resources.getIdentifier("qwerty_key_margin_width", DIMEN, packageName));
		keyMarginY = (int) resources.getDimension(resources.getIdentifier("qwerty_key_margin_height", DIMEN, packageName));
		// When a margin dimension truncates to 0 pixels, fixed defaults of 5 and 8 pixels are
		// used.
		if (0 == keyMarginX) {
			keyMarginX = 5;
		}
		if (0 == keyMarginY) {
			keyMarginY = 8;
		}

		// Rows get equal weight and keyMarginX on each side. Buttons are added in label-table
		// order, so a button's grid position matches its labels.
		for (int i = 0; i < 5; i++) {
			rowLayouts[i] = new LinearLayout(context);
			LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			rowLp.weight = 1.0f;
			rowLp.setMargins(keyMarginX, 0, keyMarginX, 0);
			rowLayouts[i].setLayoutParams(rowLp);
			rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);

			keyboardLayout.addView(rowLayouts[i]);

			for (int j = 0; j < rowKeyCounts[i]; j++) {
				keys[i][j] = new QwertyKeyButton(context, 0 == i);
				keys[i][j].setOnClickListener(this);
				rowLayouts[i].addView(keys[i][j]);
			}
		}

		// Pressed-state backgrounds for the special keys; updateKeyImages later switches the shift
		// key between its lock and press drawables.
		keys[3][0].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_SHIFT_BTN_PRESS));
		keys[3][8].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_DEL_BTN_PRESS));
		keys[4][0].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_MODE_BTN_PRESS));
		keys[4][1].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_SPACE_BTN_PRESS));
		keys[4][2].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_REMAP_BTN_PRESS));
		keys[4][3].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_HIDE_BTN_PRESS));

		// Exposes these two keys through base-class fields.
		deleteButton = keys[4][2];
		clearButton = keys[3][8];

		// Replacing the listener set in the row loop means clicks on these keys no longer reach
		// this class's onClick.
		keys[3][0].setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				toggleShift();
			}
		});

		// Mode key switches between the letter and symbol layouts
		keys[4][0].setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Shift is dropped before switching, while symbolsShown is still false, because
				// toggleShift does nothing in the symbol layout.
				if (shifted) {
					toggleShift();
				}
				if (symbolsShown) {
					updateKeyImages(KEYPAD_TYPE_NORMAL);
				} else {
					updateKeyImages(KEYPAD_TYPE_SPECIAL);
				}
				symbolsShown = !symbolsShown;
				// Descriptions follow the new layout only while accessibility is on; otherwise
				// they are cleared.
				if (isAccessibilityEnabled()) {
					if (symbolsShown) {
						keys[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity,"zix_funckey_change_eng"));
						keys[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity,"zix_funckey_shift"));
					} else {
						keys[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_change_sym"));
						updateShiftDescription();
					}
				} else {
					keys[4][0].setContentDescription(null);
					keys[3][0].setContentDescription(null);
				}
			}
		});

		keys[4][3].setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				hideButton.performClick();
			}
		});

		keys[4][1].setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				commitText(" ");
			}
		});

		// Initial descriptions for the special keys; character keys get theirs in updateKeyImages.
		if (isAccessibilityEnabled()) {
			keys[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift"));
			keys[3][8].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_backspace"));
			keys[4][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_change_mode"));
			keys[4][1].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_space"));
			keys[4][2].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_remap"));
			keys[4][3].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_hide"));
		} else {
			keys[3][0].setContentDescription(null);
			keys[3][8].setContentDescription(null);
			keys[4][0].setContentDescription(null);
			keys[4][1].setContentDescription(null);
			keys[4][2].setContentDescription(null);
			keys[4][3].setContentDescription(null);
		}

		root.addView(keypadContainer);
		root.addView(keyboardLayout);
		// Key images and key previews are drawn in layers above the key buttons
		imageLayer = new RelativeLayout(context);
		imageLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// One image view per key is created up front; later calls only reposition and re-image
		// them.
		createKeyImageViews();
		popupLayer = new RelativeLayout(context);
		popupLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Children added later draw above earlier ones and receive touches first, so popupLayer,
		// added last, sees every touch before the key buttons do.
		rootLayout.addView(root);
		rootLayout.addView(imageLayer);
		rootLayout.addView(popupLayer);
		addView(rootLayout);
	}

	private int getDrawableId(String fileName) {
		return resources.getIdentifier(fileName, DRAWABLE, packageName);
	}

	/**
	 * Positions and images the glyph views for the given type and refreshes character-key
	 * descriptions. It reads keyLefts, rowTops and wideFlags, so it must run after layoutKeys. The
	 * images of keys[4][1] to keys[4][3] are placed by updateLayout instead.
	 */
	private void updateKeyImages(int keypadType) {
		String keyId;
		int resId;
		String text;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < rowKeyCounts[i]; j++) {
				ImageView keyIv = keyImages[i][j];
				keyId = lowerLabels[i][j];
				// Only character keys are handled in the loop; sh and bs, the other keys in rows 0
				// to 3, are placed after it.
				if (1 == keyId.length()) {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
					// shiftKeyWidth is 1.5 keyWidth plus a margin, so shifting a wide key's
					// keyWidth-sized image by keyWidth/4 roughly centres it.
					rlp.leftMargin = wideFlags[i][j] ? keyLefts[i][j] + keyWidth / 4 : keyLefts[i][j];
					// rowTops include statusBarOffset and this layer does not, so it is subtracted.
					rlp.topMargin = rowTops[i][0] - statusBarOffset;
					keyIv.setLayoutParams(rlp);

					// Capital images are used only in rows 1 to 3 for the shift type; the digit
					// row keeps its normal image.
					if ( (0 != i) && (KEYPAD_TYPE_NORMAL != keypadType)
							&& (KEYPAD_TYPE_SPECIAL != keypadType)) {
						resId = getDrawableId(RES_ID_BTN + keyId + "_capital");
					} else if (KEYPAD_TYPE_SPECIAL == keypadType) {
						resId = getDrawableId(RES_ID_BTN + keyId + "_special");
					} else {
						resId = getDrawableId(RES_ID_BTN + keyId + "_normal");
					}
					if (KEYPAD_TYPE_SPECIAL == keypadType) {
						text = symbolLabels[i][j];
					} else if (KEYPAD_TYPE_SHIFT == keypadType) {
						text = upperLabels[i][j];
					} else {
						text = lowerLabels[i][j];
					}
					if (null != text && isAccessibilityEnabled()) {
						String desc = stringLookup.getSymbolLabel(activity, text).toString();
						keys[i][j].setContentDescription(desc);
					} else {
						keys[i][j].setContentDescription(null);
					}
					keyIv.setImageResource(resId);
					keyIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(shiftKeyWidth, keyHeight);
		rlp.leftMargin = keyLefts[3][0];
		rlp.topMargin = rowTops[3][0] - statusBarOffset;
		keyImages[3][0].setLayoutParams(rlp);

		// The shift key shows its lock background while the shift type is drawn.
		if (KEYPAD_TYPE_SHIFT == keypadType) {
			keyImages[3][0].setImageResource(getDrawableId(RES_ID_ZIX_SHIFT_PUSH));
			keys[3][0].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_SHIFT_BTN_LOCK));
		} else {
			keyImages[3][0].setImageResource(getDrawableId(RES_ID_ZIX_SHIFT_NORMAL));
			keys[3][0].setBackgroundResource(getDrawableId(RES_ID_ZIX_QWERTY_SHIFT_BTN_PRESS));
		}
		keyImages[3][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		rlp = new RelativeLayout.LayoutParams(modeKeyWidth, keyHeight);
		rlp.leftMargin = keyLefts[4][0];
		rlp.topMargin = rowTops[4][0] - statusBarOffset;
		keyImages[4][0].setLayoutParams(rlp);

		// The symbol layout shows the text toggle image on the mode key; the other layouts show
		// the symbol toggle.
		if (KEYPAD_TYPE_SPECIAL == keypadType) {
			keyImages[4][0].setImageResource(getDrawableId(RES_ID_TOGGLE_TXT));
		} else {
			keyImages[4][0].setImageResource(getDrawableId(RES_ID_TOGGLE_SPECIAL));
		}
		keyImages[4][0].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		layoutDeleteKey();
	}

	private void createKeyImageViews() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < rowKeyCounts[i]; j++) {
				keyImages[i][j] = new ImageView(context);
				imageLayer.addView(keyImages[i][j]);
			}
		}
	}

	/**
	 * Does nothing in the symbol layout. Images are redrawn before the flag flips, so
	 * updateKeyImages receives the target type.
	 */
	private void toggleShift() {
		if (symbolsShown) {
			return;
		}
		if (shifted) {
			updateKeyImages(KEYPAD_TYPE_NORMAL);
		} else {
			updateKeyImages(KEYPAD_TYPE_SHIFT);
		}
		shifted = !shifted;
		updateShiftDescription();
	}

	private void layoutDeleteKey() {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(shiftKeyWidth, keyHeight);
		rlp.leftMargin = keyLefts[3][8];
		rlp.topMargin = rowTops[3][0] - statusBarOffset;
		keyImages[3][8].setLayoutParams(rlp);
		keyImages[3][8].setImageResource(getDrawableId(RES_ID_ZIX_DEL_NORMAL));
		keyImages[3][8].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	/**
	 * Fills rowTops and keyLefts from the sizes setupViews computed. Each row has keyMarginY above
	 * and below it, so rows are 2 * keyMarginY apart: with keypadTop 1000, keyMarginY 8 and
	 * keyHeight 127, row 0 spans 1008 to 1135 and row 1 starts at 1151. Each key's left is the
	 * previous left plus that key's width plus two margins, starting at 2.5 keyMarginX.
	 */
	private void layoutKeys() {
		for (int i = 0; i < 5; i++) {
			if (0 == i) {
				rowTops[0][0] = keypadTop + keyMarginY;
			} else {
				rowTops[i][0] = rowTops[i - 1][1] + (keyMarginY << 1);
			}
			rowTops[i][1] = rowTops[i][0] + keyHeight;
			if (4 == i) {
				// The bottom row is laid out by fixed steps: mode key, space, rdm, then hide.
				keyLefts[4][0] = keyMarginX * 5 / 2;
				keyLefts[4][1] = keyLefts[4][0] + modeKeyWidth + (keyMarginX << 1);
				// modeKeyWidth * 3 + 6 * keyMarginX equals the space width (6 keyWidth + 10
				// keyMarginX) plus the two margins between keys.
				keyLefts[4][2] = keyLefts[4][1] + modeKeyWidth * 3 + (keyMarginX * 6);
				keyLefts[4][3] = keyLefts[4][2] + modeKeyWidth + (keyMarginX << 1);
			} else {
				for (int j = 0; j < rowKeyCounts[i]; j++) {
					if (0 == j) {
						keyLefts[i][j] = keyMarginX * 5 / 2;
					} else if ( (3 == i) && (1 == j)) {
						keyLefts[i][j] = keyLefts[i][j - 1] + shiftKeyWidth + (keyMarginX << 1);
					} else if ( (3 == i) && (8 == j)) {
						// The bs key's left comes from a fixed formula rather than from its
						// neighbour, so it stays put whichever letters are wide.
						keyLefts[i][j] = 20 * keyMarginX + 8 * keyWidth + shiftKeyWidth;
					} else if (true == wideFlags[i][j - 1]) {
						keyLefts[i][j] = keyLefts[i][j - 1] + shiftKeyWidth + (keyMarginX << 1);
					} else {
						keyLefts[i][j] = keyLefts[i][j - 1] + keyWidth + (keyMarginX << 1);
					}
				}
			}
		}
	}

	/**
	 * Reports false when the accessibility service could not be obtained.
	 */
	private boolean isAccessibilityEnabled() {
		boolean bRet = true;
		if (accessibilityManager != null) {
			bRet = accessibilityManager.isEnabled();
		} else {
			bRet = false;
		}
		return bRet;
	}

	private void updateShiftDescription() {
		if (isAccessibilityEnabled()) {
			if (shifted) {
				keys[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift_on"));
			} else {
				keys[3][0].setContentDescription(SymbolLabelMap.getStringByName(activity, "zix_funckey_shift_off"));
			}
		} else {
			keys[3][0].setContentDescription(null);
		}
	}

	/**
	 * Recomputes the whole layout, then places the rdm, space and hide images, which
	 * updateKeyImages does not touch; the rdm and hide images sit half a margin left of their
	 * keys.
	 */
	@Override
	public final void updateLayout() {
		setupViews();
		layoutDeleteKey();
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(modeKeyWidth, keyHeight);
		rlp.leftMargin = keyLefts[4][2] - keyMarginX / 2;
		rlp.topMargin = rowTops[4][0] - statusBarOffset;
		keyImages[4][2].setLayoutParams(rlp);
		keyImages[4][2].setImageResource(getDrawableId(RES_ID_ZIX_RE_NORMAL));
		keyImages[4][2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		rlp = new RelativeLayout.LayoutParams(keyWidth * 6 + keyMarginX * 10, keyHeight);
		rlp.leftMargin = keyLefts[4][1];
		rlp.topMargin = rowTops[4][0] - statusBarOffset;
		keyImages[4][1].setLayoutParams(rlp);
		keyImages[4][1].setImageResource(getDrawableId(RES_ID_ZIX_SPACE));
		keyImages[4][1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		rlp = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		rlp.leftMargin = keyLefts[4][3] - keyMarginX / 2;
		rlp.topMargin = rowTops[4][0] - statusBarOffset;
		keyImages[4][3].setLayoutParams(rlp);
		keyImages[4][3].setImageResource(getDrawableId(RES_ID_ZIX_HIDE_NORMAL));
		keyImages[4][3].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public final void commitText(String text) {
		activity.inputText(text);
	}

	@Override
	public final void setupViews() {
		portrait = (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		// statusBarOffset is 0 when FLAG_UI_NO_INDICATOR is set; otherwise it is the system status bar height.
		if (hasFlag(Defines.FLAG_UI_NO_INDICATOR)) {
			statusBarOffset = 0;
		} else {
			statusBarOffset = resources.getDimensionPixelSize(resources.getIdentifier(RES_ID_STATUS_BAR_HEIGHT, DIMEN, PACKAGE_NAME_ANDROID));
		}
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Eleven key widths and 24 margins fill the screen width. With 1080 pixels and keyMarginX
		// 5, keyWidth is 960 / 11 = 87, shiftKeyWidth is 130 + 5 = 135, and modeKeyWidth is (87 +
		// 5) * 2 = 184.
		keyWidth = (screenWidth - keyMarginX * 24) / 11;
		shiftKeyWidth = ((keyWidth * 3) / 2) + keyMarginX;
		modeKeyWidth = (keyWidth + keyMarginX) << 1;

		int widthRate = 0;
		int heightRate = 0;
		// Key height comes from the rate dimensions when both are non-zero, otherwise from the
		// 82:56 default; for keyWidth 87 that gives 127 pixels in portrait and 63 in landscape.
		if (portrait) {
			widthRate = (int) resources.getDimension(resources.getIdentifier("qwerty_key_width_portrait_rate", DIMEN, packageName)) / KEY_HEIGHT_DIVIDE;
			heightRate = (int) resources.getDimension(resources.getIdentifier("qwerty_key_height_portrait_rate", DIMEN, packageName)) / KEY_HEIGHT_DIVIDE;
			if (0 == widthRate || 0 == heightRate) {
				keyHeight = (keyWidth * 82) / 56;
			} else {
				keyHeight = (keyWidth * widthRate) / heightRate;
			}
		} else {
			widthRate = (int) resources.getDimension(resources.getIdentifier("qwerty_key_width_landscape_rate", DIMEN, packageName));
			heightRate = (int) resources.getDimension(resources.getIdentifier("qwerty_key_height_landscape_rate", DIMEN, packageName));
			if (0 == widthRate || 0 == heightRate) {
				keyHeight = (keyWidth * 82) / 56 / KEY_HEIGHT_CONTENT_RATE;
			} else {
				keyHeight = (keyWidth * widthRate) / heightRate;
			}
		}
		// Each row takes keyHeight plus keyMarginY above and below. keypadTop is the keyboard's
		// top in screen coordinates, so the keyboard sits at the screen bottom, and keypadHeight
		// is the space above it less the status bar.
		keyboardHeight = 5 * keyHeight + 10 * keyMarginY;
		keypadTop = screenHeight - keyboardHeight;
		keypadHeight = (keypadTop - statusBarOffset);
		keypadContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keypadHeight));
		keyboardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < rowKeyCounts[i]; j++) {
				// Each key starts keyWidth wide with the height of rowLayouts[0], which is
				// MATCH_PARENT from the constructor; multi-character keys are then widened by
				// label length.
				LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(keyWidth, rowLayouts[0].getLayoutParams().height);
				keyLp.setMargins(keyMarginX, keyMarginY, keyMarginX, keyMarginY);

				if (2 == lowerLabels[i][j].length()) {
					keyLp.width = shiftKeyWidth;
				} else if (3 == lowerLabels[i][j].length()) {
					keyLp.width = modeKeyWidth;
				} else if (5 == lowerLabels[i][j].length()) {
					keyLp.width = keyWidth * 6 + keyMarginX * 10;
				}
				keys[i][j].setLayoutParams(keyLp);
			}
		}

		// Rebuilt on every call, so wide markings from an earlier layout never carry over.
		wideFlags = new Boolean[5][10];
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < rowKeyCounts[i]; j++) {
				wideFlags[i][j] = false;
			}
		}
		// Widen the keys picked by the layout table; on the fourth row the positions start after the shift key
		for (int i = 0; i < 4; i++) {
			// Only the first wideKeyCounts[i] entries of the returned array are used; in row 3
			// position p maps to key p + 1, covering the seven letters between sh and bs.
			int[] wideKeys = IxCustomInputActivity.KeyLayoutTable.permutation(rowSizes[i]);
			for (int j = 0; j < wideKeyCounts[i]; j++) {
				int pos = wideKeys[j];
				if (3 == i) {
					keys[i][pos + 1].getLayoutParams().width = shiftKeyWidth;
					wideFlags[i][pos + 1] = true;
				} else {
					keys[i][pos].getLayoutParams().width = shiftKeyWidth;
					wideFlags[i][pos] = true;
				}
			}
		}
		// Positions depend on the final widths and wideFlags, so layoutKeys must follow the
		// widening, and the images must follow the positions.
		layoutKeys();
		if (symbolsShown) {
			updateKeyImages(KEYPAD_TYPE_SPECIAL);
		} else if (shifted) {
			updateKeyImages(KEYPAD_TYPE_SHIFT);
		} else {
			updateKeyImages(KEYPAD_TYPE_NORMAL);
		}
		// A new touch listener is installed on each call, after the arrays it reads have been
		// filled.
		popupLayer.setOnTouchListener(new BoardTouchListener(this));
	}

	/**
	 * Finds the clicked button by scanning the grid and commits its text. The space label commits
	 * a blank. In the symbol layout a character key commits its symbol label; when shifted it
	 * commits the upper label and then calls toggleShift, so shift applies to one character only.
	 */
	@Override
	public final void onClick(View view) {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < rowKeyCounts[i]; j++) {
				if (keys[i][j] == view) {
					String keyName = lowerLabels[i][j];
					if (4 < keyName.length()) {
						keyName = " ";
					} else if (1 < keyName.length()) {
						keys[i][j].performClick();
							continue;
					} else if (!symbolsShown) {
						if (shifted) {
							keyName = upperLabels[i][j];
							toggleShift();
						}
					}else{
						keyName = symbolLabels[i][j];
					}
					commitText(keyName);

				}
			}
		}
	}
}
