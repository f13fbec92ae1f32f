/*
 * Serves a fixed list of fragments as pager pages, page i being the i-th fragment, and passes the
 * behavior flag straight to FragmentPagerAdapter.
 */
package com.selnotec.imageeditor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class QrCodeAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public QrCodeAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        if (this.fragments == null) {
            return 0;
        }
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A null list gives a count of 0, so the pager asks for no pages; this null return only
        // covers direct calls.
        if (this.fragments == null) {
            return null;
        }
        return this.fragments.get(position);
    }
}
