/*
 * A LinearLayout that shows one chosen string in an inflated TextView. A click on the layout or on
 * the text opens or closes a PopupWindow that lists mDataList through the inner adapter. Tapping a
 * row copies that string into mSelectValue and the text, then dismisses the popup. The view and
 * the adapter share mDataList, and setItemsData changes it in place so an open popup's adapter can
 * be refreshed. Each opening builds a new popup and adapter, and closing drops the popup reference
 * so the next click opens again.
 */
package com.android.zouni.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.ToolUtils;

import java.util.ArrayList;

/**
 * A drop-down list: shows the chosen value and opens a popup list of the items on a click.
 */
public class XCDropDownListView extends LinearLayout {
    /**
     * The inflated child with id text; it shows the choice and also receives the toggle listener.
     */
    private TextView mTextView;
    /**
     * Set by showPopWindow and cleared by closePopWindow; the click listener uses it, with
     * isShowing, to choose between opening and closing.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Adapter of the most recently opened popup; it is null until the first opening, so
     * setItemsData has nothing to notify before then.
     */
    private DropDownListAdapter mAdapter = null;
    /**
     * The same list instance is kept for the view's life, so any adapter reading it sees the
     * current items.
     */
    private ArrayList<String> mDataList = new ArrayList<String>();
    private String mSelectValue = null;

    public XCDropDownListView(Context context) {
        super(context);
        initView(context);
    }

    public XCDropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XCDropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById on the next line can reach the TextView.
        LayoutInflater.from(context).inflate(R.layout.dropdownlist_view, this, true);
        mTextView = (TextView) findViewById(R.id.text);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowing also covers a popup that an outside touch dismissed while the
                // reference was kept; in that case the click opens a new popup instead of closing.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    closePopWindow();
                } else {
                    showPopWindow();
                }
            }
        };
        setOnClickListener(listener);
        // Registered on the text as well, so a tap on the text toggles the popup just as a tap
        // elsewhere on the layout does.
        mTextView.setOnClickListener(listener);
    }

    private void showPopWindow() {
        ToolUtils.printLog("[XCDropDownListView.showPopWindow]items=" + mDataList.size());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dropdownlist_popupwindow, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        mAdapter = new DropDownListAdapter();
        listView.setAdapter(mAdapter);

        // The popup takes this view's current width, so it matches the view only once the view has
        // been laid out.
        mPopupWindow = new PopupWindow(contentView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets a touch outside the popup close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // A focusable popup takes key events, so the back key dismisses it instead of reaching the
        // activity.
        mPopupWindow.setFocusable(true);
        // Anchored directly below this view.
        mPopupWindow.showAsDropDown(this);
    }

    private void closePopWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            // Dropping the reference makes the next click call showPopWindow.
            mPopupWindow = null;
        }
    }

    /**
     * position indexes mDataList directly; it comes from the row the adapter bound.
     */
    private void selectItem(int position) {
        mSelectValue = mDataList.get(position);
        ToolUtils.printLog("[XCDropDownListView.selectItem]value=" + mSelectValue);
        mTextView.setText(mSelectValue);
        // The text is updated before closing, so one tap both sets the value and hides the list.
        closePopWindow();
    }

    /**
     * Replaces the items. A chosen value that is no longer among them is cleared.
     */
    public void setItemsData(ArrayList<String> list) {
        mDataList.clear();
        mDataList.addAll(list);
        // contains compares with equals. Example: with "b" chosen, new items ["a","c"] clear the
        // choice and the text, while new items ["b"] keep both.
        if (mSelectValue != null && !mDataList.contains(mSelectValue)) {
            mSelectValue = null;
            mTextView.setText("");
        }
        // If the popup has never opened there is nothing to refresh; the next opening builds an
        // adapter over the current list anyway.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The chosen value, or null while none is chosen.
     */
    public String getSelectValue() {
        return mSelectValue;
    }

    private class DropDownListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id names a slot, not a string, across
            // setItemsData calls.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only its text and listener are rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_list_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv);
            textView.setText(mDataList.get(position));

            // A new listener is set on every bind, so a recycled row selects the position it shows
            // now, not the one it was first made for.
            convertView.findViewById(R.id.layout_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            return convertView;
        }
    }
}
