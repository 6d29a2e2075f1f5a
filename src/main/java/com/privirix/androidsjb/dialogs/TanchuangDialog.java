/*
 * Shows a bitmap on a card. Tapping the picture opens WebViewActivity on whatever title and url
 * UserUtils holds at that moment, passed as one map extra named znMap.
 */
package com.privirix.androidsjb.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.utils.UserUtils;

import java.util.HashMap;

/**
 * The promo popup: the image (tanchuang_img) opens WebViewActivity with the title and url stored by
 * UserUtils.setXmTanchTitle/setXmTanchUrl and dismisses; tanchuang_close dismisses.
 */
public class TanchuangDialog extends CardDialog {

    Context context;
    Bitmap bitmap;

    public TanchuangDialog(Context context, Bitmap bitmap) {
        super(context, 80);
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanchuang_dialog);
        ImageView imageView = findViewById(R.id.tanchuang_img);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and url are read on each tap, not at construction, so values stored
                // after the dialog was built are the ones that open.
                HashMap znMap = new HashMap();
                znMap.put("title", UserUtils.getXmTanchTitle(context));
                znMap.put("url", UserUtils.getXmTanchUrl(context));
                Intent intent = new Intent(context, WebViewActivity.class);
                // HashMap is Serializable, so this call resolves to the Serializable overload of
                // putExtra.
                intent.putExtra("znMap", znMap);
                // Needed when the context is not an Activity, because such a context has no task
                // of its own to start into.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // The popup closes once the page has been started.
                dismiss();
            }
        });
        findViewById(R.id.tanchuang_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
