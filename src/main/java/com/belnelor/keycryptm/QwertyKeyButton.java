/*
 * Creates a button whose background is looked up by name: zix_qwerty_num_btn_press when isNumeric
 * is true, zix_qwerty_eng_btn_press otherwise.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;

public final class QwertyKeyButton extends Button {
    private Resources resources;
    private String packageName;

    public QwertyKeyButton(Context context, boolean isNumeric) {
        super(context);

        this.resources = context.getResources();
        this.packageName = context.getPackageName();

        int resId;
        if (isNumeric) {
            resId = this.resources.getIdentifier("zix_qwerty_num_btn_press", "drawable", this.packageName);
        } else {
            resId = this.resources.getIdentifier("zix_qwerty_eng_btn_press", "drawable", this.packageName);
        }

        // getIdentifier returns 0 for a missing drawable, and setBackgroundResource(0) then leaves
        // the button without a background.
        this.setBackgroundResource(resId);
    }
}
