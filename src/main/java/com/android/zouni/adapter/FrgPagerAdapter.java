package com.android.zouni.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the list, in its order.
 */
public class FrgPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFrgList;

    public FrgPagerAdapter(FragmentManager fm, ArrayList<Fragment> frgList) {
        super(fm);
        mFrgList = frgList;
    }

    @Override
    public Fragment getItem(int pos) {
        return mFrgList.get(pos);
    }

    @Override
    public int getCount() {
        return mFrgList.size();
    }
}
