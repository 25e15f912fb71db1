// Stand-in for the WeChat open SDK's authorization messages (com.tencent.mm.sdk.modelmsg.SendAuth).
// Written from the app's calls only; not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat login: the app asks for an authorization code (Req), WeChat answers with it (Resp).
 */
public final class SendAuth {

    private SendAuth() {
    }

    /** Asks WeChat for an authorization code. */
    public static class Req extends BaseReq {

        /** e.g. "snsapi_userinfo". */
        public String scope;

        /** Caller's value, echoed in the answer. */
        public String state;
    }

    /** WeChat's answer to Req. */
    public static class Resp extends BaseResp {

        /** The authorization code, to be exchanged at /sns/oauth2/access_token. */
        public String code;

        /** The request's state, echoed. */
        public String state;
    }
}
