package com.belnelor.keycryptm;

import android.view.MotionEvent;
import android.view.View;

/**
 * Handles touches on the popup layer. Single-character keys show a preview while pressed and click
 * on release. All other touches pass through to the views below.
 */
final class KeyboardTouchListener
    implements android.view.View.OnTouchListener
{
    private QwertyKeyboardView keyboard;

    KeyboardTouchListener(QwertyKeyboardView keyboardView)
    {
        keyboard = keyboardView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Event y is in view coordinates, and rowTops are screen coordinates offset by statusBarOffset.
        int i = keyboard.rowAt((int)(keyboard.statusBarOffset + event.getY()));
        if (i >= 0)
        {
            int j = keyboard.columnAt(i, (int)event.getX());
            // Gaps and function keys have longer labels. They fall through and return false, so
            // their own buttons receive the touch.
            if (j >= 0 && 1 >= keyboard.keyLabels[i][j].length())
            {
                // Down and move update the preview. Up clears it and clicks the key.
                // Any other action, such as a cancel, only clears it.
                if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)
                {
                    keyboard.popupLayer.removeAllViews();
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        keyboard.keyButtons[i][j].performClick();
                    }
                    return true;
                }
                keyboard.showHoverPreview(i, j);
                return true;
            }
        }
        keyboard.popupLayer.removeAllViews();
        return false;
    }
}
