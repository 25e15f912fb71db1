/*
 * Base class for the mine-tab fragments; it holds the MainActivity that is passed to init.
 */
package com.android.zouni.ui;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class FrgMineBase extends Fragment {

    private MainActivity mParentActivity = null;

    public void init(MainActivity mainActivity) {
        mParentActivity = mainActivity;
    }
}
