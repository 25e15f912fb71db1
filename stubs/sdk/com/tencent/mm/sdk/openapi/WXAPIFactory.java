// Stand-in for the WeChat open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
// Written from the app's calls only; not the real SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the IWXAPI; here always the stand-in WXApiStandIn.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context, appId);
    }
}
