/*
 * Hosts one FIDO client operation and returns its outcome to the calling app as an activity
 * result. onCreate builds the operation from the launching intent and starts it with the shared
 * listener. The operation may start other activities, whose results come back through
 * onActivityResult. For registration, authentication and deregistration, onActivityResult checks
 * the returned message and its status code before passing it on. Failures end through
 * listener.onComplete or finishWithError. Both build a result intent with UAFIntentType, a short
 * errorCode, a message and the component name. RESULT_OK is set only for NO_ERROR.
 */
package com.lordara.fido.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.lordara.fido.client.operation.FIDOOperation;
import com.lordara.fido.client.operation.uafoperation.AuthenticationOperation;
import com.lordara.fido.client.operation.uafoperation.DeregistrationOperation;
import com.lordara.fido.client.operation.uafoperation.RegistrationOperation;
import com.lordara.fido.constants.FIDOError.ErrorCode;
import com.lordara.fido.listener.FIDOClientListener;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;

/**
 * FIDOClient UAF Operation 수행하는 액티비티
 *
 */
public class FIDOClientActivity extends Activity {

	private static final String TAG = FIDOClientActivity.class.getName();

	/**
	 * Set once in onCreate. If it is still null when a result arrives, onActivityResult reports
	 * UNKNOWN.
	 */
	private FIDOOperation operation;

	private FIDOClientListener listener = new FIDOClientListener() {

		@Override
		public void onComplete(String uafIntentType, String discoveryData, String message, ErrorCode errorCode) {
			// On success, message and discoveryData are added only when non-empty. On error, the
			// error code's own text replaces any message passed in.
			Intent intent = new Intent();
			intent.putExtra("UAFIntentType", uafIntentType);
			// Stored as a short extra, so receivers must read it with getShortExtra.
			intent.putExtra("errorCode", (short)errorCode.getErrorCode());
			Logger.d(TAG, "Result Intent -> uafIntentType : " + uafIntentType);
			Logger.d(TAG, "Result Intent -> errorCode : " + errorCode.getErrorCode());
			if(errorCode.getErrorCode() == ErrorCode.NO_ERROR.getErrorCode()) {
				if(!TextUtils.isEmpty(message)) {
					intent.putExtra("message", message);
					Logger.d(TAG, "Result Intent -> message : " + message);
				}
				if(!TextUtils.isEmpty(discoveryData)) {
					intent.putExtra("discoveryData", discoveryData);
					Logger.d(TAG, "Result Intent -> discoveryData : " + discoveryData);
				}
			} else {
				intent.putExtra("message", errorCode.getErrorMsg());
			}


			// Tells the caller which component produced the result.
			intent.putExtra("componentName", getComponentName().flattenToString());
			if(errorCode.getErrorCode() == ErrorCode.NO_ERROR.getErrorCode()) {
				Logger.d(TAG, "Result Intent -> RESULT_OK");
				setResult(RESULT_OK, intent);
			} else {
				Logger.d(TAG, "Result Intent -> RESULT_CANCELED");
				setResult(RESULT_CANCELED, intent);
			}
			finish();
		}

		@Override
		public void onShowProgressBar() {
		}

		@Override
		public void onDismissProgressBar() {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.setTag("INISAFE FIDO Client");
		Logger.d(TAG, "onActivityResult -> requestCode : " + requestCode);
		Logger.d(TAG, "onActivityResult -> resultCode : " + resultCode);
		String message = null;
		if(operation != null) {

			// Only these three operation types get the message and status check. Other types
			// receive the request code with a null message.
			if(operation instanceof RegistrationOperation || operation instanceof AuthenticationOperation || operation instanceof DeregistrationOperation) {  //UAF_OPERATION

				// Both a missing result intent and an empty message are reported as
				// NO_SUITABLE_AUTHENTICATOR.
				if(data == null) {
					Logger.d(TAG, "onActivityResult -> data is null");
					listener.onComplete("UAF_OPERATION_RESULT", null, null, ErrorCode.NO_SUITABLE_AUTHENTICATOR);
					return;
				}
				message = data.getStringExtra("message");

				if(TextUtils.isEmpty(message)) {
					Logger.d(TAG, "onActivityResult -> message is null");
					listener.onComplete("UAF_OPERATION_RESULT", null, null, ErrorCode.NO_SUITABLE_AUTHENTICATOR);
					return;
				}

				// Starts non-zero, so a JsonSyntaxException from parsing leaves it non-zero and
				// the result takes the error path.
				short statusCode = 0x7FFF;
				try {
					statusCode = MessageUtil.getASMStatusCode(message);
				} catch(JsonSyntaxException ex) {
				}
				// Only zero passes. Any other code is mapped through getErrorCodeForStatusCode,
				// and UNKNOWN is used when no mapping exists.
				if(statusCode != 0) {
					Logger.d(TAG, "onActivityResult -> statusCode is " + Integer.toHexString(statusCode));
					ErrorCode errorCode = ErrorCode.getErrorCodeForStatusCode(statusCode);
					if(errorCode == null) {
						listener.onComplete("UAF_OPERATION_RESULT", null, null, ErrorCode.UNKNOWN);
						return;
					} else {
						listener.onComplete("UAF_OPERATION_RESULT", null, null, errorCode);
						return;
					}
				}
			}

			// Reached only when the status code is zero, or for operation types that skip the
			// check.
			operation.onASMResponse(requestCode, message);
		} else {
			finishWithError(ErrorCode.UNKNOWN);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.setTag("INISAFE FIDO Client");
		// Operation 별 분기
		operation = FIDOOperation.getInstance(FIDOClientActivity.this, getIntent());
		// getInstance returns null when the intent cannot be mapped to an operation, and that is
		// reported as PROTOCOL_ERROR.
		if(operation == null) {
			finishWithError(ErrorCode.PROTOCOL_ERROR);
			return;
		}
		operation.doOperation(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.d(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop");
		// Cancels the running operation each time onStop runs, including when another activity
		// fully covers this one.
		if(operation != null) {
			operation.cancel();
		}
	}

	@Override
	public void finish() {
		super.finish();
		Logger.d(TAG, "finish");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called. The activity closes through finishWithError with
		// USER_CANCELLED instead.
		Logger.d(TAG, "onBackPressed");
		finishWithError(ErrorCode.USER_CANCELLED);
	}

	/**
	 * Maps the request type to its result type. A missing or unrecognized UAFIntentType leaves
	 * that extra unset. The result is always RESULT_CANCELED.
	 */
	private void finishWithError(ErrorCode error) { // 오류 코드를 결과로 설정하고 종료
		Intent intent = new Intent();
		String uafIntentType = getIntent().getStringExtra("UAFIntentType");

		if("DISCOVER".equals(uafIntentType)) {
			intent.putExtra("UAFIntentType", "DISCOVER_RESULT");
		} else if("UAF_OPERATION".equals(uafIntentType)) {
			intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
		} else if("CHECK_POLICY".equals(uafIntentType)) {
			intent.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
		}

		intent.putExtra("errorCode", (short)error.getErrorCode());
		intent.putExtra("message", error.getErrorMsg());

		intent.putExtra("componentName", getComponentName().flattenToString());
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
