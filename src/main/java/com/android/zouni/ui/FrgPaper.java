package com.android.zouni.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.zouni.R;
import com.android.zouni.adapter.PaperFuncAdapter;
import com.android.zouni.adapter.PaperMsgAdapter;

/**
 * 纸条界面: the function rows above the message rows.
 */
public class FrgPaper extends Fragment {

    private MainActivity mParentActivity = null;

    public void init(MainActivity mainActivity) {
        mParentActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_paper, container, false);

        ListView funcList = (ListView) view.findViewById(R.id.listView);
        funcList.setAdapter(new PaperFuncAdapter(mParentActivity));

        ListView msgList = (ListView) view.findViewById(R.id.pull_refresh_list);
        msgList.setAdapter(new PaperMsgAdapter(mParentActivity));
        return view;
    }
}
