/*
 * Sends one HTTP request per call on a background AsyncTask and reports the outcome to a
 * RequestCallback on the UI thread. sendHttpRequest and the static doRequest pass their five
 * arguments unchanged to postAsyncTask. doInBackground checks their order (method code, URL,
 * header map, JSON body, callback) before dispatching a GET or POST to the inner doRequest. That
 * method opens a fresh HttpURLConnection, writes the JSON body as UTF-8, reads a 2xx body into a
 * string, and packs status, text and callback into a JSONObject through wrapParams. onPostExecute
 * unpacks that object and calls OnRequestSuccess or OnRequestError.
 */
package com.elrotix.mcsandroid.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.HttpURLConnection被称为轻量级的HTTP客户端，
 * 使用它来进行HTTP操作可以适用大多数的应用程。虽然该API看起的使用很简单，
 *但是还是依然存在很多未知的东西是我们需要注意的。最安全的请求网络的方法就是每次请求时都new一个HttpURLConnection实例
 *2. 每次请求完成后关闭该连接
 * 在请求完成后该连接并不会消失，它会被连接池缓存起来，不同的请求到同一个Host(主机),
 * 而连接池中又恰好有未关闭或者空闲的连接时，则可以继续使用。连接池的使用有助于减少请求的延时
 *连接一旦没有的时候请一定要彻底关闭,否则会出现资源泄漏问题
 *3.请求超时时间设置
 */

public class HttpRequestManager {
    /*
     * iMethod请求方式
     * url 请求服务器url
     * headers请求头
     * params 请求参数
     * callback 请求结果回调*/

    public static void sendHttpRequest(int iMethod,
                                       URL url,
                                       Map<String, String>
            headers ,
                                       JSONObject params,
                                       RequestCallback callback)
    {
        // Returns at once; the callback fires later on the UI thread, after the background work
        // finishes.
        doRequest(iMethod, url, headers, params, callback);
    }

    protected static void doRequest(int iMethod,
                                    URL url,
                                    Map<String, String> headers ,
                                    JSONObject params,
                                    RequestCallback callback)
    {
        /***
         * 根据请求类型判断正确式样执行net request*/
        postAsyncTask(iMethod, url, headers, params, callback);
    }

    private static void addBodyIfExist(HttpURLConnection connection, JSONObject data)
    {

    }

    /***
     *异步网络请求*/
    @SuppressWarnings("unchecked")
    protected static void postAsyncTask(Object... params) {
        /*******
         * 1.doInBackground() 是在新建的线程中执行的不能在此方法中做UI相关操作
         * 2.onCancelled() 是在UI线程中执行的当cancel（boolean）调用后，
         * doInBackground方法返回后，就会回调此方法。此方法在UI线程中进行。
         * 3.onPostExecute() 是在UI线程中执行的，当doInBackground方法运行完成后回调此方法，
         * 并将doInBackground（）的返回值做为参数传递到此方法中*/

        new AsyncTask<Object, Integer, Object>()
        {

            // Inside this anonymous class the name doRequest resolves to the inner method below,
            // which returns the packed result; the static outer doRequest is not called from here.
            protected Object doGetRequest (URL url, Map<String, String> headers, JSONObject
                    body,
                                           RequestCallback callback)
            {
                return doRequest(BaseTask.Method.GET, url, headers, body, callback);
            }

            /***
             * Mobile App发出Post请求*/
            protected Object doPostRequest (URL url, Map<String, String> headers, JSONObject
                    body,
                                            RequestCallback callback)
            {
                return doRequest(BaseTask.Method.POST, url, headers, body, callback);
            }

            // Packs the result for onPostExecute. nCode 1 means a 2xx response, 0 means another
            // HTTP status, and -1 means an unknown host or another I/O failure. A JSONException
            // gives null, so no callback runs.
            protected JSONObject wrapParams(int iCode, String sMsg, RequestCallback callback)
            {
                JSONObject rets = new JSONObject();

                try {
                    //创建一个包含数据的JSONObject
                    rets.put("nCode", iCode);
                    rets.put("result", sMsg);
                    /****
                     * 将回调参数callback*/
                    rets.put("callback", callback);

                } catch (JSONException e) {
                    e.printStackTrace();
                    rets = null;
                }

                return rets;
            }

            protected Object doRequest(int iMethod, URL url, Map<String, String> headers, JSONObject body, RequestCallback callback)
            {
                HttpURLConnection connection = null;
                DataOutputStream outPutStream = null;

                try {

                    // Each request gets a new connection, and the finally block disconnects it on
                    // every path, including the returns inside this try.
                    connection = (HttpURLConnection) url.openConnection();

                    /****
                     * 设置请求方法，默认为Get
                     * */
                    if (iMethod == BaseTask.Method.POST) {
                        // Any method code other than POST leaves HttpURLConnection's default
                        // method, GET.
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                    }
                    // The body below is written whatever the method, so output is enabled for it
                    // (HttpURLConnection then sends a GET with a body as POST).
                    if (body != null)
                        connection.setDoOutput(true);

                    // Without a header map, a JSON content type and an AD-Expire header are sent,
                    // the expiry being the current time in seconds plus 3600 (5000 s becomes
                    // 8600). With a map, only its entries are sent and neither default is added.
                    if (null == headers) {
                        // 1小时过期
                        long expireTime = System.currentTimeMillis()/1000 + 3600;
                        connection.setRequestProperty("Content-type", "application/json");
                        connection.setRequestProperty("AD-Expire", Long.toString(expireTime));
                    }
                    else {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();

                            connection.setRequestProperty(key, value);
                        }
                    }
                    /*******
                     * URLConnection提供的2个方法，setConnectionTimeout和setReadTimeout
                     * 设置连接的超时时间和读取超时时间*/

                    connection.setConnectTimeout(5*1000);
                    // Connecting and reading each time out after 5000 ms; a read timeout reaches
                    // the IOException branch below.
                    connection.setReadTimeout(5*1000);

                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    /****
                     * 在该方法进行连接*/
                    connection.connect();

                    // All request properties and the doOutput flag were set before connect,
                    // because HttpURLConnection rejects such changes once connected.
                    if (body != null) {
                        outPutStream = new DataOutputStream(connection.getOutputStream());
                        // The JSON text is always sent as UTF-8 bytes, whatever Content-type a
                        // caller's header map declares.
                        outPutStream.write(body.toString().getBytes("UTF-8"));
                        outPutStream.flush();

                    }

                    // Either of these calls makes the connection finish sending the request and
                    // read the status line.
                    String result = connection.getResponseMessage();
                    int iCode = connection.getResponseCode();

                    // Only codes 200 to 299 count as success. For example, 404 goes to the error
                    // branch with the reason phrase appended, as in "request errNot Found".
                    if (iCode >= 200 && iCode < 300) {

                        if (null != callback) {
                            InputStream inputStream = connection.getInputStream();
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // Copies the stream in 1024-byte chunks until read returns -1, so a
                            // body of any length accumulates in bout.
                            while( (len = inputStream.read(buffer)) != -1){
                                bout.write(buffer,0, len);
                            }
                            inputStream.close();
                            bout.close();

                            // The bytes are decoded with the platform default charset, not any
                            // charset the server declared.
                            String sResult = new String(bout.toByteArray());//获取服务器响应内容

                            Log.d("doRequest==>result:", sResult);


                            return wrapParams(1, sResult, callback);

                        }
                        else {
                          // A 2xx reply with no callback returns null, which onPostExecute
                          // ignores.
                          return null;
                        }

                    }
                    else {
                        Log.d("doRequest==>error:", result);
                        return wrapParams(0, "request err" + result, callback);
                    }

                }
                catch (UnknownHostException unknownHostException) {
                    unknownHostException.printStackTrace();
                    // A host name that cannot be resolved gives code -1 with a fixed message;
                    // codes 0 and -1 both end in OnRequestError.
                    return wrapParams(-1, "校验域名解析错误",callback);

                }
                catch (SocketException socketException) {
                    socketException.printStackTrace();
                    // Refused or reset connections land here, since ConnectException is a
                    // SocketException.
                    return wrapParams(-1, "网络请求超时,请重试",callback);
                }
                catch (IOException ioException) {
                    // Other I/O failures, SocketTimeoutException among them (it is not a
                    // SocketException), fall through to the error result below.
                    ioException.printStackTrace();
                }
                finally {
                    if(connection!=null){
                        connection.disconnect();
                    }

                }


                // Reached only through the IOException branch, because every other path returns
                // inside the try.
                return wrapParams(-1, "网络请求超时,请重试",callback);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                Log.d("onProgressUpdate", Integer.toString(values[0]));
            }

            /***
             * nCode为1表示url执行成功，否则表示url执行失败*/
            @Override
            protected void onPostExecute(Object jData) {

                // A String returned by doInBackground's argument checks fails the instanceof test
                // and is only logged; a null result triggers nothing.
                if (jData != null) {
                    if (jData instanceof JSONObject) {
                        try {
                            // A code of 1 passes the body text to OnRequestSuccess; 0 or -1 passes
                            // the message to OnRequestError.
                            if (((JSONObject) jData).getInt("nCode") == 1) {
                                if (((JSONObject) jData).get("callback") != null) {
                                    Object success = ((JSONObject) jData).get("callback");
                                    ((RequestCallback) success).OnRequestSuccess(((JSONObject) jData).getString("result"));
                                }
                            }
                            else {
                                if (((JSONObject) jData).get("callback") != null) {
                                    Object fail = ((JSONObject) jData).get("callback");
                                    ((RequestCallback) fail).OnRequestError(((JSONObject) jData).getString("result"));
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("onPostExecute", "parse JSON error!!!");
                            e.printStackTrace();
                        }
                    }
                    else {
                        Log.e("onPostExecute", "http response return type is error");
                    }
                }

            }

            @Override
            protected Object doInBackground(Object... params) {
                Object response = null;
                // Each rejection here returns a String instead of a JSONObject, so no callback
                // runs; a null callback also fails the instanceof check on params[4].
                if (params.length != 5) {
                    return "params size wrong!";
                }
                if (!(params[0] instanceof Integer)/*比较对象是否属于该类*/) {

                    return "params iMethod type wrong!";
                }
                if (!(params[1] instanceof URL)) {
                    return "params url type wrong!";
                }
                // The header map at params[2] is not type-checked, and a null map selects the
                // default headers; the body may also be null.
                if (params[3] != null && !(params[3] instanceof
                        JSONObject)) {
                    return "params params wrong!";
                }
                if (!(params[4] instanceof RequestCallback)) {
                    return "params callback wrong!";
                }

                /*****
                 * 切换执行哪种http方式*/
                //Represent the iMethod of the request
                switch ((Integer) params[0]) {
                    // Only GET and POST are handled. Any other method leaves response null, so
                    // the callback never fires.
                    case BaseTask.Method.GET:
                        response = doGetRequest((URL)params[1], (Map<String,
                                String>)params[2], (JSONObject)params
                                [3], (RequestCallback)params[4]);
                        break;
                    case BaseTask.Method.POST:
                        response = doPostRequest((URL)params[1], (Map<String,
                                String>)params[2], (JSONObject)params
                                [3], (RequestCallback)params[4]);
                        break;
                }
                return response;
            }
        }.execute(params);
    }
}
