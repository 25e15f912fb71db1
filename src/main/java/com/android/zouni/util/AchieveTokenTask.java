/*
 * Exchanges a WeChat authorization code for an openid and an access token on a background thread.
 * doInBackground builds the OAuth access_token request from the Config app id and secret plus the
 * code, fetches the JSON reply through JsonUtils and keeps both values in fields. The other task
 * hooks do nothing.
 */
package com.android.zouni.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.zouni.common.Config;
import com.android.zouni.ui.ZouniApp;

import org.json.JSONObject;

public class AchieveTokenTask extends AsyncTask<Void, Integer, Integer> {

    private Context mContext;
    private String mCode;
    private String mOpenId;
    private String mAccessToken;

    AchieveTokenTask(Context context, String code) {
        mContext = context;
        mCode = code;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Always returns null, so onPostExecute receives null and the results live only in mOpenId and
     * mAccessToken.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // 请求地址需打开用户登录微信后授权返回来的code
            Config config = new Config();
            StringBuffer sbLoad = new StringBuffer();
            sbLoad.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
            sbLoad.append("appid=" + config.APP_ID);
            sbLoad.append("&secret=" + config.APP_SECRET);
            sbLoad.append("&code=" + mCode);
            sbLoad.append("&grant_type=authorization_code");
            // 请求微信接口,获取openId和accessToken
            JSONObject jsonMsg = JsonUtils.initSSLWithHttpClinet(sbLoad.toString());

            if (jsonMsg != null) {

                // getString throws JSONException when a key is absent. The catch below then prints
                // the trace, and mOpenId may already be set while mAccessToken is not.
                mOpenId = jsonMsg.getString("openid").trim();
                mAccessToken = jsonMsg.getString("access_token").trim();
                Log.i(ZouniApp.TAG, mOpenId + "==openid");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer result) {
    }

}
