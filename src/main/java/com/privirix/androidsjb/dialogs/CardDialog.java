/*
 * Sets up the shared window of the card dialogs once, in the constructor, before any subclass
 * inflates its content.
 */
package com.privirix.androidsjb.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * The frame of the card dialogs: no title, a transparent window, widthPercent of the screen wide.
 */
abstract class CardDialog extends Dialog {

    CardDialog(Context context, int widthPercent) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Multiplies before dividing so integer division keeps the precision: a screen 1080 px
        // wide at 80 gives 1080*80/100 = 864 px.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        window.setAttributes(layoutParams);
    }
}
