/*
 * Shows a fixed two-row menu in which each row has an icon, a title string and a right arrow,
 * built once in the constructor from three parallel resource arrays. Rows are stored as maps keyed
 * by the column names held in PaperFuncHolder. getView reads them back by position into a view
 * holder cached in the row's tag. Each row's click listener only shows a fixed toast.
 */
package com.android.zouni.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.ui.ZouniApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperFuncAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
    private List<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
	
	public PaperFuncAdapter(FragmentActivity frgActivity) {
		mInflater = (LayoutInflater)frgActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The three arrays are read at the same index and the loop runs over icons.length, so they
		// must all be the same length; a shorter titles or arrows array throws
		// ArrayIndexOutOfBoundsException.
		int[] icons = { R.drawable.paper_os_msg, R.drawable.paper_basket};
		int[] titles = { R.string.paper_os_msg, R.string.paper_basket};
		int[] arrows = { R.drawable.arrow_right, R.drawable.arrow_right};
		
		// The column keys are instance fields of the holder, so one holder is built here only to
		// read them.
		PaperFuncHolder itemHolder = new PaperFuncHolder();
	    for (int i = 0; i < icons.length; i++) {  
	        Map<String, Object> map = new HashMap<String, Object>();  
	        map.put(itemHolder.COL_ICON, icons[i]);  
	        // Titles are resolved to strings once, through the application context, so rows keep
	        // the text that was in effect at construction.
	        map.put(itemHolder.COL_TITLE, ZouniApp.getContext().getString(titles[i]));
	        map.put(itemHolder.COL_ARROW, arrows[i]);
	        
	        mListItems.add(map);
	    }		
	}
	
	@Override
    public int getCount() {
        return mListItems.size();
    }
    @Override
    public Object getItem(int pos) {
        return null;
    }
    @Override
    public long getItemId(int pos) {
        return 0;
    }
    
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
    	  PaperFuncHolder itemHolder = null;
         if (convertView == null) {
           itemHolder = new PaperFuncHolder();
           convertView = mInflater.inflate(R.layout.paper_func_list_item, null);
           itemHolder.mLineLly = (LinearLayout)convertView.findViewById(R.id.lineLly);
           itemHolder.mIconIv = (ImageView)convertView.findViewById(R.id.iconIv);
           itemHolder.mTitleView =  (TextView)convertView.findViewById(R.id.titleView);
           itemHolder.mArrowIv = (ImageView)convertView.findViewById(R.id.arrowIv);
           convertView.setTag(itemHolder);
         } else {
           itemHolder = (PaperFuncHolder)convertView.getTag();
         }
         // Icons and arrows are stored as Integer resource ids, and this cast unboxes them; a
         // missing key would fail during unboxing.
         itemHolder.mIconIv.setImageResource((Integer)mListItems.get(pos).get(itemHolder.COL_ICON)); 
         itemHolder.mTitleView.setText(mListItems.get(pos).get(itemHolder.COL_TITLE).toString());
         itemHolder.mArrowIv.setImageResource((Integer)mListItems.get(pos).get(itemHolder.COL_ARROW)); 
         
         itemHolder.mLineLly.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 			    ToolUtils.showToast("待实现");
 			}
 		});
         
         return convertView;
    }
    
    /**
     * Caches the row's views and also carries the map keys; the keys are per-instance fields with
     * fixed values, so any holder yields the same ones.
     */
    public class PaperFuncHolder {
    	public LinearLayout mLineLly;
        public ImageView mIconIv;
        public TextView mTitleView;
        public ImageView mArrowIv;
        
        public String COL_ICON = "i";
        public String COL_TITLE = "t";
        public String COL_ARROW = "a";
        
        public PaperFuncHolder(){
        }
    }
}
