/*
 * Binds a list of article rows to a list item layout showing author, time, counts and HTML
 * content; each row is a map keyed by ArticleHolder column names. getView reuses views through an
 * ArticleHolder kept in the view tag and sets per-row click handlers. Avatar, content and comment
 * taps start ActivityWeb, and share taps pass the article's show URL to the WeChat activity or the
 * QQ share helper. Thumbs-up and favorite taps POST to the server with AsyncHttpClient, and on a
 * success status the returned count is written back into the same row map and notifyDataSetChanged
 * redraws the list. The adapter holds the caller's own list object, so those writes also reach the
 * caller.
 */
package com.android.zouni.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.Config;
import com.android.zouni.common.ErrCode;
import com.android.zouni.common.ImageUtils;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.holder.ArticleHolder;
import com.android.zouni.json.FavoriteAdd;
import com.android.zouni.json.ThumbsupAdd;
import com.android.zouni.ui.ActivityWeb;
import com.android.zouni.ui.ZouniApp;
import com.android.zouni.util.QQShareMgr;
import com.android.zouni.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ArticleAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
    private FragmentActivity mActivity = null;
    /**
     * Each map holds one article, and every value is read with toString, so each column read in
     * getView must be present and non-null or binding throws a NullPointerException.
     */
    private List<Map<String, Object>> mListItems = null;
	
	public ArticleAdapter(FragmentActivity frgActivity, List<Map<String, Object>> listItems) {
		mActivity = frgActivity;
		mListItems = listItems;
        mInflater = (LayoutInflater)frgActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/**
	 * Called from the HTTP callbacks to redraw all rows after a count has been written into a row
	 * map.
	 */
	private void sendNotifyChanged() {
		notifyDataSetChanged();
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
    	// Copied to a final local so the anonymous listeners below can capture the row position;
    	// every bind replaces the listeners, so a recycled view always acts on its current row.
    	final int index = pos;
 	   ArticleHolder holder = null;
        // Child views are looked up only when a new row is inflated; recycled views bring their
        // ArticleHolder back through the tag.
        if (convertView == null) {
        	holder = new ArticleHolder();
        	convertView = mInflater.inflate(R.layout.frg_article_item, null);
            holder.mThumbsupLly = (LinearLayout)convertView.findViewById(R.id.thumbsupLly);
            holder.mCommentLly = (LinearLayout)convertView.findViewById(R.id.commentLly);
            holder.mCollectLly = (LinearLayout)convertView.findViewById(R.id.collectLly);
            holder.mShareWeixinLly = (LinearLayout)convertView.findViewById(R.id.shareWeixinLly);
            holder.mShareQQLly = (LinearLayout)convertView.findViewById(R.id.shareQQLly);
            
            holder.mHeadIv = (ImageView)convertView.findViewById(R.id.headIv);
            holder.mNickNameView =  (TextView)convertView.findViewById(R.id.nameView);
            holder.mTimeView = (TextView)convertView.findViewById(R.id.timeView);
            holder.mTitleView = (TextView)convertView.findViewById(R.id.titleView);
            holder.mContentView = (WebView)convertView.findViewById(R.id.contentView);
            holder.mContentText = (TextView)convertView.findViewById(R.id.contentText);
            holder.mThumbsupView = (TextView)convertView.findViewById(R.id.thumbsupView);
            holder.mCommentView = (TextView)convertView.findViewById(R.id.commentView);
            holder.mCollectView = (TextView)convertView.findViewById(R.id.collectView);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder)convertView.getTag();
        }
        
        // The head image is decoded from a string in the row. The avatar click listener is set
        // only when that string yields a bitmap; otherwise a recycled row drops its old ones.
        Bitmap headBp = ImageUtils.strToBitmap(mListItems.get(pos).get(ArticleHolder.COL_HEAD_IMAGE).toString());
        if(headBp != null) {
        	holder.mHeadIv.setImageBitmap(headBp);
        	holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String userName = mListItems.get(index).get(ArticleHolder.COL_USERNAME_VIEW).toString();
					
					Intent intent = new Intent(ZouniApp.getContext(), ActivityWeb.class);
					intent.putExtra(Config.KEY_TYPE, Config.TYPE_USER_PUBLIC);
					intent.putExtra(Config.KEY_USER_NAME, userName);
			   		mActivity.startActivity(intent);
				}
			});
        } else {
        	holder.mHeadIv.setImageResource(R.drawable.login_zouni);
        	holder.mHeadIv.setOnClickListener(null);
        }
        holder.mNickNameView.setText(mListItems.get(pos).get(ArticleHolder.COL_NICKNAME_VIEW).toString());
        holder.mTimeView.setText(mListItems.get(pos).get(ArticleHolder.COL_TIME_VIEW).toString());
        holder.mTitleView.setText(mListItems.get(pos).get(ArticleHolder.COL_TITLE_VIEW).toString());
        holder.mThumbsupView.setText(mListItems.get(pos).get(ArticleHolder.COL_THUMBSUP_VIEW).toString());
        holder.mCommentView.setText(mListItems.get(pos).get(ArticleHolder.COL_COMMENT_VIEW).toString());
        holder.mCollectView.setText(mListItems.get(pos).get(ArticleHolder.COL_COLLECT_VIEW).toString());
        
        // The title view is always hidden here, but the title is still read for sharing and for
        // the article page.
        holder.mTitleView.setVisibility(View.GONE);
        String html = mListItems.get(pos).get(ArticleHolder.COL_CONTENT_VIEW).toString().trim();
        
        // Settings are reapplied on every bind because the WebView may come from a recycled row;
        // JavaScript and local file access stay off while the server's HTML is shown.
        holder.mContentView.getSettings().setAppCacheEnabled(true);
        holder.mContentView.getSettings().setAllowFileAccess(false);// 不读取本地文件
        holder.mContentView.getSettings().setDefaultTextEncodingName("UTF-8");
        holder.mContentView.getSettings().setLoadWithOverviewMode(true);
        holder.mContentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应屏幕
        holder.mContentView.getSettings().setJavaScriptEnabled(false);
        // The trimmed HTML is passed in as data, with UTF-8 named in the MIME type.
        holder.mContentView.loadData(html, "text/html; charset=UTF-8",null);
        // transparent overlay over the content that opens the article on click
        holder.mContentText.setBackgroundColor(Color.argb(0, 0, 255, 0));
        holder.mContentText.setTextColor(Color.argb(0, 0, 255, 0));//透明值设为0
        holder.mContentText.setMinHeight(holder.mCollectView.getHeight());
        holder.mContentText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The transparent overlay and the comment button both open the same article page
				// through recordShow.
				recordShow(index);
			}
		});
        
        holder.mThumbsupLly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickThumbsup(index);
			}
		});
        holder.mCommentLly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recordShow(index);
			}
		});
        holder.mCollectLly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickFavoriteAdd(index);
			}
		});

        holder.mShareWeixinLly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both share buttons build the same article link from the row id through URLMgr's
				// record-show URL.
				String articleId = mListItems.get(index).get(ArticleHolder.COL_ID).toString();
	        	String articleTitle = mListItems.get(index).get(ArticleHolder.COL_TITLE_VIEW).toString();
	        	URLMgr urlMgr = new URLMgr();
				String articleUrl = urlMgr.getRecordShowUrl(articleId);

				Intent intent = new Intent(ZouniApp.getContext(), WXEntryActivity.class);
				intent.putExtra(Config.KEY_TYPE, Config.TYPE_WEIXIN_SHARE);
				intent.putExtra(Config.KEY_ARTICLE_URL, articleUrl);
				intent.putExtra(Config.KEY_ARTICLE_TITLE, articleTitle);
		   		mActivity.startActivity(intent);
			}
		});
        holder.mShareQQLly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String articleId = mListItems.get(index).get(ArticleHolder.COL_ID).toString();
	        	String articleTitle = mListItems.get(index).get(ArticleHolder.COL_TITLE_VIEW).toString();
	        	URLMgr urlMgr = new URLMgr();
				String articleUrl = urlMgr.getRecordShowUrl(articleId);
				
				QQShareMgr share = new QQShareMgr();
				share.shareQQ(mActivity, articleTitle, articleUrl);
			}
		});
        
        return convertView;
    }
	
	/**
	 * Opens ActivityWeb in record-show mode, passing the row's id and title as extras.
	 */
	private void recordShow(int pos) {
		String articleId = mListItems.get(pos).get(ArticleHolder.COL_ID).toString();
		String articleTitle = mListItems.get(pos).get(ArticleHolder.COL_TITLE_VIEW).toString();

		Intent intent = new Intent(ZouniApp.getContext(), ActivityWeb.class);
           intent.putExtra(Config.KEY_TYPE, Config.TYPE_RECORD_SHOW);
           intent.putExtra(Config.KEY_ARTICLE_ID, articleId);
           intent.putExtra(Config.KEY_ARTICLE_TITLE, articleTitle);
           mActivity.startActivity(intent);
	}
	
	/**
	 * Needs a non-empty login token: with no token it only shows the need-login toast and sends
	 * nothing, and with one it POSTs articleid and usertoken to the favorite URL.
	 */
	private void onClickFavoriteAdd(int pos) {
		String token = ZouniApp.getToken();
		if(token != null && !token.isEmpty()) {
			final int index = pos;
	    	String articleId = mListItems.get(pos).get(ArticleHolder.COL_ID).toString().trim();
	    	
	    	URLMgr urlMgr = new URLMgr();
	    	String url = urlMgr.getFavoriteAddUrl();
	    	
	    	ToolUtils.printLog("[ArticleAdapter.onClickFavoriteAdd]url="+url+";articleId="+articleId);
	    	RequestParams params = new RequestParams();
			params.put("articleid", articleId);
			params.put("usertoken", token);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] rsp) {
					String rspStr = new String(rsp,0,rsp.length);
					ToolUtils.printLog(rspStr);
					FavoriteAdd favoriteRsp = FavoriteAdd.objectFromData(rspStr);
					// A null parse result means the body could not be read as a FavoriteAdd, so
					// only a generic failure toast is shown and the row is left as it was.
					if(favoriteRsp == null) {
						ToolUtils.showToast(R.string.fail);
					} else {
						if(ErrCode.SUCCESS == favoriteRsp.getStatus()) {
							// On success the server's favorite count replaces the row's collect
							// text; for example, a returned 12 is stored as "12" and appears after
							// the redraw.
							int collectCount = favoriteRsp.getData().getFavoriteCount();
							
							Map<String, Object> map = mListItems.get(index);
							map.put(ArticleHolder.COL_COLLECT_VIEW, String.valueOf(collectCount));
							sendNotifyChanged();
						}
						
						// The server message is shown whether or not the status was success, so a
						// rejected add still reports its reason when msg is present.
						String msg = favoriteRsp.getMsg();
						if(msg != null)
							ToolUtils.showToast(msg);
					}
			    }

				@Override
			    public void onFailure(int statusCode, Header[] headers,
			    		byte[] responseBody, Throwable error) {
					// Network or HTTP-error failures leave the stored count unchanged.
					ToolUtils.showToast(R.string.fail);
				}
	       });
		} else {
			ToolUtils.showToast(R.string.need_login);
		}
   	}
	
	/**
	 * Sends only the article id, with no user token, so it runs whether or not the user is logged
	 * in.
	 */
	private void onClickThumbsup(int pos) {
    	final int index = pos;
    	String articleId = mListItems.get(pos).get(ArticleHolder.COL_ID).toString().trim();
    	
    	URLMgr urlMgr = new URLMgr();
    	String url = urlMgr.getThumbsupUrl();
    	
    	ToolUtils.printLog("[ArticleAdapter.onClickThumbsup]url="+url+";articleId="+articleId);
    	RequestParams params = new RequestParams();
		params.put("articleid", articleId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] rsp) {
				String rspStr = new String(rsp,0,rsp.length);
				ThumbsupAdd thumbsupRsp = ThumbsupAdd.objectFromData(rspStr);
				if(thumbsupRsp == null) {
					ToolUtils.printLog("[ArticleAdapter.onClickThumbsup]thumbsupRsp is null or error");
					ToolUtils.showToast(R.string.fail);
				} else {
					if(ErrCode.SUCCESS == thumbsupRsp.getStatus()) {
						// For example, a returned count of 5 is stored as the string "5" under the
						// thumbs-up column and shown after the redraw.
						int digupCount = thumbsupRsp.getData().getDigupCount();

						Map<String, Object> map = mListItems.get(index);
						map.put(ArticleHolder.COL_THUMBSUP_VIEW, String.valueOf(digupCount));
						sendNotifyChanged();
					}
					
					// As with favorites, any server message is shown whatever the status.
					String msg = thumbsupRsp.getMsg();
					if(msg != null)
						ToolUtils.showToast(msg);
				}
		    }

			@Override
		    public void onFailure(int statusCode, Header[] headers,
		    		byte[] responseBody, Throwable error) {
				ToolUtils.showToast(R.string.fail);
			}
       });
   	}
}
