// Stand-in for the EasyPhotos library (the device's album here): how the album loads its thumbnails; the app supplies it (utils/GlideEngine).
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
