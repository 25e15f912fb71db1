// Stand-in for the WeChat open SDK's web page object (com.tencent.mm.sdk.modelmsg.WXWebpageObject).
// Written from the app's calls only; not the real SDK.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page shared to WeChat.
 */
public class WXWebpageObject {

    public String webpageUrl;
}
