/*
 * Shows the registration protocol page in a WebView. onCreate wires the views and a WebViewClient
 * that keeps followed links inside the same WebView, then loadUrl fetches the protocol address
 * from URLMgr. onNewIntent reuses loadUrl, but the intent is only logged and never read. Back and
 * close both just finish the activity, and onDestroy stops, clears and destroys the WebView.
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
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;

/*
 * 注册协议界面
 */
public class ActivityUserProtocol extends Activity{
	private WebView mWebView = null;
	private ImageView mBackImage = null;
	private TextView mTitleText = null;
	private ImageView mCloseImage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ToolUtils.printLog("[ActivityUserProtocol.onCreate]");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		
		//初始化组件
		mWebView = (WebView) findViewById(R.id.webView);
		mBackImage = (ImageView) findViewById(R.id.backImage);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mCloseImage = (ImageView) findViewById(R.id.closeImage);

		mTitleText.setText(R.string.title_register_protocol);
		
		//支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		//自适应分辨率
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.requestFocus();
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of passing the link to another app.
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
		ToolUtils.printLog("[ActivityUserProtocol.onNewIntent]");
		super.onNewIntent(intent);
		
		loadUrl(intent);
	}
	
	/**
	 * Stops any page still loading and clears only the in-memory cache (false keeps disk files),
	 * so a repeated delivery restarts the page. The address is the same on every call, whatever
	 * the intent holds.
	 */
	private void loadUrl(Intent intent)
	{
		ToolUtils.printLog("[ActivityUserProtocol.loadUrl]intent=" + intent);
		mWebView.stopLoading();
		mWebView.clearCache(false);
		
		URLMgr urlMgr=new URLMgr();

		mWebView.loadUrl(urlMgr.getZouniRegisterPotocolUrl());
	
	}
	
	/**
	 * Stops and destroys the WebView to release its resources, then drops the reference to it.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mWebView.stopLoading();
		mWebView.clearCache(true);
		mWebView.destroy();
		mWebView = null;
		ToolUtils.printLog("[ActivityUserProtocol.onDestroy]end");
	}

}
