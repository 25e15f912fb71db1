// Stand-in for the WeChat open SDK's request base class (com.tencent.mm.sdk.modelbase.BaseReq).
// Written from the app's calls only; not the real SDK.
package com.tencent.mm.sdk.modelbase;

/**
 * A request that the app sends to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {

    /** Caller's id of this request; WeChat echoes it in the answer. */
    public String transaction;
}
