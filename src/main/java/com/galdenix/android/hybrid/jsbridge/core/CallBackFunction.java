package com.galdenix.android.hybrid.jsbridge.core;

/**
 * Carries a bridge reply (JSON) back to the page.
 */
public interface CallBackFunction {
    /**
     * data is the JSON reply, such as a string from JsProtocolFactory.response.
     */
    void onCallBack(String data);
}
