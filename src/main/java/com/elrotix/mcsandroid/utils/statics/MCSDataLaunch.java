/*
 * Reports the app's first launch one time per install. The constructor fills device ID, system
 * version and app version from MCSApplication. init then reads and at once clears an isFirstLaunch
 * flag in the MCSAndroid preferences, recording the activation time in milliseconds. sendData
 * wraps the fields in a Topic/Content envelope and posts it only when the flag was set and the
 * build is not DEBUG; a DEBUG build only logs it.
 */
package com.elrotix.mcsandroid.utils.statics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrotix.mcsandroid.MCSApplication;
import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.http.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序普通统计及首次激活统计
 *
 *
 */
public class MCSDataLaunch extends InnerSendData
{
    private String TAG = "Android";
    /**
     * Topic sent in the envelope; the preferences file is named by sName instead.
     */
    private final String sTopic = "MCSAppFtLaunch";
    private final String sName = "MCSAndroid";

    private String sVersion = ""; // 系统版本
    private String sDeviceID;
    private String sAPPVersion;
    private Context mContext;
    private long lActivatedTime; // 应用激活时间戳，单位毫秒
    private boolean bFirstLaunch = false; // 是否首次激活

    private RequestCallback callback_;

    public MCSDataLaunch(Context context, RequestCallback callback)
    {
        this.mContext = context;

        setRequestCallback(callback);
        setDeviceID(MCSApplication.getAndroidID());
        setSysVersion(MCSApplication.getSysVersion());
        setAppVersion(MCSApplication.getAppVersion());

        // init reads preferences through mContext, so it runs after that field is assigned.
        init();
    }

    /**
     * 设置回调函数
     * @param callback
     */
    public void setRequestCallback(RequestCallback callback)
    {
        callback_ = callback;
    }

    /**
     * 设置设别唯一标识ID
     *
     * @param sID
     */
    public void setDeviceID(String sID)
    {
        sDeviceID = sID;
    }

    /**
     * 设置系统版本
     *
     * @param sVersion
     */
    public void setSysVersion(String sVersion)
    {
        this.sVersion = sVersion;
    }

    /**
     * 设置激活时间戳
     * @param sTime
     */
    public void setActivatedTime(long sTime)
    {
        lActivatedTime = sTime;
    }

    /**
     * 设置app Version 版本
     * @param sAPPVersion
     */
    public void setAppVersion(String sAPPVersion)
    {
        this.sAPPVersion = sAPPVersion;
    }

    public final String getDeviceID()
    {
        return sDeviceID;
    }

    public final String getSysVersion()
    {
        return sVersion;
    }

    public final long getActivatedTime()
    {
        return lActivatedTime;
    }

    public final String getAPPVersion()
    {
        return sAPPVersion;
    }

    public final boolean isFirstLaunch()
    {
        return bFirstLaunch;
    }

    /**
     * 上传启动日志信息
     *
     * @throws JSONException
     */
    public void sendData() throws JSONException
    {
        // Any instance created after the first run on an install has bFirstLaunch false and sends
        // nothing.
        if (!bFirstLaunch)
            return;

        JSONObject obContent = new JSONObject();
        obContent.put("DeviceID", sDeviceID);
        obContent.put("Plat", TAG);
        obContent.put("SysVersion", sVersion);
        obContent.put("ActivatedTime", lActivatedTime);
        obContent.put("AppVersion", sAPPVersion);

        JSONObject data = new JSONObject();
        data.put("Topic", sTopic);
        data.put("Content", obContent);

        if (MCSApplication.DEBUG)
            Log.d("MCSDataLaunch", data.toString());

        // The upload URL comes from a string resource and the callback from the constructor.
        if (!MCSApplication.DEBUG)
        {
            super.sendData(mContext.getString(R.string.mcs_first_launch_upload_url), data, callback_);
        }
    }

    /**
     *
     * 初始化
     */
    protected void init()
    {
        SharedPreferences sp = mContext.getSharedPreferences(sName, Context.MODE_PRIVATE);
        // A missing key defaults to true, so only an install with no stored flag counts as a first
        // launch.
        bFirstLaunch = sp.getBoolean("isFirstLaunch", true);

        if (bFirstLaunch)
        {
            SharedPreferences.Editor editor = sp.edit();
            // The flag is written false right away, before any upload, so later instances never
            // send, whether or not this instance's sendData succeeds.
            editor.putBoolean("isFirstLaunch", false);
            editor.commit();

            setActivatedTime(System.currentTimeMillis());
        }
    }
}
