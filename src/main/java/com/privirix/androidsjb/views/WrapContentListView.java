/*
 * A ListView whose measured height covers all of its items instead of a bounded viewport; the
 * three constructors only pass through to ListView.
 */
package com.privirix.androidsjb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapContentListView extends ListView {

    public WrapContentListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    public WrapContentListView(Context context, AttributeSet attrs)
    {

        super(context, attrs);

    }

    public WrapContentListView(Context context) {
        super(context);
    }

    /**
     * The requested height is replaced by AT_MOST with Integer.MAX_VALUE >> 2, the largest size
     * that fits beside the MeasureSpec mode bits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }
}
