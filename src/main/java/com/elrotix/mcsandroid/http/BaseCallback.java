/*
 * A generic callback pair that receives either a typed result or an error message string.
 */
package com.elrotix.mcsandroid.http;

public interface BaseCallback<T> {
    public void OnSuccess(T t);
    public void OnError(String msg);
}
