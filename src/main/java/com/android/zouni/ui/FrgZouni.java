/*
 * Shows FrgArticleBase's shared article view for TYPE_ZOUNI, setting that type before the base
 * class builds the view.
 */
package com.android.zouni.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FrgZouni extends FrgArticleBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setType(TYPE_ZOUNI);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
