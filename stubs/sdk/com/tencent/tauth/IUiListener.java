// Stand-in for the QQ open SDK's callback interface (com.tencent.tauth.IUiListener).
// Written from the app's calls only; not the real SDK.
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ operation such as Tencent.shareToQQ.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
