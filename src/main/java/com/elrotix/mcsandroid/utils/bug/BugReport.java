/*
 * Captures crash context in a private SharedPreferences file so it can be sent to a server on a
 * later run. Static setters fill the fields. saveData stamps the time in seconds and writes the
 * fields together with ActionWatcher's JSON. getData reads that record back one time and clears
 * it. reportBug posts the record, and sendDumpFile queues an upload of the dump file that
 * CrashHandler names. initHttpReporter must run first with a non-null Application, because both
 * storage methods read preferences through it.
 */
package com.elrotix.mcsandroid.utils.bug;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrotix.mcsandroid.http.BaseTask;
import com.elrotix.mcsandroid.http.HttpException;
import com.elrotix.mcsandroid.http.HttpRequestManager;
import com.elrotix.mcsandroid.http.Request;
import com.elrotix.mcsandroid.http.RequestCallback;
import com.elrotix.mcsandroid.http.Response;
import com.elrotix.mcsandroid.http.file.FileUploadTask;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bug report
 *
 */
public class BugReport
{
    /**
     * Values meant for setType; the type is stored and reported as a plain string.
     */
    public final static String TYPE_QR_CODE = "QRCODE";
    public final static String TYPE_RTMP = "RTMP";
    public final static String TYPE_MCS = "MCS";

    private static Application app;
    private static String TAG = "Android";
    private static String sType;
    /**
     * Name of the preferences file shared by saveData and getData; a saved record is only found
     * when both use this same name.
     */
    private static String sTopic = "MCSAppCrash";

    private static String sDeviceID; // 设备 id
    /**
     * Fields that start as noData are reported as that placeholder if never set; sType, sDeviceID,
     * sVersion and sSysVersion start as null instead.
     */
    private static String sAccount = "noData"; // MCS 账户
    private static String sUin = "noData"; // 奥点ADUin
    /**
     * saveData sets this in whole seconds, not milliseconds.
     */
    private static long lTime; // 崩溃时间戳
    private static String sVersion; // mcs sdk version
    private static String sSysVersion;
    private static String sPublishURL = "noData";
    private static String sDefinition = "noData";

    public static void setType(String type)
    {
        sType = type;
    }

    public static void setDeviceID(String sDevice)
    {
        sDeviceID = sDevice;
    }

    public static void setMCSAccount(String account)
    {
        sAccount = account;
    }

    public static void setAodianUIN(String Uin)
    {
        sUin = Uin;
    }

    public static void setCurTime(long sTimestamp)
    {
        lTime = sTimestamp;
    }

    public static void setVersion(String version)
    {
        sVersion = version;
    }

    public static void setSysVersion(String sVersion)
    {
        sSysVersion = sVersion;
    }

    public static void setPubURL(String sURL)
    {
        sPublishURL = sURL;
    }

    public static void setDefinition(String Definition)
    {
        sDefinition = Definition;
    }

    public static void reportBug(String sURL)
    {
        try
        {
            JSONObject header = null;
            // A null result means there is no saved record, so nothing is posted. A non-null
            // result has already been deleted from storage, so if the POST fails, the same record
            // is not offered again.
            if ( (header = getData()) != null)
            {
                Log.d("reportBug", header.toString());
                URL url = new URL(sURL);
                // Sends the record through HttpRequestManager as a POST; both callbacks are empty,
                // so success and failure are ignored.
                HttpRequestManager.sendHttpRequest(BaseTask.Method.POST, url, null, header, new RequestCallback()
                {
                    @Override
                    public void OnRequestSuccess(Object data)
                    {

                    }

                    @Override
                    public void OnRequestError(String errMsg)
                    {

                    }
                });
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            Log.e("BugReport","spawn data error");
        }
        catch (MalformedURLException ex)
        {
            // A malformed sURL is only printed, and nothing is sent.
            ex.printStackTrace();
        }
    }

    /**
     * 发送崩溃dump 文件
     *
     * @param sURL 发送地址
     */
    public static void sendDumpFile(String sURL)
    {
        final String filename = CrashHandler.GetInstance().getDumpFileName();
        Log.d("sendDumpFile", String.valueOf(filename));

        // With no dump file name there is nothing to upload, so no task is queued.
        if (filename == null || filename.isEmpty())
            return;

        Response.Listener<String> listener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {

            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(HttpException error)
            {

            }
        };

        // This anonymous subclass supplies the captured filename as the upload path. The task is
        // handed to the Request singleton rather than run here, and its listeners ignore the
        // outcome.
        FileUploadTask newTask = new FileUploadTask(BaseTask.Method.POST, sURL, null, listener, errListener)
        {
            @Override
            public String getUploadPath()
            {
                return filename;
            }
        };

        Request.getInstance().postTask(newTask);
    }

    /**
     * 获取应用崩溃现场数据
     *
     * @return JSONObject
     * @throws JSONException
     */
    protected static JSONObject getData() throws JSONException
    {
        JSONObject obj = null;
        // Needs initHttpReporter to have set app; before that, app is null here.
        SharedPreferences sp = app.getSharedPreferences(sTopic, Context.MODE_PRIVATE);

        // unavailable crash data
        if (!sp.contains("DeviceID"))
            return null;

        obj = new JSONObject();

        Log.d("getData",sp.getString("DeviceID", "noData"));
        // Each missing key falls back to noData, or to 0 for DumpTimestamp and unknown for
        // DumpStatus. Plat comes from the current TAG, not from the stored value.
        obj.put("DeviceID", sp.getString("DeviceID", "noData"));
        obj.put("ADUin", sp.getString("ADUin", "noData"));
        obj.put("DumpTimestamp", sp.getLong("DumpTimestamp", 0));
        obj.put("DumpStatus", sp.getString("DumpStatus", "unknown"));
        obj.put("Account", sp.getString("Account", "noData"));
        obj.put("Type", sp.getString("Type", "noData"));
        obj.put("Plat", TAG);
        obj.put("PubURL", sp.getString("PubURL", "noData"));
        obj.put("OutResolution", sp.getString("OutResolution", "noData"));
        obj.put("ToolVersion", sp.getString("ToolVersion", "noData"));
        obj.put("SysVersion", sp.getString("SysVersion", "noData"));

        // Clearing after the read makes the record one-shot: later calls return null until
        // saveData writes again.
        sp.edit().clear().commit();

        return obj;
    }

    /**
     * 保存应用崩溃现场数据
     * 当应用下次启动时检测shared preference 是否有数据，读取后清除数据
     *
     * @throws JSONException
     */
    protected static void saveData() throws JSONException
    {
        SharedPreferences sp = app.getSharedPreferences(sTopic, Context.MODE_PRIVATE);

        // 保存当前时间戳，默认以秒为单位
        BugReport.setCurTime(System.currentTimeMillis() / 1000);
        // Uses the same file and keys that getData reads; DeviceID is the key getData checks to
        // decide whether a record exists.
        SharedPreferences.Editor editor = sp.edit();

        //HeaderBased
        Log.d("saveData",sDeviceID);
        editor.putString("DeviceID", sDeviceID);
        editor.putString("ADUin", sUin);
        //PublishBased
        editor.putLong("DumpTimestamp", lTime);
        // Captures ActionWatcher's current action, detail and activity as a JSON string, so the
        // record shows what the app was doing when it was saved.
        editor.putString("DumpStatus", ActionWatcher.GetActionInfo().toString());
        editor.putString("Account", sAccount);
        editor.putString("Type", sType);
        editor.putString("Plat", TAG);
        editor.putString("PubURL", sPublishURL);
        editor.putString("OutResolution", sDefinition);
        editor.putString("ToolVersion", sVersion);
        editor.putString("SysVersion", sSysVersion);
        // commit writes synchronously before returning, unlike apply, so the record is stored by
        // the time this method ends.
        editor.commit();
    }

    /**
     * 初始化
     *
     * @param application
     */
    public static void initHttpReporter(Application application)
    {
        // A null application is ignored, which leaves app unset and CrashHandler uninitialised.
        if (application != null)
        {
            BugReport.app = application;
            CrashHandler.GetInstance().init(application);
        }
    }
}
