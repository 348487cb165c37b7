package com.belnelor.keycryptm;

/**
 * The Defines class is used of defining the set of constant.
 */
public class Defines {

	/**
	 * used of generating product tag and log
	 */
	public static final String TAG_PRODUCT = "KeyCryptM";
	
	/**
	 *  Shuffle type - extend type
	 */
	public static final int SHUFFLE_TYPE_EXTEND = 0;

	/**
	 *  Shuffle type - space between key
	 */
	public static final int SHUFFLE_TYPE_GAPKEY = 1;

	/**
	 *  Shuffle type - inserted blank key
	 */
	public static final int SHUFFLE_TYPE_MARGIN = 2;

	/**
	 * Represents the qwerty type of keypad
	 */
	public static final int KEYPAD_TYPE_QWERTY = 0;

	/**
	 * Represents the number type of keypad
	 */
	public static final int KEYPAD_TYPE_NUMBER = 1;
	
	/**
	 * The mask character. default value is "*"
	 */
	public static final String CHAR_MASK = "*";

	/**
	 * CHECK RULE : no rule
	 */
	public static final int CHECKRULE_NONE = 0;

	/**
	 * CHECK RULE : FULL RULE (combined with all filters)
	 */
	public static final int CHECKRULE_ALLOW_ALL = 0x07;

	/**
	 * CHECK RULE : ALLOW NUMBER (combined with letters, special chars)
	 */
	public static final int CHECKRULE_ALLOW_NUMBER = 0x01;

	/**
	 * CHECK RULE : ALLOW ALPHABET (combined with number, special chars)
	 */
	public static final int CHECKRULE_ALLOW_ALPHABET = 0x02;

	/**
	 * certain counts of continuous characters are not allowed.
	 */
	public static final int CHECK_POLICY_CONTINUOUS_3CHARS = 0x20; 

	/**
	 * certain counts of overlapped characters are not allowed
	 */
	public static final int CHECK_POLICY_DUPLICATED_2CHAR = 0x08;

	/**
	 * certain counts of overlapped characters are not allowed.
	 */
	public static final int CHECK_POLICY_DUPLICATED_3CHAR = 0x10;

	/**
	 * certain counts of continuous 4 alphabet characters are not allowed.
	 */
	public static final int CHECK_POLICY_CONTINUOUS_4CHARS = 0x40;

	/**
	 * CHECK RULE : ALLOW SPECIAL (combined with number, letters)
	 */
	public static final int CHECKRULE_ALLOW_SPECIAL = 0x04;

	/**
	 * request code of the keypad activity.
	 */
	public static final int PROCESS_REQUEST_CODE = 0x8081;

	/**
	 * Input view mode - Activity mode
	 */
	public static final int VIEWMODE_INPUTACTIVITY = 0;

	/**
	 * Input view mode - Keypad mode
	 */
	public static final int VIEWMODE_KEYPAD = 1;

	/**
	 * Default ui layout mode flag.
	 * The default layout has input box and indicator box which shows the typing status.
	 */
	public static final int FLAG_UI_NO_INDICATOR = 1;

	/**
	 * When you use the number keypad, you can use this flag to hide the hide-button.
	 */
	public static final int FLAG_UI_NO_NUMBER_PAD_HIDEBUTTON = 1 << 1;
}
