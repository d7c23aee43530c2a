/*
 * Carries a request failure message, such as a non-2xx status.
 */
package com.elrotix.mcsandroid.http;

/**
 * 请求出错时交给 Response.ErrorListener 的异常
 */
public class HttpException extends Exception {
    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }
}
