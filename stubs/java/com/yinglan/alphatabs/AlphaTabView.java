// Stand-in for the AlphaTabs library (not served by Maven Central): one tab of the bar, its text (android:text) in the normal or selected colour, with a red dot that showPoint() shows.
package com.yinglan.alphatabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The text comes from android:text. The red dot is the child tagged "point" (GONE until
 * showPoint()).
 */
public class AlphaTabView extends FrameLayout {

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFFE85B53;

    private final TextView textView;
    private final View pointView;

    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:text is read; the real AlphaTabView takes its text, its normal and selected
        // icons and its text colours from app: attributes (tabText, tabIconNormal,
        // tabIconSelected), and it draws the icons.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();

        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        pointView = new View(context);
        pointView.setTag("point");
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        pointView.setBackground(dot);
        pointView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = dp(40);
        lp.topMargin = dp(8);
        addView(pointView, lp);

        setClickable(true);
        setChecked(false);
    }

    /** Shows the red dot. */
    public void showPoint() {
        pointView.setVisibility(VISIBLE);
    }

    /** Hides the red dot. */
    public void removeShow() {
        pointView.setVisibility(GONE);
    }

    void setChecked(boolean checked) {
        setSelected(checked);
        // The colour switches at once here, while the real tab fades between its normal and
        // selected looks as the pager scrolls.
        textView.setTextColor(checked ? COLOR_SELECTED : COLOR_NORMAL);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
