/*
 * Wraps a FIDO UAF client for a host Android activity. Each request method checks runtime
 * permissions, renames the message's "uafRequest" text to "uafProtocolMessage" and launches
 * FIDOClientActivity with request code 1, 2 or 3. The host must pass its onActivityResult here,
 * where the result is renamed back to "uafResponse" and delivered through OnINISafeFidoListener.
 * Other helpers build the JSON request message, fetch a user public key over HTTP GET and attach a
 * WebView JavaScript bridge. mOperationType is written by the request methods, and the public
 * requestType field is read when a deregistration result arrives.
 */
package com.lordara.fido;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lordara.fido.blocko.BlockoHttpTask;
import com.lordara.fido.client.FIDOClientActivity;
import com.lordara.fido.constants.FIDOError;
import com.lordara.fido.constants.FIDOException;
import com.lordara.fido.message.DeviceInfo;
import com.lordara.fido.message.RequestGetUAF;
import com.lordara.fido.utils.DeviceUtil;
import com.lordara.fido.utils.FingerprintUtil;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;
import com.lordara.fido.utils.PermissionsChecker;
import com.lordara.fido.webview.WebViewInterface;

import java.util.ArrayList;

import javax.net.ssl.SSLSession;

public class INISafeFido {

	private static final String className = INISafeFido.class.getName();

	/**
	 * Of these codes, only REQUEST_TYPE_DELETE_PASSCODE is compared in this class, against
	 * requestType when a deregistration result is handled.
	 */
	public static final int REQUEST_TYPE_REGIST_PASSCODE = 65;
	public static final int REQUEST_TYPE_VERIFY_PASSCODE = 66;
	public static final int REQUEST_TYPE_CHANGE_PASSCODE = 67;
	public static final int REQUEST_TYPE_DELETE_PASSCODE = 68;
	public static final int REQUEST_TYPE_REGIST_FINGERPRINT = 69;
	public static final int REQUEST_TYPE_VERIFY_FINGERPRINT = 70;
	public static final int REQUEST_TYPE_DELETE_FINGERPRINT = 71;

	/**
	 * One of these strings is returned as the message of a successful deregistration.
	 */
	public static final String VERIFY_TYPE_FINGERPRINT = "2";
	public static final String VERIFY_TYPE_PINCODE = "4";

	private OnINISafeFidoListener listener;
	private Activity activity;
	/**
	 * Holds the last operation launched; it is never reset when a result arrives.
	 */
	public OPERATION_TYPE mOperationType = OPERATION_TYPE.REGISTRATION;
	private boolean debug = false;
	/**
	 * Set by callers before deregistering; it decides which verify type the result reports.
	 */
	public int requestType;

	public enum OPERATION_TYPE {
		REGISTRATION,
		AUTHENTICATION,
		DEREGISTRATION
	}

	private WebViewInterface webViewInterface;

	/**
	 * Initializes FIDOError with the activity and sets the Logger tag before any error can be
	 * reported.
	 */
	public INISafeFido(Activity context, OnINISafeFidoListener listener) {
		this.activity = context;
		this.listener = listener;
		FIDOError.initialize(context);
		Logger.setTag("INISAFE FIDO RP");
	}

	public OPERATION_TYPE getOperationType() {
		return mOperationType;
	}

	/**
	 * Below API 23 this returns false without querying FingerprintUtil.
	 */
	public boolean hasEnrolledFingerprints() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		return FingerprintUtil.getInstance(activity).hasEnrolledFingerprints();
	}

	public boolean isHardwareDetected() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		return FingerprintUtil.getInstance(activity).isHardwareDetected();
	}

	/**
	 * Despite its name this is a setter, and it also switches Logger's debug output.
	 */
	public void isDebug(boolean debug) {
		this.debug = debug;
		Logger.setDebug(debug);
	}

	/**
	 * checkPermissions keeps this order in the list it returns.
	 */
	final String[] permissions = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.USE_FINGERPRINT,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_WIFI_STATE
	};

	/**
	 * Returns null below API 23, where permissions are granted at install. An empty list means
	 * every listed permission is held, so callers must tell null apart from empty.
	 */
	public ArrayList<String> checkPermissions() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return null;
		}

		PermissionsChecker checker = new PermissionsChecker(activity);

		ArrayList<String> lackPermission = new ArrayList<>();

		for (int i = 0; i < permissions.length; i++) {
			if (checker.lacksPermissions(permissions[i])) {
				lackPermission.add(permissions[i]);
			}
		}

		return lackPermission;
	}

	/**
	 * Treats null as passing; otherwise it reports the missing permissions to the listener and
	 * tells the caller to abort.
	 */
	private boolean ensurePermissions() {
		ArrayList<String> lackPermission = checkPermissions();
		if (lackPermission != null && lackPermission.size() > 0) {
			if (listener != null) {
				listener.onErrorRequestPermissions(lackPermission);
			}
			return false;
		}
		return true;
	}


	/**
	 * The rename is a plain text replace of every occurrence, e.g. {"uafRequest":"x"} becomes
	 * {"uafProtocolMessage":"x"}. Request code 1 routes the result to case 1 of onActivityResult.
	 */
	public void requestRegistration(String uafRequestMessage, String channelBindings) {

		if (!ensurePermissions()) {
			return;
		}

		// mOperationType changes only after the permission check passes.
		mOperationType = OPERATION_TYPE.REGISTRATION;

		String uafProtocolMessage = uafRequestMessage.replace("uafRequest", "uafProtocolMessage");

		Intent intent = new Intent(activity, FIDOClientActivity.class);
		intent.putExtra("UAFIntentType", "UAF_OPERATION");
		intent.putExtra("message", uafProtocolMessage);
		intent.putExtra("channelBindings", channelBindings);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Same as registration, but request code 2 routes the result to case 2.
	 */
	public void requestAuthentication(String uafRequestMessage, String channelBindings) {

		if (!ensurePermissions()) {
			return;
		}

		mOperationType = OPERATION_TYPE.AUTHENTICATION;
		String uafProtocolMessage = uafRequestMessage.replace("uafRequest", "uafProtocolMessage");

		Intent intent = new Intent(activity, FIDOClientActivity.class);
		intent.putExtra("UAFIntentType", "UAF_OPERATION");
		intent.putExtra("message", uafProtocolMessage);
		intent.putExtra("channelBindings", channelBindings);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * Request code 3 routes the result to case 3, which returns only a verify type and no message.
	 */
	public void requestDeregistration(String uafRequestMessage, String channelBindings) {

		if (!ensurePermissions()) {
			return;
		}

		mOperationType = OPERATION_TYPE.DEREGISTRATION;
		String uafProtocolMessage = uafRequestMessage.replace("uafRequest", "uafProtocolMessage");

		Intent intent = new Intent(activity, FIDOClientActivity.class);
		intent.putExtra("UAFIntentType", "UAF_OPERATION");
		intent.putExtra("message", uafProtocolMessage);
		intent.putExtra("channelBindings", channelBindings);
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * resultCode is ignored. A requestCode other than 1, 2 or 3 produces no callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent == null) {
			notifyError(FIDOError.ErrorCode.RP_SERVER_NOT_RESPONSE);
			return;
		}

		// A missing extra yields Short.MIN_VALUE (-32768), which is non-zero, so only an explicit
		// 0 counts as success.
		short errorCode = intent.getShortExtra("errorCode", Short.MIN_VALUE);
		if (errorCode != 0) {
			notifyError(FIDOError.ErrorCode.getErrorCode(errorCode));
			return;
		}

		String UAFIntentType = intent.getStringExtra("UAFIntentType");
		if (TextUtils.isEmpty(UAFIntentType)) {
			notifyError(FIDOError.ErrorCode.RP_SERVER_MESSAGE_NULL);
			return;
		}

		// Any other intent type ends here without calling the listener.
		if (UAFIntentType.equals("UAF_OPERATION_RESULT")) {

			switch (requestCode) {
				case 1:
					String registerMsg = intent.getStringExtra("message");
					if (TextUtils.isEmpty(registerMsg)) {
						notifyError(FIDOError.ErrorCode.RP_SERVER_MESSAGE_NULL);
						return;
					}
					// The client's reply must still carry the "uafProtocolMessage" key; renaming
					// it to "uafResponse" mirrors the rename made on the request.
					if (!registerMsg.contains("uafProtocolMessage")) {
						notifyError(FIDOError.ErrorCode.RP_SERVER_MESSAGE_NULL);
						return;
					}
					registerMsg = registerMsg.replace("uafProtocolMessage","uafResponse");

					listener.uafOperationResult(errorCode, registerMsg);
					break;

				case 2:
					String authenticateMsg = intent.getStringExtra("message");
					if (TextUtils.isEmpty(authenticateMsg)) {
						notifyError(FIDOError.ErrorCode.RP_SERVER_MESSAGE_NULL);
						return;
					}
					if (!authenticateMsg.contains("uafProtocolMessage")) {
						notifyError(FIDOError.ErrorCode.RP_SERVER_MESSAGE_NULL);
						return;
					}
					authenticateMsg = authenticateMsg.replace("uafProtocolMessage","uafResponse");

					listener.uafOperationResult(errorCode, authenticateMsg);
					break;

				case 3:
					// A deregistration started with requestType REQUEST_TYPE_DELETE_PASSCODE
					// reports "4"; any other value reports "2".
					if (requestType == REQUEST_TYPE_DELETE_PASSCODE) {
						listener.uafOperationResult(errorCode, VERIFY_TYPE_PINCODE);
					} else {
						listener.uafOperationResult(errorCode, VERIFY_TYPE_FINGERPRINT);
					}
					break;

			}

		}
	}

	/**
	 * Null codes, and codes whose isNoti() is false, are dropped without any callback, so the
	 * caller hears nothing for them.
	 */
	private void notifyError(FIDOError.ErrorCode errorCode) {

		if (errorCode == null) {
			return;
		}

		if (!errorCode.isNoti()) {
			return;
		}

		String intError = Integer.toHexString(errorCode.getErrorCode());

		if (listener != null && !TextUtils.isEmpty(intError)) {
			listener.uafOperationResult(errorCode.getErrorCode(), errorCode.getErrorMsg());
		}
	}

	/**
	 * Delegates to MessageUtil to derive the channelBindings string that the request methods pass
	 * on.
	 */
	public String getChannelBindingString(SSLSession sslSession) {
		return MessageUtil.getChannelBindingString(sslSession);
	}

	/**
	 * uafOperationResult carries both outcomes: 0 with a message on success, or an error code with
	 * its message.
	 */
	public interface OnINISafeFidoListener {

		void uafOperationResult(int errorCode, String message);

		void onErrorRequestPermissions(ArrayList<String> lackPermission);
	}

	/**
	 * Any earlier bridge is removed first, so only one WebViewInterface is active. A null WebView
	 * leaves the current one in place.
	 */
	public void addJavascriptInterface(WebView webView) {
		if (webView == null) {
			Logger.i(className, "WebView is null.");
			return;
		} else {
			Logger.i(className, "WebView is not null.");
			if (webViewInterface != null) {
				webViewInterface.removeJavascriptInterface();
				webViewInterface = null;
			}
			webViewInterface = new WebViewInterface(webView, this);
			webViewInterface.addJavascriptInterface();
		}
	}

	public interface OnBlockoListener {
		public void onSuccess(String userPublicKey);
		public void onFail();
	}

	/**
	 * The %s is filled with the URI-encoded user id.
	 */
	private String pageUrlFormat = "http://keyserver.example/fido/p.jsp?userid=%s";
	public OnBlockoListener mBlockoListener;
	/**
	 * The listener is kept in a field that the HTTP callbacks read. An empty user id fails at
	 * once, before any request is made.
	 */
	public void getUserPublicKey(String userId, OnBlockoListener onBlockoListener) {

		mBlockoListener = onBlockoListener;

		if(TextUtils.isEmpty(userId)) {
			mBlockoListener.onFail();
			return;
		}

		// Uri.encode escapes reserved characters, e.g. "a b" becomes "a%20b".
		final String getUrl = String.format(pageUrlFormat, Uri.encode(userId));
		BlockoHttpTask blockoHttpTask = new BlockoHttpTask();
		blockoHttpTask.requestGet(getUrl, new BlockoHttpTask.HttpTaskListener() {
			@Override
			public void onSuccess(String responseString) {
				// An empty body counts as failure even when the request itself succeeded.
				if (TextUtils.isEmpty(responseString)) {
					mBlockoListener.onFail();
					return;
				}
				mBlockoListener.onSuccess(responseString);
			}

			@Override
			public void onFail(int statusCode, String responseString) {
				mBlockoListener.onFail();
			}
		});

	}

	/**
	 * Fields are checked in order, and an exception is thrown for the first empty one. Device id,
	 * device info and ext are set only when present.
	 */
	public String getRequestMessage(String userID, String operation, String verifyType, Object ext) throws FIDOException {

		Logger.i(className, "getRequestMessage -> userID = " + userID);
		Logger.i(className, "getRequestMessage -> operation = " + operation);
		Logger.i(className, "getRequestMessage -> verifyType = " + verifyType);

		if (TextUtils.isEmpty(userID)) {
			throw new FIDOException(FIDOException.MSG_USER_ID_NULL);
		}
		if (TextUtils.isEmpty(operation)) {
			throw new FIDOException(FIDOException.MSG_OPERATION_NULL);
		}
		if (TextUtils.isEmpty(verifyType)) {
			throw new FIDOException(FIDOException.MSG_VERIFY_TYPE_NULL);
		}

		RequestGetUAF requestGetUAF = new RequestGetUAF();
		requestGetUAF.setUser_id(userID);
		requestGetUAF.setOperation(operation);
		requestGetUAF.setVerify_type(verifyType);

		// The device UUID is read through the application context.
		String deviceId = DeviceUtil.getDeviceUUID(activity.getApplicationContext());
		if (!TextUtils.isEmpty(deviceId)) {
			requestGetUAF.setDevice_id(deviceId);
		}

		DeviceInfo deviceInfo = DeviceUtil.getDeviceInfo();

		if (deviceInfo != null) {
			requestGetUAF.setDevice_info(deviceInfo);
		}

		if (ext != null) {
			requestGetUAF.setExts(ext);
		}

		// If Gson throws or yields an empty string, the method returns null instead of throwing.
		try {
			String requestMsg = new Gson().toJson(requestGetUAF);
			if (!TextUtils.isEmpty(requestMsg)) {
				return requestMsg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
