/*
 * Checks DensityUtil's conversions between dp, sp and pixels. Robolectric sets the screen density
 * and font scale, and the results show that the scale used is snapped up to a step rather than
 * taken as is.
 */
package com.privirix.androidsjb.utils;

import com.privirix.androidsjb.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class DensityUtilTest extends AppTest {

    @Test
    public void scaleSnapsUpToTheNextStepAndStaysAboveThree() {
        String[] densities = {"ldpi", "mdpi", "200dpi", "hdpi", "280dpi", "xhdpi", "420dpi", "xxhdpi", "xxxhdpi"};
        // Expected pixels for 10 units at each density. ldpi (0.75) rises to 1, 200dpi (1.25) to
        // 1.5, 280dpi (1.75) to 2, 420dpi (2.625) to 3, and xxxhdpi stays 4. The reverse
        // conversions give 10 back.
        int[] px = {10, 10, 15, 15, 20, 20, 30, 30, 40};
        for (int i = 0; i < densities.length; i++) {
            RuntimeEnvironment.setQualifiers("+" + densities[i]);
            assertEquals(densities[i], px[i], DensityUtil.dip2px(app, 10));
            assertEquals(densities[i], px[i], DensityUtil.sp2px(app, 10));
            assertEquals(densities[i], 10, DensityUtil.px2dip(app, px[i]));
            assertEquals(densities[i], 10, DensityUtil.px2sp(app, px[i]));
        }
    }

    @Test
    public void resultsRoundToTheNearestWholeNumber() {
        RuntimeEnvironment.setQualifiers("+420dpi");
        // At 420dpi the scale used is 3. So 1.5dp is 4.5 and rounds to 5, and 1.3dp is 3.9 and
        // rounds to 4. In the other direction 31px is 10.33, giving 10, 32px is 10.67, giving 11,
        // and 1px is 0.33, giving 0.
        assertEquals(5, DensityUtil.dip2px(app, 1.5f));
        assertEquals(4, DensityUtil.dip2px(app, 1.3f));
        assertEquals(10, DensityUtil.px2dip(app, 31));
        assertEquals(11, DensityUtil.px2sp(app, 32));
        assertEquals(0, DensityUtil.px2dip(app, 1));
    }

    @Test
    public void largerFontScaleRaisesTheScaleForDpAndSpAlike() {
        RuntimeEnvironment.setQualifiers("+xhdpi");
        // At xhdpi with font scale 1.3, 2 x 1.3 = 2.6 snaps up to 3, so 10 becomes 30. dip2px
        // gives the same result as sp2px, so the font scale affects dp too.
        RuntimeEnvironment.setFontScale(1.3f);
        assertEquals(30, DensityUtil.sp2px(app, 10));
        assertEquals(30, DensityUtil.dip2px(app, 10));
    }
}
