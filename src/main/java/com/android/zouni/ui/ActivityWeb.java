/*
 * Hosts one WebView that shows a server page chosen by the int extra Config.KEY_TYPE: search, a
 * user's public page, an article, about, help or registration. loadUrl maps that type to a header
 * title and a URLMgr address, and it runs from both onCreate and onNewIntent, so a reused activity
 * switches pages. For an article it stores the title and address in fields that the WeChat and QQ
 * share buttons read later. Links clicked in the page open in the same WebView.
 */
package com.android.zouni.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.Config;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;
import com.android.zouni.util.QQShareMgr;
import com.android.zouni.wxapi.WXEntryActivity;

public class ActivityWeb extends Activity{
	private WebView mWebView = null;
	private ImageView mBackImage = null;
	private TextView mTitleText = null;
	private ImageView mCloseImage = null;
	private ImageView mShareWeixin = null;		//微信分享
	private ImageView mShareQQ = null;			//QQ分享
	private ImageView mProtocolImage = null;		//注册协议
	/**
	 * Set only by the article branch of loadUrl, so until an article has been shown both fields
	 * are still null when a share button is tapped.
	 */
	private String mArticleUrl = null;
	private String mArticleTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ToolUtils.printLog("[ActivityWeb.onCreate]");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		//初始化组件
		mWebView = (WebView) findViewById(R.id.webView);
		mBackImage = (ImageView) findViewById(R.id.backImage);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mCloseImage = (ImageView) findViewById(R.id.closeImage);
		mShareWeixin = (ImageView) findViewById(R.id.shareWeixin);
		mShareQQ = (ImageView) findViewById(R.id.shareQQ);
		mProtocolImage = (ImageView) findViewById(R.id.protocol);

		
		//微信好友分享
		mShareWeixin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The type extra marks the request as a WeChat share, and the title and URL are
				// the ones saved by the last article load.
				Intent intent = new Intent(ZouniApp.getContext(), WXEntryActivity.class);
				intent.putExtra(Config.KEY_TYPE, Config.TYPE_WEIXIN_SHARE);
				intent.putExtra(Config.KEY_ARTICLE_TITLE, mArticleTitle);
				intent.putExtra(Config.KEY_ARTICLE_URL, mArticleUrl);
				startActivity(intent);						
			}
		});
		
		//QQ分享
		mShareQQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QQShareMgr share=new QQShareMgr();
				share.shareQQ(ActivityWeb.this,mArticleTitle,mArticleUrl);
			}
		});
		
		//注册协议
		mProtocolImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolUtils.printLog("regist User Protocol");
				Intent intent = new Intent(ZouniApp.getContext(), ActivityUserProtocol.class);
				startActivity(intent);
			}
		});
		
		
		//支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		//自适应分辨率
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.requestFocus();
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			// Loading the link here and returning true keeps navigation inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				ToolUtils.printLog("url=" + url);
				view.loadUrl(url);
				return true;
			}
				
		});
		
		//加载链接
		loadUrl(getIntent());
		
		//返回
		mBackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//关闭
		mCloseImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		ToolUtils.printLog("[ActivityWeb.onNewIntent]");
		super.onNewIntent(intent);
		
		loadUrl(intent);
	}
	
	/**
	 * Does nothing for a null intent. A missing type reads as Integer.MIN_VALUE, and when no type
	 * constant equals that value, no branch runs, so the title and page stay as they were even
	 * though the stop and cache clear still happen.
	 */
	private void loadUrl(Intent intent)
	{
		ToolUtils.printLog("[ActivityWeb.loadUrl]intent=" + intent);
		if (null != intent)
		{
			mWebView.stopLoading();
			// true also deletes disk cache files, unlike the protocol screen, which clears only
			// memory.
			mWebView.clearCache(true);
			
			URLMgr urlMgr = new URLMgr();
			int key = intent.getIntExtra(Config.KEY_TYPE, Integer.MIN_VALUE);
			ToolUtils.printLog("[ActivityWeb.loadUrl]key="+key);
			if (Config.TYPE_SEARCH == key)
			{
				mTitleText.setText(R.string.title_search);
				mWebView.loadUrl(urlMgr.getSearchUrl());
			}
			//按用户名显示用户主页
			else if (Config.TYPE_USER_PUBLIC == key)
			{
				mTitleText.setText(R.string.title_mine);
				String user = intent.getStringExtra(Config.KEY_USER_NAME);
				mWebView.loadUrl(urlMgr.getUserPublicUrl(user));
			}
			//显示文章细节
			else if (Config.TYPE_RECORD_SHOW == key)
			{
				//设置可视化
				mShareWeixin.setVisibility(View.VISIBLE);
				mShareQQ.setVisibility(View.VISIBLE);
				
				// The id goes straight into getRecordShowUrl. The title falls back to title_detail
				// when it is missing or empty; for example, an intent carrying only an id shows
				// title_detail both as the header and as the share title.
				String id = intent.getStringExtra(Config.KEY_ARTICLE_ID);
				mArticleTitle = intent.getStringExtra(Config.KEY_ARTICLE_TITLE);
				if (mArticleTitle == null || mArticleTitle.isEmpty())
				{
					mArticleTitle = getString(R.string.title_detail);
				}
				
				mTitleText.setText(mArticleTitle);

				mArticleUrl = urlMgr.getRecordShowUrl(id);
				ToolUtils.printLog("[ActivityWeb.loadUrl]url="+mArticleUrl);
				mWebView.loadUrl(mArticleUrl);
			}
			//关于 
			else if (Config.TYPE_ABOUT == key)
			{
				mTitleText.setText(R.string.app_about);
				mWebView.loadUrl(urlMgr.getAboutUrl());
			}
			//帮助
			else if (Config.TYPE_HELP == key)
			{
				mTitleText.setText(R.string.app_help);
				mWebView.loadUrl(urlMgr.getHelpUrl());			
			}
			//注册
			else if (Config.TYPE_REGISTER == key)
			{
				// The protocol button is made visible only in this branch, letting the user open
				// ActivityUserProtocol from the registration page.
				mProtocolImage.setVisibility(View.VISIBLE);
				mTitleText.setText(R.string.title_register);
				mWebView.loadUrl(urlMgr.getZouniRegisterUrl());
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mWebView.stopLoading();
		mWebView.clearCache(true);
		mWebView.destroy();
		mWebView = null;
		ToolUtils.printLog("[ActivityWeb.onDestroy]end");

	}

}
