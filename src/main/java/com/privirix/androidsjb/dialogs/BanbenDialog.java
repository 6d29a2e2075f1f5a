/*
 * Shows a bitmap on an 80%-wide card and, on the update tap, hands the stored url to whatever app
 * handles ACTION_VIEW. The three fields are kept from the constructor until onCreate, when the
 * layout exists to receive them.
 */
package com.privirix.androidsjb.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privirix.androidsjb.R;

/**
 * New version: shows the image (banben_img); banben_update opens the download address with
 * ACTION_VIEW and dismisses.
 */
public class BanbenDialog extends CardDialog {

    Context context;
    Bitmap bitmap;
    String url;

    public BanbenDialog(Context context, Bitmap bitmap, String url) {
        super(context, 80);
        this.context = context;
        this.bitmap = bitmap;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banben_dialog);
        ((ImageView) findViewById(R.id.banben_img)).setImageBitmap(bitmap);
        findViewById(R.id.banben_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A context that is not an Activity has no task to start into, so the new activity
                // needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // The card closes after the start, so it is gone when the user comes back.
                dismiss();
            }
        });
    }
}
