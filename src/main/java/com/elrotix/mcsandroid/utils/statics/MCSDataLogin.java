/*
 * Collects one login check's outcome and timing and posts it as a JSON envelope with ADUin, Topic
 * and Content at the top level. Callers set account, ADUin, result, and then the start and stop
 * timestamps. setStopLoginTime derives the auth duration from the start time already stored, so
 * the start must be set first. sendData builds the payload with spawnData. Outside DEBUG it posts
 * the payload to the resource URL with the constructor's callback; in DEBUG it only logs it.
 */
package com.elrotix.mcsandroid.utils.statics;

import android.content.Context;
import android.util.Log;

import com.elrotix.mcsandroid.MCSApplication;
import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.http.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录校验数据统计
 *
 *
 */
public class MCSDataLogin extends InnerSendData
{
    private String TAG = "Android";
    private String sTopic = "MCSAppLogin";
    private String sADYUin;
    private String sAccount;
    private String sAPPVersion; // mcs version
    private String sUploadURL;
    private long lStartTime; // 用户登录校验请求开始时间
    private long lStopTime; // 用户登录校验结束时间
    /**
     * Set by setStopLoginTime; stays 0 until then.
     */
    private int iAuthTime;
    private boolean bLoginSuccess; // 用户登录表示位
    private Context mContext;
    private RequestCallback callback_;

    public MCSDataLogin(Context context, RequestCallback callback)
    {
        mContext = context;
        // The upload URL is read from resources once here; setUploadURL can replace it later.
        setUploadURL(mContext.getString(R.string.mcs_login_upload_url));
        setRequestCallback(callback);
        setAppVersion(MCSApplication.getAppVersion());

        mContext = context;
    }

    /**
     * 设置Request回调接口
     *
     * @param callback 回调接口
     */
    public void setRequestCallback(RequestCallback callback)
    {
        callback_ = callback;
    }

    /**
     * 设置用户登录上传URL
     *
     * @param sURL 用户登录上传URL
     */
    public void setUploadURL(String sURL)
    {
        sUploadURL = sURL;
    }

    /**
     * 设置ADUin
     *
     * @param sUin
     */
    public void setADUin(String sUin)
    {
        sADYUin = sUin;
    }

    /**
     * 设置账户
     *
     * @param sAccount
     */
    public void setAccount(String sAccount)
    {
        this.sAccount = sAccount;
    }

    /**
     * 设置应用版本信息
     *
     * @param sVersion
     */
    public void setAppVersion(String sVersion)
    {
        this.sAPPVersion = sVersion;
    }


    /**
     * 设置鉴权结果
     *
     * @param bLoginSuccess
     */
    public void setLoginRes(boolean bLoginSuccess)
    {
        this.bLoginSuccess = bLoginSuccess;
    }

    /**
     * 设置登录鉴权时间
     *
     * @param iAuthTime
     */
    public void setAuthTime(int iAuthTime)
    {
        this.iAuthTime = iAuthTime;
    }

    /**
     * 设置登录开始时间戳
     *
     * @param lStartTime 开始时间戳
     */
    public void setStartLoginTime(long lStartTime)
    {
        this.lStartTime = lStartTime;
    }

    /**
     * 设置登录结束时间戳
     *
     * @param lStopTime 结束时间戳
     */
    public void setStopLoginTime(long lStopTime)
    {
        this.lStopTime = lStopTime;
        // Duration is stop minus start, in whatever unit the timestamps use: start 1000 and stop
        // 1350 give 350. A start that was never set counts as 0, and differences beyond int range
        // wrap on the cast.
        setAuthTime((int) (lStopTime - lStartTime));
    }

    /**
     * 返回ADUin
     *
     * @return 返回 ADUin
     */
    public final String getADUin()
    {
        return sADYUin;
    }

    /**
     * 返回Account 信息
     *
     * @return sAccount
     */
    public final String getAccount()
    {
        return sAccount;
    }

    /**
     * 返回APP版本信息
     *
     * @return sAPPVersion
     */
    public final String getAppVersion()
    {
        return sAPPVersion;
    }

    /**
     * 返回登录结果信息
     *
     * @return bLoginSuccess
     */
    public final boolean getLoginRes()
    {
        return bLoginSuccess;
    }

    /**
     * 返回登录时间
     *
     * @return lStopTime
     */
    public final long getLoginTime()
    {
        // The reported login time is the stop timestamp, not the start.
        return lStopTime;
    }

    /**
     * 返回鉴权耗时
     *
     * @return iAuthTime
     */
    public final int getAuthTime()
    {
        return iAuthTime;
    }

    public void sendData() throws JSONException
    {
        JSONObject data = spawnData();

        // In DEBUG the payload is only logged and never sent.
        if (MCSApplication.DEBUG)
            Log.d("sendData_Login", data.toString());
        else
        {
            super.sendData(sUploadURL, data, callback_);
        }
    }


    protected JSONObject spawnData() throws JSONException
    {
        JSONObject obContent = new JSONObject();
        // DeviceID is read from MCSApplication when the payload is built, rather than stored in
        // this object.
        obContent.put("DeviceID", MCSApplication.getAndroidID());
        obContent.put("LoginTimestamp", lStopTime);
        obContent.put("Account", sAccount);
        // AuthRes is false if setLoginRes was never called.
        obContent.put("AuthRes", bLoginSuccess);
        obContent.put("AuthTime", iAuthTime);
        obContent.put("AppVersion", sAPPVersion);
        obContent.put("Plat", TAG);

        JSONObject obj = new JSONObject();
        // ADUin sits beside Topic in the outer object, not inside Content with the other fields.
        obj.put("ADUin", sADYUin);
        obj.put("Topic", sTopic);
        obj.put("Content", obContent);

        return obj;
    }
}
