/*
 * Holds the widgets of one article row and turns parsed article beans into key-value maps for list
 * adapters. The static COL_ keys are the contract between analyze, which writes each map, and the
 * code that reads the maps back to fill these views, so both sides must use the same key names.
 */
package com.android.zouni.holder;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zouni.json.Article;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleHolder {
    public TextView mNickNameView;
    public TextView mTimeView;
    public TextView mTitleView;
    public TextView mContentText;		//文字文章显示内容
    public WebView mContentView;			//网页文章显示内容
    
    public TextView mThumbsupView;	//点赞
    public TextView mCommentView;	//评论
    public TextView mCollectView;	//收藏
    public LinearLayout mThumbsupLly;
    public LinearLayout mCommentLly;
    public LinearLayout mCollectLly;
    public LinearLayout mShareWeixinLly;
	public LinearLayout mShareQQLly;
    
    public ImageView mHeadIv;
    
	//listview中复用的数据库字段
	public static String COL_ID				= "id";					//文章记录id
    public static String COL_HEAD_IMAGE		= "head";				//头像
    public static String COL_NICKNAME_VIEW	= "nick";				//昵称
    public static String COL_USERNAME_VIEW	= "user";				//用户名
    public static String COL_TITLE_VIEW		= "title";			//标题
    public static String COL_TIME_VIEW		= "time";				//发表时间
    public static String COL_CONTENT_VIEW	= "content";		//内容
    
    public static String COL_THUMBSUP_VIEW	= "thumbsup";		//点赞数
    public static String COL_COMMENT_VIEW	= "comment";		//评论数
    public static String COL_COLLECT_VIEW	= "collect";			//收藏数
	
    /**
     * Appends one new map per article to the caller's list, in the order of articleList, without
     * clearing what the list already holds. An empty articleList leaves list unchanged. Each
     * getter's value is stored exactly as returned, so counts keep whatever type the bean gives
     * them.
     */
    public  void analyze(List<Article.DataBean.ArticleListBean> articleList, List<Map<String, Object>> list)
    {
    	//解析数据
    	Map<String, Object> map = null;
		for (Article.DataBean.ArticleListBean curr : articleList) {
			// A fresh map on each pass is required, because reusing one instance would make every
			// list entry point to the last article.
			map = new HashMap<String, Object>();
			map.put(COL_ID, curr.getId());
			map.put(COL_HEAD_IMAGE, curr.getAvatar());		
			map.put(COL_NICKNAME_VIEW, curr.getNick_name());			
			map.put(COL_USERNAME_VIEW, curr.getUser_name());			
			map.put(COL_TIME_VIEW, curr.getAdd_time());
			map.put(COL_TITLE_VIEW, curr.getTitle());
			map.put(COL_CONTENT_VIEW, curr.getContent());
			map.put(COL_THUMBSUP_VIEW, curr.getThumbsup_count());
			map.put(COL_COMMENT_VIEW, curr.getComment_count());
			map.put(COL_COLLECT_VIEW, curr.getFavorite_count());
			
			list.add(map);
		}
    }
}
