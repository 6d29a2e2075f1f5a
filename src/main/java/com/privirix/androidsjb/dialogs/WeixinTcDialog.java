/*
 * Shows a passed bitmap on an 80%-wide card with only a close button. Unlike the other image
 * cards, the picture takes no tap and no context is kept.
 */
package com.privirix.androidsjb.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privirix.androidsjb.R;

/**
 * The WeChat service card shown after the service id is copied: the image (weixintc_img) and a
 * close button (weixintc_close).
 */
public class WeixinTcDialog extends CardDialog {

    Bitmap bitmap;

    public WeixinTcDialog(Context context, Bitmap bitmap) {
        super(context, 80);
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bitmap can be bound only after setContentView, because the image view exists only
        // from here on.
        setContentView(R.layout.weixintc_dialog);
        ((ImageView) findViewById(R.id.weixintc_img)).setImageBitmap(bitmap);
        findViewById(R.id.weixintc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
