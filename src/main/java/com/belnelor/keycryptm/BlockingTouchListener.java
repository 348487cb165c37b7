/*
 * Consumes every touch on its attached view by always returning true.
 */
package com.belnelor.keycryptm;

import android.view.MotionEvent;
import android.view.View;

final class BlockingTouchListener
    implements android.view.View.OnTouchListener
{

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        return true;
    }

}
