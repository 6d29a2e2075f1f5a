/*
 * Shows a price in a full-width sheet pinned to the bottom of the screen and reports the pay tap
 * to an optional listener. It extends Dialog directly rather than CardDialog because this window
 * needs bottom gravity and full width, not a percentage of the width. The price string is shown
 * exactly as given, after the currency sign.
 */
package com.privirix.androidsjb.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privirix.androidsjb.R;

/**
 * Bottom sheet showing the price (pay_price, "¥" + price); pay_button calls payClick and dismisses;
 * pay_close dismisses.
 */
public class PayDialog extends Dialog {

    String price;
    PayClickLinster payClickLinster;

    public PayDialog(Context context, String price) {
        super(context);
        this.price = price;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Zeroes the decor view's padding so the layout can reach both side edges and the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog);
        ((TextView) findViewById(R.id.pay_price)).setText("¥" + price);
        findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing. With no
                // listener set, the tap only closes the sheet.
                if (payClickLinster != null) {
                    payClickLinster.payClick();
                }
                dismiss();
            }
        });
        findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public PayDialog setOnPayClickLinster(PayClickLinster payClickLinster) {
        // May be called before or after show(); the pay tap reads the field at the moment it
        // happens.
        this.payClickLinster = payClickLinster;
        return this;
    }

    public interface PayClickLinster {
        void payClick();
    }
}
