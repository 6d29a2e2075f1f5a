// Stand-in for the SpecialString library (not served by Maven Central): a clickable span with its listener and text colour.
package com.zyinux.specialstring.relase.style;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableStyle extends ClickableSpan {

    public interface OnClick {
        void onClick(View widget);
    }

    private final OnClick onClick;
    private final Integer color;

    /** color null keeps the TextView's link colour. */
    public ClickableStyle(OnClick onClick, Integer color) {
        this.onClick = onClick;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        if (onClick != null) {
            onClick.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (color != null) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }
}
