package com.android.zouni.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.android.zouni.ui.ZouniApp;

/**
 * Facts about this phone and this app.
 */
public class PhoneUtils {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * versionCode of this app, 0 when it cannot be read.
     */
    public static int getVersionCode() {
        try {
            Context context = ZouniApp.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ToolUtils.printLog("[PhoneUtils.getVersionCode]not found:" + e.getMessage());
        }
        return 0;
    }

    /**
     * The device id where the system gives it out, else null (newer systems refuse it).
     */
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) ZouniApp.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            ToolUtils.printLog("[PhoneUtils.getIMEI]no permission:" + e.getMessage());
        }
        return null;
    }

    /**
     * True when the WeChat app is installed.
     */
    public static boolean isWeixinAvilible() {
        try {
            PackageManager pm = ZouniApp.getContext().getPackageManager();
            pm.getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            ToolUtils.printLog("[PhoneUtils.isWeixinAvilible]not installed");
        }
        return false;
    }
}
