/*
 * Blocks all touch dragging while keeping programmatic page changes.
 */
package com.privirix.androidsjb.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main tabs' pager: pages change only through the tab bar (setCurrentItem), never by a swipe,
 * so the login check on tab picks holds and the merchants area's own pager gets the swipes.
 */
public class ZnViewPager extends ViewPager {

    public ZnViewPager(Context context) {
        super(context);
    }

    public ZnViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never claiming the gesture lets every touch go down to the page's own views.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Declining every touch means the pager never starts a drag, while setCurrentItem still
        // changes pages.
        return false;
    }
}
