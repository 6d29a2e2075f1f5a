/*
 * Measures a HandyGridView against an AT_MOST height of Integer.MAX_VALUE >> 2, so it reports the
 * height of all its items, with the shift keeping the size within MeasureSpec size bits.
 */
package com.privirix.androidsjb.views;

import android.content.Context;
import android.util.AttributeSet;

import com.huxq17.handygridview.HandyGridView;

public class MyHandyGridView extends HandyGridView {

    public MyHandyGridView(Context context) {
        super(context);
    }

    public MyHandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));

    }

}
