// Stand-in for the WeChat open SDK's share messages (com.tencent.mm.sdk.modelmsg.SendMessageToWX).
// Written from the app's calls only; not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sharing a message to a WeChat chat or to the moments timeline.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** Shares a message. */
    public static class Req extends BaseReq {

        /** To a chat. */
        public static final int WXSceneSession = 0;

        /** To the moments timeline. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        /** WXSceneSession or WXSceneTimeline. */
        public int scene;
    }

    /** WeChat's answer to Req (used by the stand-in's handleIntent). */
    public static class Resp extends BaseResp {
    }
}
