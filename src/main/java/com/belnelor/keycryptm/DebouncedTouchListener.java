package com.belnelor.keycryptm;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public abstract class DebouncedTouchListener implements View.OnTouchListener {
    /**
     * Used to store the last touch event
     */
    private long lastTouchTime;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        long currentTouchTime = SystemClock.uptimeMillis();
        long diff = currentTouchTime - lastTouchTime;

        // Updated before the check, so ignored touches also restart the 600 ms window. Touches
        // spaced 600 ms or less apart keep being dropped.
        lastTouchTime = currentTouchTime;

        // If within debounce-timeout window then ignore touch event
        if (diff <= 600) {
            return false;
        }

        // Perform operation user wants
        return onDebouncedTouch(view);
    }

    /**
     * See OnTouchListener#onTouch(View, MotionEvent)
     * If event is not debounced function will be called
     */
    public abstract boolean onDebouncedTouch(View view);
}
