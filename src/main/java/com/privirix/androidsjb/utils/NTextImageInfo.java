/*
 * Extends the library's image entry with a caption field, so the caption travels with its image in
 * the same list.
 */
package com.privirix.androidsjb.utils;

import com.assionhonty.lib.assninegridview.ImageInfo;

/**
 * A nine-grid image (big and thumbnail URLs) with its caption text (img_str).
 */
public class NTextImageInfo extends ImageInfo {

    private String imgStr;

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }
}
