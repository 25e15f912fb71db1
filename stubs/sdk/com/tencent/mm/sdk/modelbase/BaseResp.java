// Stand-in for the WeChat open SDK's answer base class (com.tencent.mm.sdk.modelbase.BaseResp).
// Written from the app's calls only; not the real SDK.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a BaseReq, handed to IWXAPIEventHandler.onResp by IWXAPI.handleIntent.
 */
public abstract class BaseResp {

    /** 0 = success. */
    public int errCode;

    /** The transaction of the request that this answers. */
    public String transaction;
}
