/*
 * Shows the logged-in mine page in a WebView by posting source=app and the app token to
 * URLMgr.getMineUrlAfterLogin. update is the single loader: it is called from the constructor,
 * from a MSG_UPDATE message posted in onCreateView, and from the back button, and it returns early
 * until both the token and the WebView exist. Links inside the page load in the same WebView and
 * reveal the back button, which reloads the start page. onDestroyView destroys the WebView and
 * sets it to null, so later update calls do nothing.
 */
package com.android.zouni.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zouni.R;
import com.android.zouni.common.Config;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.common.URLMgr;

import org.apache.http.util.EncodingUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class FrgMineMgr extends FrgMineBase {

    private OnFragmentInteractionListener mListener;

    private MainActivity mParentActivity = null;

    private WebView mWebView;
    private TextView mTitleText;
    private ImageView mBackImage;
    private ImageView mCloseImage;

    private int REQUEST_SETTING = 1;
    /**
     * Message code handled by mHandler to run update.
     */
    private final int MSG_UPDATE = 1;
    public void init(MainActivity mainActivity) {
        mParentActivity = mainActivity;
    }

    /**
     * At construction mWebView is still null, so this call only hides nothing, logs and returns.
     */
    public FrgMineMgr() {
        update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_web, container, false);
        mWebView= (WebView)view.findViewById(R.id.webView);
        mBackImage = (ImageView)view.findViewById(R.id.backImage);
        mTitleText = (TextView)view.findViewById(R.id.titleText);
        mCloseImage = (ImageView)view.findViewById(R.id.closeImage);

        //返回图标
        mBackImage.setOnClickListener(new View.OnClickListener() {
            // Reloads the start page, which hides the back button again.
            public void onClick(View v) {
                update();
            }
        });
        mTitleText.setText(R.string.title_mine);

        //设置图标
        mCloseImage.setImageResource(R.drawable.mine_setting);
        // The close icon is reused as a settings button that opens MineSettingActivity with
        // TYPE_LOGIN_YES.
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZouniApp.getContext(), MineSettingActivity.class);
                intent.putExtra(Config.KEY_TYPE, Config.TYPE_LOGIN_YES);
                startActivity(intent);
            }
        });



        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        mWebView.requestFocus();
        // Followed links load in this same WebView; returning true stops the system from handling
        // the URL.
        mWebView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                ToolUtils.printLog("[FrgMineMgr.setWebViewClient]url=" + url);
                view.loadUrl(url);

                //在跳转界面后显示返回按钮
                mBackImage.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // Queued through the handler so that update runs after onCreateView has returned and
        // mWebView is set.
        mHandler.sendEmptyMessage(MSG_UPDATE);
        ToolUtils.showToast(R.string.loading);

        ToolUtils.printLog("[FrgMineMgr.onCreateView]end");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading is stopped and the cache cleared before destroy; setting the field to null makes
        // update's null check skip later reloads.
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.destroy();
        mWebView = null;
    }
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    ToolUtils.printLog("[FrgMineMgr.MSG_UPDATE]");
                    update();
                    break;

                default:
                    break;
            }
        }
    };
    private void update() {
        ToolUtils.printLog("[FrgMineMgr.update]");
        if (mBackImage != null) {
            mBackImage.setVisibility(View.INVISIBLE);
        }

        // post source=app and the login token to the mine page
        String token = ZouniApp.getToken();
        // Both the token and a live WebView are required; without either, nothing is posted.
        if (null == token || mWebView == null) {
            ToolUtils.printLog("[FrgMineMgr]update is null para");
            return ;
        }
        URLMgr mgr = new URLMgr();
        // Builds the form body "source=app&token=" followed by the token, with the token appended
        // as-is.
        StringBuffer buffer = new StringBuffer();
        buffer.append("source");
        buffer.append("=");
        buffer.append("app");

        buffer.append("&");
        buffer.append("token");
        buffer.append("=");
        buffer.append(ZouniApp.getToken());
        // The body is posted as UTF-8 bytes, which replaces whatever page the WebView was showing.
        mWebView.postUrl(mgr.getMineUrlAfterLogin(), EncodingUtils.getBytes(buffer.toString(), "UTF-8"));
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
