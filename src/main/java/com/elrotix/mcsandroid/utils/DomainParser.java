/*
 * Extracts and substitutes the host part of RTMP URLs. ParseRTMPDomain pulls the host from a
 * stream URL, and SendDomainCheck sends that host to a checking endpoint with an HTTP GET.
 * WrapRealRtmpURL builds a playable URL that uses a replacement host.
 */
package com.elrotix.mcsandroid.utils;

import android.util.Log;

import com.elrotix.mcsandroid.http.BaseTask;
import com.elrotix.mcsandroid.http.HttpRequestManager;
import com.elrotix.mcsandroid.http.RequestCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class DomainParser
{
    public static String ParseRTMPDomain(String sRTMP)
    {
        if(sRTMP == null || sRTMP.isEmpty())
            return "";

        String sHead = "rtmp://";
        String sDomain = "";
        if(!sRTMP.startsWith(sHead))
            return sDomain;

        int nLength = sHead.length();
        String []sResult = sRTMP.substring(nLength).split("\\/");
        if(sResult.length >= 1)
            sDomain = sResult[0];

        return sDomain;
    }

    public static void SendDomainCheck(String url, String sRTMPUrl, RequestCallback listener)
    {
        String sDomain = ParseRTMPDomain(sRTMPUrl);
        // The domain is appended after "&", so url is expected to already carry a query string. If
        // the result is not a valid URL, the exception is printed and the listener is never
        // called.
        String sRequestUrl = url + "&domain="+sDomain;
        Log.d("SendDomainCheck", sRequestUrl);
        try
        {
            URL url2 = new URL(sRequestUrl);
            HttpRequestManager.sendHttpRequest(BaseTask.Method.GET, url2, null, null, listener);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    public static String WrapRealRtmpURL(String url, String sDomain)
    {
        if (!url.startsWith("rtmp://"))
            throw new IllegalArgumentException("must be rtmp url");

        String sContent =  url.substring("rtmp://".length() + 1, url.length());
        String sReal = sContent.substring(sContent.indexOf("/") + 1, sContent.length());
        return  "rtmp://" + sDomain + "/" + sReal;

    }
}
