/*
 * Article list for the hot tab: sets TYPE_HOT before handing view creation to FrgArticleBase.
 */
package com.android.zouni.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 */
public class FrgHot extends FrgArticleBase {


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setType(FrgArticleBase.TYPE_HOT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
