/*
 * Keeps application-wide state in static fields. onCreate stores the application context, then
 * reloads the logged-in user from the JSON saved through SPData. setLoginUser later replaces that
 * user and its saved copy together. The static getters return null until onCreate has run or while
 * no user is held.
 */
package com.android.zouni.ui;

import android.app.Application;
import android.content.Context;

import com.android.zouni.common.SPData;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.json.LoginUser;

// 此类继承Application在AndroidManifest.xml中设置，毫无疑问此类会在应用初始化时运行.
// 全局保存应用环境
public class ZouniApp extends Application {
    private static Context mContext = null;
    private static LoginUser mLoginUser = null;
    public static String TAG = "zouni";

    public ZouniApp() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        ToolUtils.printLog("[ZouniApp.onCreate]");
        getLoginUserBySP();
    }

    public static Context getContext() {
        return mContext;
    }

    public static LoginUser getLoginUser() {
        return mLoginUser;
    }

    /**
     * Reads storage only when no user is in memory. A null stored value leaves the user null.
     */
    private void getLoginUserBySP() {
        if (mLoginUser == null) {
            SPData sp = new SPData();
            String value = sp.getValue();
            if (value != null) {
                mLoginUser = LoginUser.objectFromData(value);
            }
        }
    }

    /**
     * A user counts as logged in only when it carries data; otherwise the saved copy is cleared
     * with save(null) and the in-memory user dropped, so the two stay in step. The jsonUser text
     * is what getLoginUserBySP parses back on the next start.
     */
    public static void setLoginUser(String jsonUser, LoginUser loginUser) {
        SPData sp = new SPData();
        if (loginUser == null) {
            sp.save(null);
            mLoginUser = null;
            ToolUtils.printLog("[ZouniApp.setLoginUser]loginUser is null");
        } else if (loginUser.getData() == null) {
            sp.save(null);
            mLoginUser = null;
            ToolUtils.printLog("[ZouniApp.setLoginUser]loginUser.getData() is null");
        } else {
            mLoginUser = loginUser;
            sp.save(jsonUser);
            ToolUtils.printLog("[ZouniApp.setLoginUser]nick_name=" + mLoginUser.getData().getUser().getNick_name());
        }
    }

    /**
     * Yields the refresh token, or null when no user or no user data is held.
     */
    public static String getToken() {
        String token = null;
        if (mLoginUser != null && mLoginUser.getData() != null) {
            token = mLoginUser.getData().getRefreshToken();
        }

        return token;
    }

}
