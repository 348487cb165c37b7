/*
 * Gathers the string keys, intent names and numeric codes used to read UAF intents, parse protocol
 * JSON and build or read authenticator TLV data. Every member is a static final constant and the
 * class keeps no state. Being compile-time constants, the values are inlined into classes that use
 * them, which must be recompiled after a change. Several groups repeat the same value under two
 * names (JSON_ELEMENT_ and ELEMENT_NAME_, OPERATION_ and FIDO_OPERATION_, and the two
 * completion-status intent types), so changing one name leaves its twin unchanged.
 */
package com.lordara.fido.constants;

public class FIDOProtocol {
	// FIDO Client Version
	public static final short FIDO_CLIENT_MAJOR_VERSION = 1;
	public static final short FIDO_CLIENT_MINOR_VERSION = 0;

	// FIDO Extra Data Name
	public static final String FIDO_EXTRA_DATA_NAME_MESSAGE = "message";
	public static final String FIDO_EXTRA_DATA_NAME_UAF_INTENT_TYPE = "UAFIntentType";
	public static final String FIDO_EXTRA_DATA_NAME_COMPONENT_NAME = "componentName";
	public static final String FIDO_EXTRA_DATA_DISCOVERY_DATA = "discoveryData";
	/**
	 * UAFOperation.getInstance reads this key and the message key with getStringExtra, so both
	 * extras must be sent as Strings; an extra of another type reads as null.
	 */
	public static final String FIDO_EXTRA_DATA_NAME_CHANNEL_BINDINGS = "channelBindings";
	public static final String FIDO_EXTRA_DATA_ERROR_CODE = "errorCode";
	public static final String FIDO_EXTRA_DATA_RESPONSE_CODE = "responseCode";
	/**
	 * Equals the errorCode of FIDOError.ErrorCode.NO_ERROR and the short ERRORCODE_NO_ERROR below.
	 */
	public static final int ERROR_CODE_NO_ERROR = 0;

	public static final int STATUS_CODE_1200 = 1200;

	// intent
	public static final String INTENT_ACTION_NAME_FIDO_OPERATION = "org.fidoalliance.intent.FIDO_OPERATION";
	public static final String INTENT_CATEGORY_NAME_FIDO_OPERATION = "android.intent.category.DEFAULT";
	/**
	 * Action, category and MIME type together describe the intent the client handles; the category
	 * is the platform's default category string.
	 */
	public static final String INTENT_DATA_MIMETYPE_FIDO_OPERATION = "application/fido.uaf_client+json";

	// UAF Message
	public static final String UAF_MESSAGE_UAF_PROTOCOL_MESSAGE = "uafProtocolMessage";

	// JSON Element
	public static final String JSON_ELEMENT_UAF_PROTOCOL_MESSAGE = "uafProtocolMessage";
	public static final String JSON_ELEMENT_HEADER = "header";
	public static final String JSON_ELEMENT_OP = "op";
	public static final String JSON_ELEMENT_USERNAME = "userName";
	public static final String JSON_ELEMENT_UAF_REQUEST = "uafRequest";
	public static final String JSON_ELEMENT_UAF_RESPONSE = "uafResponse";
	public static final String JSON_ELEMENT_STATUS_CODE = "statusCode";
	public static final String JSON_ELEMENT_CONTEXT = "context";
	public static final String JSON_ELEMENT_TRANSACTION = "transaction";

	/**
	 * Same strings as the JSON_ELEMENT_ group above; edit both groups together or lookups using
	 * different names will disagree.
	 */
	public static final String ELEMENT_NAME_UAF_PROTOCOL_MESSAGE = "uafProtocolMessage";
	public static final String ELEMENT_NAME_HEADER = "header";
	public static final String ELEMENT_NAME_OP = "op";
	public static final String ELEMENT_NAME_USERNAME = "userName";
	public static final String ELEMENT_NAME_UAF_REQUEST = "uafRequest";
	public static final String ELEMENT_NAME_UAF_RESPONSE = "uafResponse";
	public static final String ELEMENT_NAME_STATUS_CODE = "statusCode";
	public static final String ELEMENT_NAME_CONTEXT = "context";
	public static final String ELEMENT_NAME_TRANSACTION = "transaction";

	public static final String UAF_INTENT_TYPE_UAF_OPERATION = "UAF_OPERATION";
	public static final String UAF_INTENT_TYPE_UAF_OPERATION_COMPLETION_STATUS = "UAF_OPERATION_COMPLETION_STATUS";
	public static final String UAF_INTENT_TYPE_CHECK_POLICY = "CHECK_POLICY";
	public static final String UAF_INTENT_TYPE_DISCOVER = "DISCOVER";

	public static final String UAF_INTENT_TYPE_UAF_OPERATION_RESULT = "UAF_OPERATION_RESULT";
	/**
	 * Same string as UAF_INTENT_TYPE_UAF_OPERATION_COMPLETION_STATUS among the request types, so a
	 * completion status cannot be told apart by this value alone.
	 */
	public static final String UAF_INTENT_TYPE_UAF_COMPLETION_STATUS = "UAF_OPERATION_COMPLETION_STATUS";
	public static final String UAF_INTENT_TYPE_CHECK_POLICY_RESULT = "CHECK_POLICY_RESULT";
	public static final String UAF_INTENT_TYPE_DISCOVER_RESULT = "DISCOVER_RESULT";

	/**
	 * UAFOperation.getInstance compares the parsed op value against these three with equals,
	 * choosing the operation subclass.
	 */
	public static final String OPERATION_REG = "Reg";
	public static final String OPERATION_AUTH = "Auth";
	public static final String OPERATION_DEREG = "Dereg";

	public static final String FIDO_OPERATION_REG = "Reg";
	public static final String FIDO_OPERATION_AUTH = "Auth";
	public static final String FIDO_OPERATION_DEREG = "Dereg";

	public static final byte[] UAF_TLV_BASED_ASSERTION_SCHEME = { 0x55, 0x41, 0x46, 0x56, 0x31, 0x54, 0x4C, 0x56 };

	/**
	 * ASM statuses diverge from the command statuses below from 0x02 on. For example, 0x03 means
	 * user cancelled here but user not enrolled as a command status.
	 */
	public static final short UAF_ASM_STATUS_OK = 0x00;
	public static final short UAF_ASM_STATUS_ERROR = 0x01;
	public static final short UAF_ASM_STATUS_ACCESS_DENIED = 0x02;
	public static final short UAF_ASM_STATUS_USER_CANCELLED = 0x03;

	public static final short UAF_CMD_STATUS_OK = 0x00;
	/**
	 * Command statuses 1 to 7 equal the statusCode of the UAF_CMD_STATUS_ entries in
	 * FIDOError.ErrorCode, so getErrorCodeForStatusCode maps them directly. UAF_CMD_STATUS_OK (0)
	 * has no entry and maps to null.
	 */
	public static final short UAF_CMD_STATUS_ERR_UNKNOWN = 0x01;
	public static final short UAF_CMD_STATUS_ACCESS_DENIED = 0x02;
	public static final short UAF_CMD_STATUS_USER_NOT_ENROLLED = 0x03;
	public static final short UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT = 0x04;
	public static final short UAF_CMD_STATUS_USER_CANCELLED = 0x05;
	public static final short UAF_CMD_STATUS_CMD_NOT_SUPPORTED = 0x06;
	public static final short UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = 0x07;

	// tag value
	public static final short TAG_UAFV1_GETINFO_CMD = 0x3401;
	/**
	 * Each command tag 0x34xx pairs with a response tag 0x36xx sharing the low byte, e.g. REGISTER
	 * 0x3402 and 0x3602.
	 */
	public static final short TAG_UAFV1_GETINFO_CMD_RESPONSE = 0x3601;
	public static final short TAG_UAFV1_REGISTER_CMD = 0x3402;
	public static final short TAG_UAFV1_REGISTER_CMD_RESPONSE = 0x3602;
	public static final short TAG_UAFV1_SIGN_CMD = 0x3403;
	public static final short TAG_UAFV1_SIGN_CMD_RESPONSE = 0x3603;
	public static final short TAG_UAFV1_DEREGISTER_CMD = 0x3404;
	public static final short TAG_UAFV1_DEREGISTER_CMD_RESPONSE = 0x3604;
	public static final short TAG_UAFV1_OPEN_SETTINGS_CMD = 0x3406;
	public static final short TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE = 0x3606;

	/**
	 * All these values are below 0x8000 and fit a short as they are, so the (short) casts do not
	 * alter them.
	 */
	public static final short TAG_AUTHENTICATOR_INFO = (short) 0x3811;
	public static final short TAG_UAFV1_REG_ASSERTION = (short) 0x3E01;
	public static final short TAG_UAFV1_AUTH_ASSERTION = (short) 0x3E02;
	public static final short TAG_UAFV1_KRD = (short) 0x3E03;
	public static final short TAG_UAFV1_SIGNED_DATA = (short) 0x3E04;

	public static final short TAG_ATTESTATION_BASIC_FULL = 0x3E07;
	public static final short TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
	public static final short TAG_EXTENSION_0x3E11 = 0x3E11;
	public static final short TAG_EXTENSION_0x3E12 = 0x3E12;

	public static final short TAG_USERNAME_AND_KEYHANDLE = 0x3802;
	public static final short TAG_KEYHANDLE = 0x2801;
	public static final short TAG_USERVERIFY_TOKEN = 0x2803;
	public static final short TAG_APPID = 0x2804;
	public static final short TAG_USERNAME = 0x2806;
	/**
	 * Declared out of numeric order: 0x2805 sits between 0x2806 and 0x2807.
	 */
	public static final short TAG_KEYHANDLE_ACCESS_TOKEN = 0x2805;
	public static final short TAG_ATTESTATION_TYPE = 0x2807;
	public static final short TAG_STATUS_CODE = 0x2808;
	public static final short TAG_AUTHENTICATOR_METADATA = 0x2809;
	public static final short TAG_ASSERTION_SCHEME = 0x280A;
	public static final short TAG_TC_DISPLAY_PNG_CHARACTERISTICS = 0x280B;
	public static final short TAG_TC_DISPLAY_CONTENT_TYPE = 0x280C;
	public static final short TAG_AUTHENTICATOR_INDEX = 0x280D;
	public static final short TAG_API_VERSION = 0x280E;

	public static final short TAG_AUTHENTICATOR_ASSERTION = 0x280F;
	public static final short TAG_TRANSACTION_CONTENT = 0x2810;
	public static final short TAG_SUPPORTED_EXTENSION_ID = 0x2812;

	public static final short TAG_PUB_KEY = 0x2E0C;
	public static final short TAG_FINAL_CHALLENGE = 0x2E0A;
	public static final short TAG_KEYID = 0x2E09;
	public static final short TAG_SIGNATURE = 0x2E06;
	public static final short TAG_ATTESTATION_CERT = 0x2E05;
	public static final short TAG_AAID = 0x2E0B;
	public static final short TAG_ASSERTION_INFO = 0x2E0E;
	public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0F;
	public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;
	public static final short TAG_EXTENSION_ID = 0x2E13;
	public static final short TAG_EXTENSION_DATA = 0x2E14;
	public static final short TAG_COUNTERS = 0x2E0D;


	/**
	 * Powers of two so several can be combined with bitwise OR in one field: ANY | TEE gives
	 * 0x0005.
	 */
	public static final short TRANSACTION_CONFIRMATION_DISPLAY_ANY = 0x0001;
	public static final short TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE = 0x0002;
	public static final short TRANSACTION_CONFIRMATION_DISPLAY_TEE = 0x0004;
	public static final short TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE = 0x0008;
	public static final short TRANSACTION_CONFIRMATION_DISPLAY_REMOTE = 0x0010;

	/**
	 * Bit flags like the display values; INTERNAL | NFC gives 0x0011.
	 */
	public static final short ATTACHMENT_HINT_INTERNAL = 0x0001;
	public static final short ATTACHMENT_HINT_EXTERNAL = 0x0002;
	public static final short ATTACHMENT_HINT_WIRED = 0x0004;
	public static final short ATTACHMENT_HINT_WIRELESS = 0x0008;
	public static final short ATTACHMENT_HINT_NFC = 0x0010;
	public static final short ATTACHMENT_HINT_BLUETOOTH = 0x0020;
	public static final short ATTACHMENT_HINT_NETWORK = 0x0040;
	public static final short ATTACHMENT_HINT_READY = (short) 0x0080;
	public static final short ATTACHMENT_HINT_WIFI_DIRECT = 0x0100;

	/**
	 * Bit flags up to 0x0400, still within a positive short; FINGERPRINT | PASSCODE gives 0x0006.
	 */
	public static final short USER_VERIFY_PRESENCE = 0x0001;
	public static final short USER_VERIFY_FINGERPRINT = 0x0002;
	public static final short USER_VERIFY_PASSCODE = 0x0004;
	public static final short USER_VERIFY_VOICEPRINT = 0x0008;
	public static final short USER_VERIFY_FACEPRINT = 0x0010;
	public static final short USER_VERIFY_LOCATION = 0x0020;
	public static final short USER_VERIFY_EYEPRINT = 0x0040;
	public static final short USER_VERIFY_PATTERN = (short) 0x0080;
	public static final short USER_VERIFY_HANDPRINT = 0x0100;
	public static final short USER_VERIFY_NONE = 0x0200;
	public static final short USER_VERIFY_ALL = 0x0400;

	/**
	 * Bit flags; SOFTWARE | TEE gives 0x0005. The matcher protection values below reuse 0x0001 to
	 * 0x0004 with different meanings.
	 */
	public static final short KEY_PROTECTION_SOFTWARE = 0x0001;
	public static final short KEY_PROTECTION_HARDWARE = 0x0002;
	public static final short KEY_PROTECTION_TEE = 0x0004;
	public static final short KEY_PROTECTION_SECURE_ELEMENT = 0x0008;
	public static final short KEY_PROTECTION_REMOTE_HANDLE = 0x0010;

	public static final short MATCHER_PROTECTION_SOFTWARE = 0x0001;
	public static final short MATCHER_PROTECTION_TEE = 0x0002;
	public static final short MATCHER_PROTECTION_ON_CHIP = 0x0004;

	/**
	 * Declared out of numeric order. Each RAW form takes an odd value and its DER form the next
	 * even one: SECP256R1 is 0x0001 and 0x0002.
	 */
	public static final short UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW = 0x0003;
	public static final short UAF_ALG_SIGN_RSASSA_PSS_SHA256_DER = 0x0004;
	public static final short UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW = 0x0001;
	public static final short UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER = 0x0002;
	public static final short UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW = 0x0005;
	public static final short UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_DER = 0x0006;


	/**
	 * Key formats start at 0x0100, so they never collide with the signature algorithm values
	 * 0x0001 to 0x0006.
	 */
	public static final short UAF_ALG_KEY_ECC_X962_RAW = 0x0100;
	public static final short UAF_ALG_KEY_ECC_X962_DER = 0x0101;
	public static final short UAF_ALG_KEY_RSA_2048_PSS_RAW = 0x0102;
	public static final short UAF_ALG_KEY_RSA_2048_PSS_DER = 0x0103;


	/**
	 * Version 1.0, the same pair as FIDO_CLIENT_MAJOR_VERSION and FIDO_CLIENT_MINOR_VERSION.
	 */
	public static final short ASM_MAJOR_VERSION = 0x0001;
	public static final short ASM_MINOR_VERSION = 0x0000;

	/**
	 * Each of these equals the errorCode of a FIDOError.ErrorCode entry. Through getErrorCode,
	 * 0x0005 gives NO_SUITABLE_AUTHENTICATOR and 0x00ff (255) gives UNKNOWN.
	 */
	public static final short ERRORCODE_NO_ERROR = 0x0000;
	public static final short ERRORCODE_USER_CANCELLED = 0x0003;
	public static final short ERRORCODE_UNSUPPORTED_VERSION = 0x0004;
	public static final short ERRORCODE_NO_SUITABLE_AUTHENTICATOR = 0x0005;
	public static final short ERRORCODE_PROTOCOL_ERROR = 0x0006;
	public static final short ERRORCODE_UNTRUSTED_FACET_ID = 0x0007;
	public static final short ERRORCODE_UNKNOWN = (short) 0x00ff;
}
