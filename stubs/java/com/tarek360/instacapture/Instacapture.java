// Stand-in for the Instacapture library (not served by Maven Central): draws the activity's window into a Bitmap on the calling (main) thread.
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tarek360.instacapture.listener.SimpleScreenCapturingListener;

public final class Instacapture {

    public static final Instacapture INSTANCE = new Instacapture();

    private Instacapture() {
    }

    /** The ignored views are hidden while the window is drawn. Nothing is reported when the window has no size yet. */
    public void capture(Activity activity, SimpleScreenCapturingListener listener, View... ignoredViews) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] visibility = new int[ignoredViews.length];
        for (int i = 0; i < ignoredViews.length; i++) {
            visibility[i] = ignoredViews[i].getVisibility();
            ignoredViews[i].setVisibility(View.INVISIBLE);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        for (int i = 0; i < ignoredViews.length; i++) {
            ignoredViews[i].setVisibility(visibility[i]);
        }
        if (listener != null) {
            listener.onCaptureComplete(bitmap);
        }
    }
}
