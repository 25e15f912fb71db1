// Stand-in for the QQ open SDK's error class (com.tencent.tauth.UiError).
// Written from the app's calls only; not the real SDK.
package com.tencent.tauth;

/**
 * Why a QQ operation failed; handed to IUiListener.onError.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
