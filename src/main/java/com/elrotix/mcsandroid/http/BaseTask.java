/*
 * Describes an HTTP request as a URL, a method code from Method and an optional error listener,
 * with overridable hooks for headers, form parameters and encoding. getBody and getPostBody both
 * encode whatever getParams returns as a form-urlencoded body in getParamsEncoding, and both
 * return null when there are no parameters. Subclasses must supply parseRequestRes to turn a
 * NetworkResponse into a Response and deliverResponse to hand the parsed value on. deliverError
 * forwards failures to the listener.
 */
package com.elrotix.mcsandroid.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract  class BaseTask<T> {

    public interface Method {
        /**
         * The constructor that takes no method stores -1.
         */
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /****
     * 请求出错时的listener*/
    private Response.ErrorListener listener;

    public BaseTask(String url, Response.ErrorListener listener) {
        this(Method.DEPRECATED_GET_OR_POST, url, listener);
    }

    public BaseTask(int method, String url, Response.ErrorListener listener) {
        this.iMethod = method;
        this.sURL = url;
        this.listener = listener;
    }

    /***
     * 访问的服务器的URL地址*/
    private final String sURL;
    /***
     * 请求方式，取值见Method*/
    private final int iMethod;

    /*****
     * requester访问服务器的请求头部*/
    public Map<String, String> getHeaders()  {
        // No extra headers by default; subclasses override this to add their own.
        return Collections.emptyMap();
    }

    /****
     * 返回访问的各种信息*/
    public final String getURL() {
        return this.sURL;
    }

    public final int getMethod() {
        return this.iMethod;
    }

    /**
     *编码后的请求体*/
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }


    /*****
     *资源上传路径*/

    public String getUploadPath() {return null;}

    /**
     * POST一般的参数*/
    protected Map<String, String> getParams() {
        return null;
    }

    /****
     * 编码后的POST请求体*/
    public byte[] getPostBody() {
        Map<String, String> postParams = getParams();
        if (postParams != null && postParams.size() > 0) {
            return encodeParameters(postParams, getParamsEncoding());
        }
        return null;
    }

    protected String getPostParamsEncoding() {
        return getParamsEncoding();
    }
    /****
     * RequestBody类型*/
    public final String getPostBodyContentType() {
        return  getBodyContentType();
    }

    public String getBodyContentType() {
        // With the default encoding this yields "application/x-www-form-urlencoded;
        // charset=UTF-8", the same charset that encodeParameters uses for the bytes.
        return  "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    protected String getParamsEncoding(){
        return "UTF-8";
    }

    private static final String  DEFAULT_PARAMS_ENCODING = "UTF-8";
    /*****
     * 编码形式传递参数*/
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        // Every pair is followed by '&', so {a="x y", b="1"} gives "a=x+y&b=1&" with the trailing
        // separator kept; pair order follows the map's iteration order.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append("=");
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append("&");
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            // An unknown encoding name yields a null body, the same result as having no parameters
            // at all.
            return null;
        }
    }
    /****
     * 解析服务器返回数据，由继承于BaseTask的子类对象实现*/
    protected abstract Response<T> parseRequestRes(NetworkResponse networkResponse);

    /***
     * 将解析后的结果交给回调，由子类实现*/
    protected abstract void deliverResponse(T response);

    /***
     * 将请求错误交给请求出错时的listener*/
    protected void deliverError(HttpException error) {
        // With no listener the error is dropped without any report.
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }

}
