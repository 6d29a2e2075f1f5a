// Stand-in for the EasyPhotos library (the device's album here): opens EasyPhotosActivity, which returns the ticked media-store images.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class EasyPhotos {

    /** Result extra: ArrayList<Photo> of the ticked images, in the order they were ticked. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    /** Result extra: whether "original" was chosen (always false here). */
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    /** isShowCamera is accepted; there is no camera here, only the album. */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }

    public static class AlbumBuilder {
        private final Activity activity;
        private final ImageEngine imageEngine;
        private int count = 1;

        AlbumBuilder(Activity activity, ImageEngine imageEngine) {
            this.activity = activity;
            this.imageEngine = imageEngine;
        }

        /** Used by the camera, which is absent here. */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        /** The most images the user may tick (default 1). */
        public AlbumBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public void start(int requestCode) {
            EasyPhotosActivity.start(activity, imageEngine, count, requestCode);
        }
    }
}
