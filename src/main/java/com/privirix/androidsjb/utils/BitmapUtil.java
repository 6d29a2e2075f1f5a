/*
 * Decodes a picture from a content Uri in two passes: the first reads only its size, and the
 * second decodes it at a power-of-two reduction.
 */
package com.privirix.androidsjb.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * @DES:相册图片解码
 */
public class BitmapUtil {
    /** 解码后长边的上限(像素) */
    private static final int MAX_SIDE = 1280;

    private BitmapUtil(){}

    /**
     * Like MediaStore.Images.Media.getBitmap, but sampled down by powers of two until the longer side
     * is at most MAX_SIDE, so a form holding many camera photos does not run out of memory. Throws
     * IOException when the picture can't be read or decoded.
     */
    public static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because this first decode consumes it.
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // For example, 4000x3000 gives 4000 > 1280, then 2000 > 1280, then 1000 ≤ 1280, so
        // inSampleSize ends at 4. If the first pass read no size, outWidth and outHeight are -1
        // and the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + uri);
            }
            return bitmap;
        }
    }
}
