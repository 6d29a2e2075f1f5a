/*
 * Supplies the nine-grid image view with Glide loading for each image URL and no cached bitmaps.
 */
package com.privirix.androidsjb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.assionhonty.lib.assninegridview.AssNineGridView;
import com.bumptech.glide.Glide;

/**
 * @DES:朋友圈图片加载
 */
public class NineImageLoader implements AssNineGridView.ImageLoader {
    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)//图片地址
                .into(imageView);//将加载好的图显示在ImageView上
    }

    @Override
    public Bitmap getCacheImage(String url) {
        // Returning null means no cached Bitmap is ever available, so images always come through
        // onDisplayImage.
        return null;
    }
}
