/*
 * Holds the user's broadcast settings: camera facing, flash, microphone, audio-only mode, a beauty
 * level and the output resolution. They are backed by a SharedPreferences file named after TAG.
 * The constructor loads every value, the setters change only the in-memory copy, and SaveData
 * writes all six back at once. The resolution is stored as a label, and each GetResolution call
 * turns it into a width and height pair through DefinitionMap.
 */
package com.elrotix.mcsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

public class MCSBroadcastConfig
{
    /**
     * TAG is also the preferences file name, so changing it would leave settings saved under the
     * old name unread.
     */
    private String TAG = "MCSBroadcastConfig";

    private boolean bMicOn;//麦克风开启标志
    private boolean bFrontCamera;//是否开启前置摄像头
    private boolean bFlashLightOn;//闪光灯开启标志
    private boolean bBroadByAudio;//是否只开启声音直播
    private int iWhiteSkinVal;//美颜参数
    private String sOutResolution;//直播分辨率

    private Context mContext;


    public MCSBroadcastConfig(Context context)
    {
        mContext = context;
        ReadData();
    }

    public final boolean IsFrontCamera()
    {
        return bFrontCamera;
    }

    public final boolean IsFlashLightOn()
    {
        return bFlashLightOn;
    }

    public final boolean IsMicOn()
    {
        return bMicOn;
    }

    public final int GetWhiteSkinVal()
    {
        return iWhiteSkinVal;
    }

    public final Pair<Integer, Integer> GetResolution()
    {
        // No label matches the default "960*540", so with that value this returns the 960x540
        // fallback.
        return DefinitionMap.ConvertStrDef2IntVal(sOutResolution);
    }

    public final boolean IsBroadcastByAudio()
    {
        return bBroadByAudio;
    }

    public void EnableFrontCamera(boolean bEnable)
    {
        bFrontCamera = bEnable;
    }

    public void EnableFlashLightOn(boolean bEnable)
    {
        bFlashLightOn = bEnable;
    }

    public void EnableMic(boolean bEnable)
    {
        bMicOn = bEnable;
    }

    /**
     * No range check is done here; constants defines 0 and 50 as the bounds.
     */
    public void SetWhiteSkinVal(int val)
    {
        iWhiteSkinVal = val;
    }

    public void SetOutResolution(int width, int height)
    {
        // Only the heights 270, 360, 540, 720 and 1080 produce a label; any other height stores
        // null.
        sOutResolution = DefinitionMap.ConvertIntVal2Str(width, height);
    }

    public void SetAudioBroadcast(boolean bEnable)
    {
        bBroadByAudio = bEnable;
    }

    protected void ReadData()
    {
        if(mContext == null)
        {
            Log.e(TAG, "context is null!!!");
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        bFrontCamera = sp.getBoolean("FrontCamera", false);
        bFlashLightOn = sp.getBoolean("FlashLightOn", false);
        bMicOn = sp.getBoolean("MicOn", false);
        iWhiteSkinVal = sp.getInt("WhiteSkinVal", 0);
        // Missing keys give false, 0 and "960*540", so on a first run every switch is off.
        sOutResolution = sp.getString("OutResolution", "960*540");
        bBroadByAudio = sp.getBoolean("BroadByAudio", false);
    }

    protected void WriteData()
    {
        if(mContext == null)
        {
            Log.e(TAG, "context is null!!!");
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("FrontCamera", bFrontCamera);
        editor.putBoolean("FlashLightOn", bFlashLightOn);
        editor.putBoolean("MicOn", bMicOn);
        editor.putInt("WhiteSkinVal", iWhiteSkinVal);
        editor.putString("OutResolution", sOutResolution);
        editor.putBoolean("BroadByAudio", bBroadByAudio);
        editor.commit();
    }

    public void SaveData()
    {
        WriteData();
    }
}
