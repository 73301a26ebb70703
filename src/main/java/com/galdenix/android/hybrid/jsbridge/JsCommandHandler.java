/*
 * Parses a JSON bridge request and routes it by method name to a handler that answers through the
 * callback with a JSON string built by JsProtocolFactory. Subclasses supply onCloseCalled, the
 * only abstract hook. A null parse result is ignored. Exceptions from parsing or from a handler
 * are logged and swallowed, and no response is sent for them.
 */
package com.galdenix.android.hybrid.jsbridge;

import com.welnetra.base.util.JsonUtils;

import android.text.TextUtils;

import com.galdenix.android.TDLog;
import com.galdenix.android.hybrid.jsbridge.core.BridgeHandler;
import com.galdenix.android.hybrid.jsbridge.core.CallBackFunction;
import com.welnetra.hybrid.jsbridge.model.BridgeRequest;
import com.welnetra.hybrid.jsbridge.model.ResultCode;

import java.util.HashMap;
import java.util.Map;

public abstract class JsCommandHandler implements BridgeHandler {

    public static final String CLOSE = "close";
    public static final String GET_DATA = "getData";
    public static final String SAVE_DATA = "saveData";
    public static final String TOAST = "toast";
    public static final String LOG = "log";
    public static final String PEG = "peg";

    /**
     * 适配调用方法
     */
    private void dispatcher(BridgeRequest body, CallBackFunction callBackFunction) {
        TDLog.d(String.format("JSCall {%s} -> %s", body.getMethod(), body.getData()));
        // A null method throws NullPointerException here, and handler catches it.
        switch (body.getMethod()) {
            case LOG:
                log(body, callBackFunction);
                break;

            case TOAST:
                toast(body, callBackFunction);
                break;

            case SAVE_DATA:
                saveData(body, callBackFunction);
                break;

            case GET_DATA:
                getData(body, callBackFunction);
                break;

            // Close calls only the subclass hook, so the JS side gets no callback.
            case CLOSE:
                onCloseCalled();
                break;

            // Unknown methods are only logged and get no callback.
            default:
                TDLog.e("Unknown method : " + body.getMethod());
                break;
        }
    }

    /**
     * 打印日志
     */
    private void log(BridgeRequest body, CallBackFunction callBackFunction) {
        // A value that is not a String throws ClassCastException, and handler catches it.
        String tag = (String) body.getData().get("tag");
        String msg = (String) body.getData().get("msg");
        TDLog.d(String.format("TAG:%s | %s", tag, msg));
        callBackFunction.onCallBack(JsProtocolFactory.response(ResultCode.SUCCESS));
    }

    /**
     * Toast请求, 读取msg后直接返回成功
     */
    private void toast(BridgeRequest body, CallBackFunction callBackFunction) {
        String msg = (String) body.getData().get("msg");
        callBackFunction.onCallBack(JsProtocolFactory.response(ResultCode.SUCCESS));
    }

    /**
     * 保存数据请求, 仅校验key和value是否为空
     */
    private void saveData(BridgeRequest body, CallBackFunction callBackFunction) {
        String key = (String) body.getData().get("key");
        String value = (String) body.getData().get("value");

        // For example, key "a" with value "" returns ERROR_EMPTY_PARAM, and nothing is stored in
        // either case.
        if (!TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(value)) {
            callBackFunction.onCallBack(JsProtocolFactory.response(ResultCode.SUCCESS));
        } else {
            callBackFunction.onCallBack(JsProtocolFactory.response(ResultCode.ERROR_EMPTY_PARAM));
        }
    }

    /**
     * 获取数据请求, value始终返回空串
     */
    private void getData(BridgeRequest body, CallBackFunction callBackFunction) {
        String key = (String) body.getData().get("key");
        String defValue = (String) body.getData().get("defValue");


        Map mapResult = new HashMap();
        mapResult.put("value", "");

        // Only key is checked, and an error response carries no value map.
        if (TextUtils.isEmpty(key)){
            callBackFunction.onCallBack(JsProtocolFactory.response(ResultCode.ERROR_EMPTY_PARAM));
        } else {
            callBackFunction.onCallBack(JsProtocolFactory.response(ResultCode.SUCCESS, mapResult));
        }
    }

    public abstract void onCloseCalled();

    /**
     * The only entry point from the bridge: it parses the data, then dispatches.
     */
    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            BridgeRequest body = JsonUtils.fromJson(data, BridgeRequest.class);
            if (body != null) {
                dispatcher(body, function);
            }
        } catch (Exception e) {
            // The callback is never called on this path.
            TDLog.e(e.toString(), e);
        }
    }
}
