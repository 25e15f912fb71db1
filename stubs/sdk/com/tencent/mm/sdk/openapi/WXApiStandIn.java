// Stand-in for the WeChat open SDK's IWXAPI implementation together with the WeChat app itself.
// Written from the app's calls only; not the real SDK. It plays the WeChat app: it is "installed"
// when the package com.tencent.mm is installed, and it answers sendReq by starting the app's
// <package>.wxapi.WXEntryActivity with the answer in the intent extras, as WeChat would.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;

/**
 * IWXAPI that plays the WeChat app. Auth codes are "wxcode_" + random hex; the sns stand-in
 * server (stub.WeixinServer) accepts any code of that form once.
 */
public class WXApiStandIn implements IWXAPI {

    /** Package name of the WeChat app. */
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /** Answer of getWXAppSupportAPI when WeChat is installed (0x21020001 and above: timeline sharing). */
    public static final int SUPPORT_API = 0x21040001;

    /** Prefix of the authorization codes that the stand-in WeChat app hands out. */
    public static final String CODE_PREFIX = "wxcode_";

    // Extras of the answer intent (the stand-in's own format).
    public static final String EXTRA_RESP_TYPE = "_wxstandin_resp_type";
    public static final String EXTRA_ERR_CODE = "_wxstandin_err_code";
    public static final String EXTRA_TRANSACTION = "_wxstandin_transaction";
    public static final String EXTRA_CODE = "_wxstandin_code";
    public static final String EXTRA_STATE = "_wxstandin_state";

    /** Values of EXTRA_RESP_TYPE. */
    public static final String RESP_TYPE_AUTH = "auth";
    public static final String RESP_TYPE_SHARE = "share";

    /**
     * What the WeChat app last received through sendReq (null until then), so that the start and
     * the tests can show it.
     */
    public static volatile BaseReq sLastReq;

    private static final SecureRandom RANDOM = new SecureRandom();

    private Context mContext;
    private String mAppId;

    WXApiStandIn(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        if (null == mContext) {
            return false;
        }
        try {
            return null != mContext.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return getWXAppSupportAPI() > 0;
    }

    @Override
    public boolean registerApp(String appId) {
        if (null == appId || appId.length() == 0 || !isWXAppInstalled()) {
            return false;
        }
        mAppId = appId;
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return isWXAppInstalled() ? SUPPORT_API : 0;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (null == req || !isWXAppInstalled()) {
            return false;
        }
        Intent answer = new Intent();
        if (req instanceof SendAuth.Req) {
            SendAuth.Req authReq = (SendAuth.Req) req;
            answer.putExtra(EXTRA_RESP_TYPE, RESP_TYPE_AUTH);
            answer.putExtra(EXTRA_CODE, newCode());
            answer.putExtra(EXTRA_STATE, authReq.state);
        } else if (req instanceof SendMessageToWX.Req) {
            answer.putExtra(EXTRA_RESP_TYPE, RESP_TYPE_SHARE);
        } else {
            return false;
        }
        sLastReq = req;
        answer.putExtra(EXTRA_ERR_CODE, 0);
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);

        String pkg = mContext.getPackageName();
        answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (null == intent || null == handler) {
            return false;
        }
        String type = intent.getStringExtra(EXTRA_RESP_TYPE);
        BaseResp resp;
        if (RESP_TYPE_AUTH.equals(type)) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(EXTRA_CODE);
            authResp.state = intent.getStringExtra(EXTRA_STATE);
            resp = authResp;
        } else if (RESP_TYPE_SHARE.equals(type)) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false; // not an answer from the stand-in WeChat app
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    private static String newCode() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(CODE_PREFIX);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
