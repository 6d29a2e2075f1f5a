// Stand-in for the AlphaTabs library (not served by Maven Central): a LinearLayout of AlphaTabView children bound to a ViewPager.
package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on a tab sets the pager's item; a page change selects the tab. The listener hears of each
 * change of the selected tab (once; selecting the tab already selected does nothing), so it may
 * itself call setTabCurrenItem.
 */
public class AlphaTabsIndicator extends LinearLayout {

    private final List<AlphaTabView> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private OnTabChangedListner listener;
    private int current = -1;

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectTabs();
    }

    private void collectTabs() {
        if (!tabs.isEmpty()) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AlphaTabView) {
                final int index = tabs.size();
                tabs.add((AlphaTabView) child);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTabCurrenItem(index);
                    }
                });
            }
        }
        if (current < 0 && !tabs.isEmpty()) {
            current = 0;
            showSelected();
        }
    }

    /**
     * Tab and page counts are not compared here, while the real indicator throws when the pager's
     * adapter count differs from the number of tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        collectTabs();
        this.viewPager = viewPager;
        if (viewPager == null) return;
        // Only page selection is followed here; the real indicator also uses scroll offsets to
        // fade the two neighbouring tabs.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        current = viewPager.getCurrentItem();
        showSelected();
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.listener = listener;
    }

    public void setTabCurrenItem(int tabIndex) {
        collectTabs();
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (tabIndex >= 0 && tabIndex < viewPager.getAdapter().getCount()) {
                viewPager.setCurrentItem(tabIndex, false);
            }
            // The page change has selected the tab, unless the pager was already there; the
            // listener may have moved it on meanwhile, so follow where the pager ends.
            select(viewPager.getCurrentItem());
        } else {
            select(tabIndex);
        }
    }

    private void select(int index) {
        if (index == current || index < 0 || index >= tabs.size()) return;
        current = index;
        showSelected();
        if (listener != null) listener.onTabSelected(index);
    }

    private void showSelected() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setChecked(i == current);
        }
    }
}
