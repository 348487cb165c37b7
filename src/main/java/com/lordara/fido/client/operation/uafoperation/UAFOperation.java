/*
 * Builds the concrete UAF operation for an incoming intent. getInstance reads the message and
 * channel-binding string extras and asks MessageUtil for the operation type. It then returns a
 * RegistrationOperation, AuthenticationOperation or DeregistrationOperation built from those same
 * two strings. A null intent, an empty type or an unmatched type returns null, so callers must
 * check the result.
 */
package com.lordara.fido.client.operation.uafoperation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lordara.fido.client.operation.FIDOOperation;
import com.lordara.fido.constants.FIDOProtocol;
import com.lordara.fido.utils.Logger;
import com.lordara.fido.utils.MessageUtil;

public abstract class UAFOperation extends FIDOOperation {
	protected static final String TAG = UAFOperation.class.getName();

	public static UAFOperation getInstance(Activity activity, Intent intent) {
		if (intent == null) {
			Logger.d(TAG, "getInstance -> Intent is null");
			return null;
		}
		String message = intent.getStringExtra(FIDOProtocol.FIDO_EXTRA_DATA_NAME_MESSAGE);
		String channelBinding = intent.getStringExtra(FIDOProtocol.FIDO_EXTRA_DATA_NAME_CHANNEL_BINDINGS);
		Logger.d(TAG, "getInstance -> message : " + message);
		Logger.d(TAG, "getInstance -> channelBinding : " + channelBinding);

		String operationType = MessageUtil.getOperationType(message);
		if (TextUtils.isEmpty(operationType)) {
			Logger.d(TAG, "getInstance -> Operation Type is null");
			return null;
		}

		Logger.d(TAG, "getInstance -> Operation Type : " + operationType);
		// Matching uses equals, so it is exact and case-sensitive: a type of "reg" or "REG" falls
		// through to the final null.
		if (operationType.equals(FIDOProtocol.OPERATION_REG)) {
			return new RegistrationOperation(message, channelBinding);
		} else if (operationType.equals(FIDOProtocol.OPERATION_AUTH)) {
			return new AuthenticationOperation(message, channelBinding);
		} else if (operationType.equals(FIDOProtocol.OPERATION_DEREG)) {
			return new DeregistrationOperation(message, channelBinding);
		}
		return null;
	}
}
