// Stand-in for the WeChat open SDK's message class (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
// Written from the app's calls only; not the real SDK.
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shared to WeChat: a media object (here a web page) and its title.
 */
public class WXMediaMessage {

    /** The shared content, e.g. a WXWebpageObject. */
    public Object mediaObject;

    public String title;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
