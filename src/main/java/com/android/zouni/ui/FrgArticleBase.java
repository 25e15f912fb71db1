/*
 * Builds the article tabs from categories fetched over the network. onCreateView inflates the
 * layout and starts the category request. On a success status, onCreateInitViewCategory adds one
 * title TextView and one FrgArticleItem per category in matching order, so the tab index, the list
 * index and the item's local id are the same position. Selecting a page, by swiping or by tapping
 * its title, goes through pageSelected, which restyles the old and new titles and asks the
 * matching item to refresh. setType must be called before the categories arrive, because each item
 * receives mTabType when it is built.
 */
package com.android.zouni.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.adapter.FrgPagerAdapter;
import com.android.zouni.common.Config;
import com.android.zouni.common.ErrCode;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.json.Category;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/*
 * 文章界面
 */
public class FrgArticleBase extends Fragment {
	private LinearLayout mMainTitleLly = null;
    private ImageView mSearchIv = null;
    private Context mContext = null;
	private ViewPager mPager = null;
	/**
	 * Values meant for setType; mTabType starts at 0, the same as TYPE_ZOUNI.
	 */
	public static int TYPE_ZOUNI = 0;
	public static int TYPE_HOT = 1;
	private List<Category.DataBean> mCategoryList = new ArrayList<Category.DataBean>();
	private ArrayList<Fragment> mFrgList = new ArrayList<Fragment>();
	private ArrayList<TextView> mTabPosList = new ArrayList<TextView>();
	/**
	 * Index of the title currently styled as selected; onPageSelected passes it to pageSelected as
	 * pageFrom and then updates it.
	 */
	private int mLastIndex = 0;				//记录上一次的序号
	private int TAB_INDEX_ZERO = 0;
	/**
	 * Title text sizes in dip, one for the selected tab and one for the others.
	 */
	private int TITLE_SIZE_SELECT = 20;
	private int TITLE_SIZE_DEFAULT = 18;
	
	private int mTabType=0;
	
	/*
	 * 设置标签页类型
	 */
	public void setType(int type)
	{
		mTabType=type;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = inflater.getContext();
		View view = inflater.inflate(R.layout.frg_article, null);

		mMainTitleLly = (LinearLayout) view.findViewById(R.id.mainTitleLly);
        mSearchIv = (ImageView) view.findViewById(R.id.searchIv);
		mPager = (ViewPager) view.findViewById(R.id.vPager);
		
        //查询
        mSearchIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ZouniApp.getContext(), ActivityWeb.class);
				intent.putExtra(Config.KEY_TYPE, Config.TYPE_SEARCH);
				startActivity(intent);						
			}
		});
        
        // The request is asynchronous, so the pager has no adapter until the response has been
        // handled.
        initZouniTypeByNet();
		
		return view;
	}
	
	/*
	 * 通过网络获得标签类型
	 */
    private void initZouniTypeByNet()
    {
		URLMgr urlMgr = new URLMgr();
		String url = urlMgr.getCategoryUrl();
		ToolUtils.printLog("[FrgArticleBase.initZouniTypeByNet]url="+url);
		
		AsyncHttpClient client = new AsyncHttpClient(); 		//构建请求客户端
		client.get(url, null, new AsyncHttpResponseHandler()
		{
			// The body is decoded with the platform default charset. A Category is accepted only
			// if it is non-null, has status ErrCode.SUCCESS and has non-null data; otherwise a log
			// line is written and no tabs are built. Any exception from parsing or from building
			// the views is caught and logged.
			public void onSuccess(int statusCode, Header[] headers, byte[] rspBody) {  
				String body = new String(rspBody);
				ToolUtils.printLog("[FrgArticleBase.getType]statusCode="+statusCode);
			    try
			    {
			        Category category = Category.objectFromData(body);
			        
			        if (category != null && ErrCode.SUCCESS == category.getStatus())
			        {
			        	if (category.getData() != null)
			        	{
			        		//清空
			        		mCategoryList.clear();
			        		// The field is replaced by the response's own list rather than filled;
			        		// the clear acts on the previous list first.
			        		mCategoryList = category.getData();
			        		
			        		//初始化显示
			        		onCreateInitViewCategory();
			        	}
			        	else
			        	{
			        		ToolUtils.printLog("[FrgArticleBase.getZouniType]category is null or error");
			        	}
			        }
			        else
			        {
			        	ToolUtils.printLog("[FrgArticleBase.getZouniType]category is null or error");
			        }
				}
			    catch(Exception e)
			    {
			    	ToolUtils.printLog("[FrgArticleBase.getType]body is exception");
			    	e.printStackTrace();
			    } 
	        }  

			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				ToolUtils.showToast("查询类型失败，请检查网络");
				ToolUtils.printLog("[FrgArticleBase.getType]body status=" + statusCode);
		        error.printStackTrace();
			}  
		});
    }
	
	
	/*
	 * 根据返回的Category初始化显示的布局
	 */
	private void onCreateInitViewCategory()
	{
		// Both lists are rebuilt in step with mCategoryList, so the same index addresses a
		// category's title and its page.
		mFrgList.clear();
		mTabPosList.clear();

		//动态生成标题栏布局
		TextView textview = null;
		int pos = TAB_INDEX_ZERO;
		FrgArticleItem frgItem = null;
		for (Category.DataBean curr : mCategoryList)
		{
			textview = getTitleTextView(mContext, curr.getName()); 
			// 设置分页监听
			textview.setOnClickListener(new MyOnClickListener(pos));
			 //首标签label不需要leftpadding
			if (TAB_INDEX_ZERO != pos)
			{
				// Every title after the first gets 60 px of left padding as spacing between tabs.
				textview.setPadding(60, 0, 0, 0);
			}
			
			mTabPosList.add(textview);
			mMainTitleLly.addView(textview);
			
			//布局和内容
			frgItem = new FrgArticleItem();
			// pos becomes the item's local id, which pageSelected later matches against the page
			// index; mTabType is passed in at this point.
			frgItem.init(pos, curr.getId(),curr.getName(),mTabType);
			mFrgList.add(frgItem);
			
			pos++;
		}
		
		mPager.setAdapter(new FrgPagerAdapter(getChildFragmentManager(), mFrgList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The first page is styled and refreshed explicitly by calling pageSelected(0, 0). With
		// both indexes equal, the selected style is applied second and wins.
		mPager.setCurrentItem(TAB_INDEX_ZERO);
		pageSelected(TAB_INDEX_ZERO, TAB_INDEX_ZERO);
	}
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Restyles from the last selected index to pos, then records pos. For example, swiping
		 * from tab 0 to tab 2 calls pageSelected(0, 2) and leaves mLastIndex at 2.
		 */
		public void onPageSelected(int pos) {
			pageSelected(mLastIndex, pos);
			mLastIndex = pos;
		}
	}

    /**
     * 定位到点击的选项
     */
    public class MyOnClickListener implements View.OnClickListener {
 
		/**
		 * Page index captured when the title was built, so each title jumps to its own page.
		 */
		private int index = 0;
		
		public MyOnClickListener(int position) {
			index = position;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	
	/*
	 * 改变页签
	 */
	private void pageSelected(int pageFrom, int pageTo) {
		ToolUtils.printLog("[pageSelected]fromIndex="+pageFrom+";toIndex="+pageTo+"------------");
		ColorStateList colorDisable = ZouniApp.getContext().getResources().getColorStateList(R.color.disable);
		ColorStateList colorEnable = ZouniApp.getContext().getResources().getColorStateList(R.color.enable);
		mTabPosList.get(pageFrom).setTextColor(colorDisable);
		mTabPosList.get(pageFrom).setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_SIZE_DEFAULT);
		mTabPosList.get(pageTo).setTextColor(colorEnable);
		mTabPosList.get(pageTo).setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_SIZE_SELECT);
		
		//刷新指定页面
		ToolUtils.printLog("pageSelected=" + pageFrom);
		for (Fragment curr : mFrgList)
		{
			// The cast holds because onCreateInitViewCategory fills mFrgList only with
			// FrgArticleItem.
			FrgArticleItem frg = ((FrgArticleItem)curr);
			if (pageTo == frg.getLocalId())
			{
				frg.initUpdate();
				break;
			}
		}
	}
	
    /**
     * Builds a single-line title that wraps its text, using the title_first color and the default
     * size; pageSelected later overrides both color and size.
     */
    private TextView getTitleTextView(Context context, String name) {
    	TextView tv = new TextView(context);
    	tv.setSingleLine();
    	tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    	tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(name);
        tv.setTextColor(context.getResources().getColorStateList(R.color.title_first));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_SIZE_DEFAULT);
        return tv;
    }

}
