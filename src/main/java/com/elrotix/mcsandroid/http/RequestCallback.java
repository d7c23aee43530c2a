/*
 * HttpRequestManager calls exactly one of these on the UI thread, with the response body or an
 * error text.
 */
package com.elrotix.mcsandroid.http;

public interface RequestCallback {
    /***
     *成功返回Request请求回调方法*/
    void OnRequestSuccess(Object message);
    /**
     *请求失败回调*/
    void OnRequestError(String message);
}
