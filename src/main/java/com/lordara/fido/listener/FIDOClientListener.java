package com.lordara.fido.listener;

import com.lordara.fido.constants.FIDOError;

public interface FIDOClientListener {
	/**
	 * Delivers the result JSON and authenticator for the given opCode, with an error code.
	 */
	void onComplete(String opCode, String json, String authenticator, FIDOError.ErrorCode errorCode);
	void onShowProgressBar();
	void onDismissProgressBar();
}
