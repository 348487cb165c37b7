package com.lordara.fido.client.operation;

import com.lordara.fido.listener.FIDOClientListener;
import com.lordara.fido.utils.Logger;

/**
 * Finishes the activity right away without calling the listener, so no result Intent is set and
 * the caller gets RESULT_CANCELED.
 */
public class CompletionStatus extends FIDOOperation {

	protected static final String TAG = CompletionStatus.class.getName();

	private String payload;

	/**
	 * @param payload 페이로드 정보
	 */
	protected CompletionStatus(String payload) {
		super();
		Logger.d(TAG, "Construct");
		this.payload = payload;
	}

	@Override
	public void onASMResponse(int requestCode, String response) {

	}

	@Override
	public void doOperation(FIDOClientListener listener) {
		Logger.d(TAG, "doOperation -> start");
		// 해당 페이지에선 Kit 에서 처리할 내용이 없기 때문에 finish만 호출
		mActivity.finish();
	}

	@Override
	public void cancel() { }
}
