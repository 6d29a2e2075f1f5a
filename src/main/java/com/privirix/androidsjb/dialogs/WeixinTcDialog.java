package com.privirix.androidsjb.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privirix.androidsjb.R;

/**
 * The WeChat service card shown after the service id is copied: the image (weixintc_img) and a
 * close button (weixintc_close).
 */
public class WeixinTcDialog extends Dialog {

    Bitmap bitmap;

    public WeixinTcDialog(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels * 80 / 100;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
