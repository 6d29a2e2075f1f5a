// Stand-in for the SpecialString library (not served by Maven Central): builds a SpannableStringBuilder with coloured and clickable parts.
package com.zyinux.specialstring.relase;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.zyinux.specialstring.relase.style.ClickableStyle;

public class SpecialStringBuilder {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /** Appends text with the style as it is now (later changes to the style do not reach it). */
    public SpecialStringBuilder append(CharSequence text, SpecialStyle style) {
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        if (style == null || start == end) {
            return this;
        }
        if (style.color != null) {
            builder.setSpan(new ForegroundColorSpan(style.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.backgroundColor != null) {
            builder.setSpan(new BackgroundColorSpan(style.backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.onClick != null) {
            builder.setSpan(new ClickableStyle(style.onClick, style.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence getCharSequence() {
        return builder;
    }
}
