/*
 * Shares a titled link to QQ through the Tencent SDK. shareQQ builds the share Bundle and passes
 * the activity and a BaseUiListener to shareToQQ. The listener turns the outcome into a success,
 * error or cancel toast.
 */
package com.android.zouni.util;

import android.app.Activity;
import android.os.Bundle;

import com.android.zouni.R;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.ui.ZouniApp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ分享。
 */
public class QQShareMgr {

    public void shareQQ(Activity act, String title, String url){
        String appId = "YOUR_QQ_APP_ID";
        Tencent tencent=Tencent.createInstance(appId, ZouniApp.getContext());

        // A null SDK instance ends the share here with the error toast, and no listener is
        // created.
        if (tencent == null) {
            ToolUtils.showToast(R.string.share_error);
        } else {

            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("targetUrl", url);
            params.putString("appName", ZouniApp.getContext().getString(R.string.app_name));
            tencent.shareToQQ(act, params, new QQShareMgr.BaseUiListener());
        }
    }

    /**
     * This is a non-static inner class, so each listener holds a reference to its enclosing
     * QQShareMgr.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            ToolUtils.showToast(R.string.share_success);
        }

        @Override
        public void onError(UiError e) {
            ToolUtils.showToast(R.string.share_error);
        }

        @Override
        public void onCancel() {
            ToolUtils.showToast(R.string.share_cancel);
        }
    }

}
