// Stand-in for the Instacapture library (not served by Maven Central): receives the captured screen bitmap.
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

public class SimpleScreenCapturingListener {

    public void onCaptureComplete(Bitmap bitmap) {
    }
}
