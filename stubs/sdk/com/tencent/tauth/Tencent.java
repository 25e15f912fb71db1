// Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent) together with the QQ app.
// Written from the app's calls only; not the real SDK. It plays the QQ app: sharing succeeds when
// the package com.tencent.mobileqq is installed and the share has a title and a target URL.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's handle on QQ.
 */
public class Tencent {

    /** Package name of the QQ app. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Error codes handed to onError. */
    public static final int ERROR_PARAM = -5;
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    /**
     * What the QQ app last received through shareToQQ (a copy; null until then), so that the
     * start and the tests can show it.
     */
    public static volatile Bundle sLastShareParams;

    private String mAppId;
    private Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    /** Null when there is no app id or no context. */
    public static Tencent createInstance(String appId, Context context) {
        if (null == appId || appId.length() == 0 || null == context) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    /**
     * Shares params ("title", "targetUrl", ...) to QQ and answers the listener at once:
     * onComplete with {"ret":0} on success, onError when QQ is missing or a key is missing.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (null == listener) {
            return;
        }
        Context context = null != activity ? activity : mContext;
        if (!isQQInstalled(context)) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", QQ_PACKAGE));
            return;
        }
        if (null == params || isEmpty(params.getString("title")) || isEmpty(params.getString("targetUrl"))) {
            listener.onError(new UiError(ERROR_PARAM, "title and targetUrl are required", null));
            return;
        }
        sLastShareParams = new Bundle(params);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("msg", "");
        } catch (JSONException e) {
            // cannot happen with these keys and values
        }
        listener.onComplete(response);
    }

    private static boolean isQQInstalled(Context context) {
        if (null == context) {
            return false;
        }
        try {
            return null != context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isEmpty(String s) {
        return null == s || s.length() == 0;
    }
}
