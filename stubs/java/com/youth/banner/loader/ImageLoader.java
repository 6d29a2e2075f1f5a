// Stand-in for the Banner library (not served by Maven Central): puts one slide's image (path as given to setImages) into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The real class also has createImageView, which this stub lacks.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
