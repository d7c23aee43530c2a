/*
 * Pairs an HTTP status code with the full response body that Request read.
 */
package com.elrotix.mcsandroid.http;

/**
 * 服务器返回的原始数据及状态码
 */
public class NetworkResponse {
    /***
     * 返回的内容*/
    public final byte[] data;

    /***
     * HTTP 状态码*/
    public final int statusCode;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
