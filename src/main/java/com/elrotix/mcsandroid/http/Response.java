/*
 * Holds the outcome of a parsed request as either a result or an HttpException. Instances are made
 * only through success or error, each of which sets one field and leaves the other null.
 */
package com.elrotix.mcsandroid.http;

public class Response<T> {

    /**
     *回调接口 */
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(HttpException error);
    }

    /***
     *异步返回的结果*/
    public final T result;

    /***
     * 错误信息*/
    public final HttpException error;

    /****
     *<T> 的意思是类型参数  表示这是一个泛型方法，在方法体中，传进来不管是T类型还是别的类型，都是同样的处理机制*/

    public static <T> Response<T> success(T result) {
        return new Response<T>(result);
    }

    public static <T> Response<T> error(HttpException error) {
        return new Response<T>(error);
    }

    private Response(T result) {
        this.result = result;
        this.error = null;
    }

    private Response(HttpException error) {
        this.result = null;
        this.error = error;
    }
}
