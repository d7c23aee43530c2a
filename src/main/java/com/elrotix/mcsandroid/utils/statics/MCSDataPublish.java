/*
 * Records one broadcast publish attempt and posts it as a Topic/Content JSON envelope. The record
 * holds status, publish URL, start and stop timestamps, resolution, type, network and an exception
 * message. The constructor stores the context and callback; init then loads the upload URL from a
 * string resource and fills device ID and app version from MCSApplication. setStopTime also
 * samples the current network. sendData builds the payload with spawnData, which resets the
 * exception message, and posts it only outside DEBUG builds.
 */
package com.elrotix.mcsandroid.utils.statics;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.elrotix.mcsandroid.MCSApplication;
import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.http.RequestCallback;
import com.elrotix.mcsandroid.network.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MCS Publish Operation Statics Data
 *
 */
public class MCSDataPublish extends InnerSendData
{
    public static final String WIFI = "wifi";
    public static final String MOBILE = "mobile";

    private final String TAG = "Android";
    private final String sTopic = "MCSAppPub";

    private String sDeviceID;
    private String sAppVersion;
    /**
     * Sent as Status; null until setBroadcastStatus runs, then the text true or false.
     */
    private String sStatus; // 发布状态
    private String sPubURL;
    private long lStartTime;
    private long lStopTime;
    private boolean bPubSuccess = false; // 发布状态
    private String sType;
    private String sDefinition;
    private String sNetWork; // 网络信息
    private Context mContext;
    /**
     * Starts as normal, and every spawnData call resets it to normal, so a message set through
     * setExceptionMessage applies to one report only.
     */
    private String sExceptionMessage = "normal"; // 默认业务逻辑转换异常码
    private String sUploadURL; // 发送URL
    private RequestCallback callback_;

    public MCSDataPublish(Context context, RequestCallback callback)
    {
        mContext = context;
        setRequestCallback(callback);

        // init reads resources through mContext, which is assigned before this call.
        init();
    }

    protected void init()
    {
        setUploadURL(mContext.getString(R.string.mcs_broadcast_upload_url));
        setDeviceID(MCSApplication.getAndroidID());
        setAppVersion(MCSApplication.getAppVersion());
    }

    /**
     * 设置上传匹配URL地址
     *
     * @param sURL 上传匹配URL地址
     */
    public void setUploadURL(String sURL)
    {
        sUploadURL = sURL;
    }

    /**
     * 设置回调接口
     * @param callback 回调接口
     */
    public void setRequestCallback(RequestCallback callback)
    {
        this.callback_ = callback;
    }

    /**
     * 设置DeviceID
     * @param sID DeviceID
     */
    public void setDeviceID(String sID)
    {
        sDeviceID = sID;
    }

    /**
     * 设置MCS版本
     *
     * @param sVersion
     */
    public void setAppVersion(String sVersion)
    {
        sAppVersion = sVersion;
    }

    /**
     * 设置MCS发布标记信息
     *
     * @param bSuccess
     */
    public void setBroadcastStatus(boolean bSuccess)
    {
        this.bPubSuccess = bSuccess;
        // 上报数据中的Status读取sStatus
        this.sStatus = Boolean.toString(bSuccess);
    }

    /**
     * 设置发布URL
     *
     * @param sURL
     */
    public void setPublishURL(String sURL)
    {
        sPubURL = sURL;
    }

    /**
     * 设置发布开始时间戳
     *
     * @param lStartTime
     */
    public void setStartTime(long lStartTime)
    {
        this.lStartTime = lStartTime;
    }

    /**
     * 设置发布结束时间戳
     *
     * @param lStopTime
     */
    public void setStopTime(long lStopTime)
    {
        this.lStopTime = lStopTime;

        // 发布结束时判断当前网络模式
        Pair<Boolean, Boolean> ret = NetWorkUtil.CheckForNetwork(mContext);
        // If first is true, wifi is chosen even when second is also true. If both are false,
        // sNetWork keeps its earlier value, which is null for a new object.
        if (ret.first)
            setNetwork(MCSDataPublish.WIFI);
        else if (ret.second)
            setNetwork(MCSDataPublish.MOBILE);
    }

    /**
     * 设置发布类型
     *
     * @param sType
     */
    public void setPublishType(String sType)
    {
        this.sType = sType;
    }

    /**
     * 设置解析度
     *
     * @param sDefinition
     */
    public void setDefinition(String sDefinition)
    {
        this.sDefinition = sDefinition;
    }

    /**
     * 设置网络状态
     *
     * @param sNetWork
     */
    public void setNetwork(String sNetWork)
    {
        this.sNetWork = sNetWork;
    }

    /**
     * 设置异常码
     *
     * @param sMessage
     */
    public void setExceptionMessage(String sMessage)
    {
        sExceptionMessage = sMessage;
    }

    /**
     * 返回用户唯一ID
     *
     * @return DeviceID
     */
    public final String getDeviceID()
    {
        return this.sDeviceID;
    }

    /**
     * 返回APP版本信息
     *
     * @return AppVersion
     */
    public final String getAppVersion()
    {
        return sAppVersion;
    }

    /**
     * 返回MCS 发布标记
     *
     * @return PubStatus
     */
    public final String getBroadStatus()
    {
        return sStatus;
    }

    /**
     * 返回发布URL
     *
     * @return PubURL
     */
    public final String getPubURL()
    {
        return sPubURL;
    }

    /**
     * 返回发布开始时间
     *
     * @return lStartTime
     */
    public final long getStartTime()
    {
        return lStartTime;
    }

    /**
     * 返回发布结束时间
     *
     * @return lStopTime
     */
    public final long getStopTime()
    {
        return lStopTime;
    }

    /**
     * 返回发布类型
     *
     * @return Type
     */
    public final String getPubType()
    {
        return sType;
    }

    /**
     * 返回解析度信息
     *
     * @return Definition
     */
    public final String getPubDefinition()
    {
        return sDefinition;
    }

    /**
     * 返回网络状态
     *
     * @return NetWork
     */
    public final String getNetworkType()
    {
        return sNetWork;
    }

    /**
     * 返回异常码
     *
     * @return ExceptionMsg
     */
    public final String getExceptionMessage()
    {
        return sExceptionMessage;
    }

    /**
     * 上传当前结果
     *
     * @throws JSONException
     */
    public void sendData() throws JSONException
    {
        // Building the payload resets the exception message here, even in DEBUG, where nothing is
        // sent.
        JSONObject data = spawnData();

        if (MCSApplication.DEBUG)
        {
            Log.d("MCSDataPublish", data.toString());
        }

        // Non-debug builds post the payload with the constructor's callback.
        if (!MCSApplication.DEBUG)
        {
            super.sendData(sUploadURL, data, callback_);
        }
    }

    protected JSONObject spawnData() throws JSONException
    {
        JSONObject obContent = new JSONObject();
        obContent.put("DeviceID", sDeviceID);
        // JSONObject.put replaces an existing key, so the value that ends up under Plat is TAG
        // from the final put.
        obContent.put("Plat", "Android");
        obContent.put("AppVersion", sAppVersion);
        obContent.put("Status", sStatus);
        obContent.put("StartPubTime", lStartTime);
        obContent.put("FinishPubTime", lStopTime);
        obContent.put("OutResolution", sDefinition);
        obContent.put("NetWork", sNetWork);
        obContent.put("Exception", sExceptionMessage);
        obContent.put("PubURL", sPubURL);
        obContent.put("Type", sType);
        obContent.put("Plat", TAG);

        // The reset comes after the message was copied into the payload, so this report keeps it
        // and the next one starts from normal.
        sExceptionMessage = "normal";

        JSONObject obj = new JSONObject();
        obj.put("Content", obContent);
        obj.put("Topic", sTopic);

        return obj;
    }
}
