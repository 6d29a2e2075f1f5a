/*
 * A banner image loader for drawable resources: the path must be an Integer resource id, or the
 * cast throws ClassCastException.
 */
package com.privirix.androidsjb.obean;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GuideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setImageResource((Integer) path);
    }
}
