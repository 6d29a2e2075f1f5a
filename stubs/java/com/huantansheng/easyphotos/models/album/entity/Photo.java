// Stand-in for the EasyPhotos library (the device's album here): one picked image of the media store.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {

    public String name;
    /** content:// uri of the media store row. */
    public Uri uri;
    /** File path (the media store's DATA column). */
    public String path;
    public int width;
    public int height;
    public long size;
    /** MIME type. */
    public String type;

    public Photo(String name, Uri uri, String path, int width, int height, long size, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.width = width;
        this.height = height;
        this.size = size;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeString(type);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readString(), (Uri) in.readParcelable(Uri.class.getClassLoader()), in.readString(),
                    in.readInt(), in.readInt(), in.readLong(), in.readString());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
