// Stand-in for the SpecialString library (not served by Maven Central): the style (colours, click) for the next appended text.
package com.zyinux.specialstring.relase;

import com.zyinux.specialstring.relase.style.ClickableStyle;

public class SpecialStyle {

    Integer color;
    Integer backgroundColor;
    ClickableStyle.OnClick onClick;

    /** Text colour; enable false removes it. */
    public SpecialStyle setColor(int color, boolean enable) {
        this.color = enable ? color : null;
        return this;
    }

    /** Background colour; enable false removes it. */
    public SpecialStyle setBackgroundColor(int color, boolean enable) {
        this.backgroundColor = enable ? color : null;
        return this;
    }

    /** Makes the text clickable; null removes the click. */
    public SpecialStyle setClickable(ClickableStyle.OnClick onClick) {
        this.onClick = onClick;
        return this;
    }
}
