/*
 * Intent extra names and values for passing commands and results between the client and an
 * authenticator, plus the extension ID for the user verification type.
 */
package com.lordara.fido.constants;

public class INISafeFidoConstant {
	public static final String INTENT_EXTRA_DATA_NAME_AUTHENTICATOR_REQUEST_COMMAND = "cmdReq";
	public static final String INTENT_EXTRA_DATA_NAME_AUTHENTICATOR_REQUEST_TYPE = "type";
	/**
	 * Request and result both use the key "type", so a single extra name serves both directions.
	 */
	public static final String INTENT_EXTRA_DATA_NAME_AUTHENTICATOR_RESULT_TYPE = "type";
	public static final String INTENT_EXTRA_DATA_NAME_AUTHENTICATOR_RESULT_STATUS = "status";
	public static final String INTENT_EXTRA_DATA_NAME_AUTHENTICATOR_RESULT_TLV = "tlv";
	public static final String INTENT_EXTRA_DATA_NAME_REGIST_VERIFY_TYPE = "intent_extra_data_name_regist_verify_type";
	/**
	 * "2" and "4" match the decimal values of FIDOProtocol.USER_VERIFY_FINGERPRINT (0x0002) and
	 * USER_VERIFY_PASSCODE (0x0004).
	 */
	public static final String INTENT_EXTRA_DATA_VALUE_REGIST_FINGERPRINT = "2";
	public static final String INTENT_EXTRA_DATA_VALUE_REGIST_PASSCODE = "4";
	
	public static final String EXTENSION_ID_USER_VERIFICATION_TYPE = "inisafe_verification_type";
}
