// Stand-in for the HandyGridView library (not served by Maven Central): a plain GridView (no drag to reorder).
package com.huxq17.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HandyGridView extends GridView {

    public HandyGridView(Context context) {
        super(context);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
