/*
 * Checks the first-run guide: its pager has three pages, and next only leaves from the last page.
 * Skip leaves at once from both GuideActivity and GuideActivity2. Each exit starts MainActivity
 * with "ad_flag_ssss" set to 1089 and finishes the guide, and the last page also passes an empty
 * "shi_ssss".
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends AppTest {

    @Test
    public void nextWorksOnlyOnTheLastPage() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = view(guide, R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // On pages 0 and 1, next must start nothing and must not finish the guide.
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page);
            view(guide, R.id.guide_next_button).performClick();
            idle();
            assertNull("page " + page, shadowOf(guide).getNextStartedActivity());
            assertFalse(guide.isFinishing());
        }
        pager.setCurrentItem(2);
        view(guide, R.id.guide_next_button).performClick();
        Intent next = nextStarted(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1089, next.getIntExtra("ad_flag_ssss", 0));
        // The city extra is present but empty, so main starts with no city chosen.
        assertEquals("", next.getStringExtra("shi_ssss"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skipOpensMainAtOnce() {
        GuideActivity guide = start(GuideActivity.class);
        view(guide, R.id.guide_skip_button).performClick();
        Intent next = nextStarted(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1089, next.getIntExtra("ad_flag_ssss", 0));
        assertTrue(guide.isFinishing());

        // The second guide's skip button must also go straight to main and finish.
        GuideActivity2 guide2 = start(GuideActivity2.class);
        view(guide2, R.id.guide_skip_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide2).getComponent().getClassName());
        assertTrue(guide2.isFinishing());
    }
}
