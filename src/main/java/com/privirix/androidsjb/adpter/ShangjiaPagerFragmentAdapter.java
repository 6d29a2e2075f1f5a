/*
 * Serves pages from a list the caller fills beforehand. The adapter never creates a fragment, so
 * the pager's page count and order are exactly the list's, and position i is element i of the
 * list.
 */
package com.privirix.androidsjb.adpter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privirix.androidsjb.fragment.ShangjiaPagerFragment;

import java.util.List;

/**
 * One ShangjiaPagerFragment per merchant category, in the order given (titles come from the
 * indicator's own adapter).
 */
public class ShangjiaPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private List<ShangjiaPagerFragment> list;

    public ShangjiaPagerFragmentAdapter(FragmentManager fm, List<ShangjiaPagerFragment> list) {
        // Only the page on screen is resumed; the other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
