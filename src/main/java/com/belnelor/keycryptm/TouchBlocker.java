/*
 * Touch listener that consumes every event without acting on it.
 */
package com.belnelor.keycryptm;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
