/*
 * Checks ADBean, whose settings live in the "ADBean" shared preferences. The tests cover when
 * getHaveAD reports an ad and how isAppFirstLoad answers true only once. fullAd sets the image and
 * the url through getInstance but leaves the flag and the duration as they were. Changes made
 * through a later fullAd() show through the earlier ad reference.
 */
package com.privirix.androidsjb.obean;

import com.privirix.androidsjb.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ADBeanTest extends AppTest {

    private ADBean fullAd() {
        ADBean ad = ADBean.getInstance(app);
        ad.setADImage("http://img.backend.example/p/ad_launch.png");
        ad.setADUrl("http://www.shopapp.example/huodong/xiaji");
        return ad;
    }

    @Test
    public void anAdNeedsTheFlagAnImageAUrlAndANonZeroDuration() {
        ADBean ad = fullAd();
        assertFalse("no flag", ad.getHaveAD());
        ad.setHaveAd(true);
        // An unset or null duration still counts as an ad; only "0" turns it off.
        assertTrue("duration unset", ad.getHaveAD());
        ad.setADDuring("3");
        assertTrue(ad.getHaveAD());
        ad.setADDuring("0");
        assertFalse("duration 0", ad.getHaveAD());
        ad.setADDuring(null);
        assertTrue("duration missing", ad.getHaveAD());

        // An empty image, a null url or a cleared flag each turns the ad off on its own.
        ad.setADImage("");
        assertFalse("no image", ad.getHaveAD());
        fullAd().setADUrl(null);
        assertFalse("no url", ad.getHaveAD());
        fullAd().setHaveAd(false);
        assertFalse("flag cleared", ad.getHaveAD());
    }

    @Test
    public void onlyTheFirstLoadCountsUntilTheDataIsCleared() {
        assertTrue(ADBean.getInstance(app).isAppFirstLoad());
        assertFalse(ADBean.getInstance(app).isAppFirstLoad());
        fullAd().setHaveAd(true);
        // Setting up an ad does not bring the first-load answer back.
        assertFalse(ADBean.getInstance(app).isAppFirstLoad());

        // Clearing that preferences file resets both isAppFirstLoad and the ad flag, which shows
        // both are kept there.
        app.getSharedPreferences("ADBean", 0).edit().clear().commit();
        assertTrue(ADBean.getInstance(app).isAppFirstLoad());
        assertFalse(ADBean.getInstance(app).getHaveAD());
    }
}
