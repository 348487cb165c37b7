/*
 * Maps numeric FIDO client, relying-party and authenticator error codes to enum entries that carry
 * a notification flag, a category title and a display message. Each entry's message is looked up
 * by resource name through ResourcesUtil, using the static mActivity. The two static lookups scan
 * values() in declaration order, one by errorCode and one by statusCode, and return null when
 * nothing matches.
 */
package com.lordara.fido.constants;

import android.app.Activity;
import android.text.TextUtils;

import com.lordara.fido.utils.ResourcesUtil;

public class FIDOError {
	/**
	 * The errorCode values are unique across entries, but statusCode is not: 255 is shared by
	 * every client, RP and UNKNOWN entry, and 15 appears twice.
	 */
	public enum ErrorCode {
		// Others errorCode
		NO_ERROR(true, 0, 255, "No ErrorCode", "inisafe_fido_strings_no_error"),
		WAIT_USER_ACTION(true, 1, 255, "Client ErrorCode", "inisafe_fido_strings_wait_user_action"),
		INSECURE_TRANSPORT(true, 2, 255, "Client ErrorCode", "inisafe_fido_strings_insecure_transport"),
		USER_CANCELLED(true, 3, 255, "Client ErrorCode", "inisafe_fido_strings_user_cancelled"),
		UNSUPPORTED_VERSION(true, 4, 255, "Client ErrorCode", "inisafe_fido_strings_unsupported_version"),
		NO_SUITABLE_AUTHENTICATOR(true, 5, 255, "Client ErrorCode","inisafe_fido_strings_no_suitable_authenticator"),
		PROTOCOL_ERROR(true, 6, 255, "Client ErrorCode", "inisafe_fido_strings_protocol_error"),
		UNTRUSTED_FACET_ID(true, 7, 255, "Client ErrorCode", "inisafe_fido_strings_untrusted_facet_id"),

		// RP ErrorCode
		RP_SERVER_NOT_RESPONSE(true, 18, 255, "RP ErrorCode", "inisafe_fido_strings_server_not_response"),
		RP_SERVER_MESSAGE_NULL(true, 19, 255, "RP ErrorCode", "inisafe_fido_strings_server_message_null"),

		// authenticatorErrorCode ASM_STATUS
		UAF_ASM_STATUS_ERROR(true, 32, 15, "Authenticator ErrorCode", "inisafe_fido_strings_asm_status_error"),

		// authenticatorErrorCode
		UAF_CMD_STATUS_ERR_UNKNOWN(true, 49, 1, "Authenticator ErrorCode", "inisafe_fido_strings_cmd_status_error_unknown"),
		UAF_CMD_STATUS_ACCESS_DENIED(true, 50, 2, "Authenticator ErrorCode", "inisafe_fido_strings_cmd_status_access_denied"),
		UAF_CMD_STATUS_USER_NOT_ENROLLED(true, 51, 3, "Authenticator ErrorCode", "inisafe_fido_strings_cmd_status_user_not_enrolled"),
		UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT(true, 52, 4, "Authenticator ErrorCode", "inisafe_fido_strings_cmd_status_cannot_render_transaction_content"),
		UAF_CMD_STATUS_USER_CANCELLED(true, 53, 5, "Authenticator ErrorCode", "inisafe_fido_strings_cmd_status_user_cancelled"),
		UAF_CMD_STATUS_CMD_NOT_SUPPORTED(true, 54, 6, "Authenticator ErrorCode", "inisafe_fido_strings_cmd_status_not_supported"),
		UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED(true, 55, 7, "Authenticator ErrorCode", "inisafe_fido_strings_cmd_status_attestation_not_supported"),

		// additional authenticatorErrorCode
		NO_RESOURCES(true, 56, 8, "Authenticator ErrorCode", "inisafe_fido_strings_no_resources"),
		MESSAGE_PARSING_ERR(true, 57, 9, "Authenticator ErrorCode", "inisafe_fido_strings_message_parsing_error"),
		RESPONSE_MESSAGE_ERR(true, 58, 10, "Authenticator ErrorCode", "inisafe_fido_strings_reponse_message_error"),
		KEY_GENERATOR_ERR(true, 59, 11, "Authenticator ErrorCode", "inisafe_fido_strings_key_generator_error"),
		KEY_STORE_ERR(true, 60, 12, "Authenticator ErrorCode", "inisafe_fido_strings_key_store_error"),
		NO_SYSTEM_FINGERPRINT(true, 61, 13, "Authenticator ErrorCode", "inisafe_fido_strings_no_system_fingerprint"),
		KEY_DECRYPT_ERR(true, 62, 14, "Authenticator ErrorCode", "inisafe_fido_strings_decrypt_error"),
		NO_DB_ERR(true, 63, 15, "Authenticator ErrorCode", "inisafe_fido_strings_no_db_error"),

		// when errorCode is not defined
		UNKNOWN(true, 255, 255, "Unknown ErrorCode", "inisafe_fido_strings_unknown");

		/**
		 * Every entry passes true, so isNoti returns true for all of them.
		 */
		private boolean noti;
		private int errorCode;
		/**
		 * Authenticator-side status, 1 to 15 for authenticator entries and 255 where no such
		 * status applies.
		 */
		private int statusCode;
		private String errorTitle;
		private String errorMsg;

		/**
		 * Messages are resolved only once, when the enum class first loads, from whatever
		 * mActivity holds then. initialize must run before ErrorCode is first used, and later
		 * calls do not refresh them.
		 */
		private ErrorCode(boolean noti, int errorCode, int statusCode, String errorTitle, String errorMsgStr) {
			this.noti = noti;
			this.errorCode = errorCode;
			this.statusCode = statusCode;
			this.errorTitle = errorTitle;

			String msg = ResourcesUtil.getString(mActivity, errorMsgStr);
			// TextUtils.isEmpty treats null and "" alike. In either case the raw resource name is
			// kept, and since every name is a non-null literal, getErrorMsg never returns null.
			if (TextUtils.isEmpty(msg)) {
				this.errorMsg = errorMsgStr;
			} else {
				this.errorMsg = msg;
			}
		}

		public boolean isNoti() {
			return noti;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public String getErrorTitle() {
			return errorTitle;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		/**
		 * The short argument is widened to int before comparing. Because errorCode values are
		 * unique, at most one entry matches: 52 gives
		 * UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT. An undefined value such as 20 gives
		 * null, not UNKNOWN.
		 */
		public static ErrorCode getErrorCode(short errorCode) {
			ErrorCode[] codes = ErrorCode.values();
			for (ErrorCode code : codes) {
				if (errorCode == code.errorCode) {
					return code;
				}
			}
			return null;
		}

		/**
		 * The first declared match wins. 255 therefore returns NO_ERROR, and 15 returns
		 * UAF_ASM_STATUS_ERROR, never NO_DB_ERR. A value such as 0 or 16 matches nothing and
		 * returns null.
		 */
		public static ErrorCode getErrorCodeForStatusCode(short statusCode) {
			ErrorCode[] codes = ErrorCode.values();
			for (ErrorCode code : codes) {
				if (statusCode == code.statusCode) {
					return code;
				}
			}
			return null;
		}
	}

	/**
	 * Public and static, so any code may replace it; within this class only the enum constructors
	 * read it.
	 */
	public static Activity mActivity;

	public static void initialize(Activity activity) {
		// Holds the Activity in a static field until replaced, keeping it reachable for the life
		// of the class.
		mActivity = activity;
	}

}
