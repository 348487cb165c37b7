package com.lordara.fido.listener;

import com.lordara.fido.constants.FIDOError;

public interface FIDOClientListener {
	/**
	 * Delivers the operation's result: its UAF intent type, the discovery data and the UAF message,
	 * with an error code.
	 */
	void onComplete(String uafIntentType, String discoveryData, String message, FIDOError.ErrorCode errorCode);
	void onShowProgressBar();
	void onDismissProgressBar();
}
