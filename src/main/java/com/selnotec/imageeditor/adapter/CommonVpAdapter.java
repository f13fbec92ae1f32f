/*
 * Serves a caller-supplied list of fragments to a view pager, one page per entry in list order,
 * and returns the list's own instances. A null list yields zero pages.
 */
package com.selnotec.imageeditor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CommonVpAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public CommonVpAdapter(FragmentManager fm, List<Fragment> fragments){
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
