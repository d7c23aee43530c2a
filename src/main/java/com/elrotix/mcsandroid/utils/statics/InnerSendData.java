/*
 * Shared base for the statistics senders: it parses a URL string and passes that URL, a JSON
 * payload and a callback to HttpRequestManager as a POST.
 */
package com.elrotix.mcsandroid.utils.statics;

import com.elrotix.mcsandroid.http.BaseTask;
import com.elrotix.mcsandroid.http.HttpRequestManager;
import com.elrotix.mcsandroid.http.RequestCallback;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 发送数据
 *
 *
 */
public abstract class InnerSendData
{

    /**
     *
     * @param sURL 发送地址
     * @param data 发送JSONObject数据
     * @param callback 批次结果以回调的方式返回调用者
     */
    public void sendData(String sURL, JSONObject data, RequestCallback callback)
    {
        try
        {
            URL url = new URL(sURL);
            HttpRequestManager.sendHttpRequest(BaseTask.Method.POST, url, null, data, callback);
        }
        catch (MalformedURLException ex)
        {
            // For a malformed address the stack trace is printed and no request is made; this
            // method never calls the callback in that case.
            ex.printStackTrace();
        }
    }
}
