/*
 * Only a namespace for the tag delete callback; the class holds no state.
 */
package com.privirix.androidsjb.adpter;

import android.view.View;

/**
 * Holds the delete callback of a photo tag, which PhotoGrideAdapter implements.
 */
public class TagView {

    public interface OnTagDeleteListener {
        void onDelete(View view);
    }
}
