/*
 * Fills a list with thirty generated message rows, each made of a head image and a name, built
 * once in the constructor. Rows are maps keyed by the column names in PaperMsgHolder. getView
 * reads them by position into a holder cached in the view's tag, and every row's click shows the
 * same toast.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperMsgAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
    private List<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
	
	public PaperMsgAdapter(FragmentActivity frgActivity) {
		mInflater = (LayoutInflater)frgActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		PaperMsgHolder itemHolder = new PaperMsgHolder();
	    // Every row gets the same drawable and a name made from a fixed prefix plus the index; for
	    // example, i = 3 gives the prefix followed by "3", so names run from 0 to 29.
	    for (int i = 0; i < 30; i++) {  
	        Map<String, Object> map = new HashMap<String, Object>();  
	        map.put(itemHolder.COL_HEAD, R.drawable.paper_os_msg);  
	        map.put(itemHolder.COL_NAME, "张"+i);
	        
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
    	  PaperMsgHolder itemHolder = null;
         if (convertView == null) {
           itemHolder = new PaperMsgHolder();
           convertView = mInflater.inflate(R.layout.paper_msg_list_item, null);
           itemHolder.mLineLly = (LinearLayout)convertView.findViewById(R.id.lineLly);
           itemHolder.mHeadIv = (ImageView)convertView.findViewById(R.id.headIv);
           itemHolder.mNameView =  (TextView)convertView.findViewById(R.id.nameView);

           convertView.setTag(itemHolder);
         } else {
           itemHolder = (PaperMsgHolder)convertView.getTag();
         }
         // The head value is stored as an Integer resource id, so the cast unboxes it for
         // setImageResource.
         itemHolder.mHeadIv.setImageResource((Integer)mListItems.get(pos).get(itemHolder.COL_HEAD)); 
         itemHolder.mNameView.setText(mListItems.get(pos).get(itemHolder.COL_NAME).toString()); 
         
         itemHolder.mLineLly.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 			    ToolUtils.showToast("待实现");
 			}
 		});
         
         return convertView;
    }
    
    /**
     * Caches the row's views and carries the two map keys used by both the constructor and
     * getView.
     */
    public class PaperMsgHolder {
    	public LinearLayout mLineLly;
        public ImageView mHeadIv;
        public TextView mNameView;
        
        public String COL_HEAD = "h";
        public String COL_NAME = "n";
        
        public PaperMsgHolder(){
        }
    }
}
