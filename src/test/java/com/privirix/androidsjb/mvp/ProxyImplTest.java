/*
 * Checks BaseActivity's presenter injection. Every field marked @InjectPresenter, in the activity
 * class and in its superclass, gets its own CommonPresenter attached to the activity before
 * initData runs. Unmarked fields stay null, and destroying the activity detaches the presenters.
 * Screen and Child are minimal activities whose initData writes into seenInInitData whether each
 * presenter was already present and bound to this activity.
 */
package com.privirix.androidsjb.mvp;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProxyImplTest {

    public static class Screen extends BaseActivity implements CommonContract.ICommonView {
        @InjectPresenter
        CommonPresenter first;
        String seenInInitData = "";

        protected void initLayout(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            setContentView(new FrameLayout(this));
        }

        protected void initViews() {
        }

        protected void initData() {
            // Appends "true " or "false " with a trailing space, so Child's part follows after a
            // separator.
            seenInInitData += (first != null && first.getView() == this) + " ";
        }

        public void requestStart(int tag) {
        }

        public void requestSuc(JSONObject jsonObject, int tag) {
        }

        public void requestFail(int tag) {
        }
    }

    public static class Child extends Screen {
        @InjectPresenter
        CommonPresenter second;
        CommonPresenter notInjected;

        protected void initData() {
            super.initData();
            // Runs after the superclass part, so a fully injected Child reads "true true".
            seenInInitData += second != null && second.getView() == this;
        }
    }

    @Test
    public void everyAnnotatedFieldGetsItsOwnAttachedPresenterBeforeInitDataAndUnbindDetaches() {
        // setup() takes the activity through create, start and resume, so initData has run once
        // get() returns it.
        ActivityController<Child> c = Robolectric.buildActivity(Child.class).setup();
        Child a = c.get();
        assertEquals("true true", a.seenInInitData);
        assertNotSame(a.first, a.second);
        assertNull(a.notInjected);
        // After destroy, neither presenter's getView is the activity any more.
        c.pause().stop().destroy();
        assertNotSame(a, a.first.getView());
        assertNotSame(a, a.second.getView());
    }
}
