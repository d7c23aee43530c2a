/*
 * Keeps a user name and password in memory and mirrors them to the "MCSAccount" SharedPreferences
 * file. The constructor loads both values, and the getters return the cached copies. SaveData
 * writes back only when either value has changed.
 */
package com.elrotix.mcsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MCSAccountParcel
{
    private String TAG = "MCSAccountParcel";

    private String sSharePreferenceName = "MCSAccount";
    private Context mContext;
    private String sUserName;
    private String sUserPWD;

    public MCSAccountParcel(Context context)
    {
        mContext = context;
        ReadData();
    }

    protected void ReadData()
    {
        if (mContext == null)
        {
            Log.e(TAG, "context was null");
            return;
        }

        // Missing keys read as "".
        SharedPreferences sp = mContext.getSharedPreferences(sSharePreferenceName, Context.MODE_PRIVATE);
        sUserName = sp.getString("UName", "");
        sUserPWD = sp.getString("UPWD", "");
    }

    protected void WriteData()
    {
        SharedPreferences sp = mContext.getSharedPreferences(sSharePreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UName", sUserName);
        editor.putString("UPWD", sUserPWD);
        editor.commit();
    }

    public final String GetUserName()
    {
        return sUserName;
    }

    public final String GetUserPWD()
    {
        return sUserPWD;
    }

    public void SaveData(String sName, String sPWD)
    {
        // Skipping identical values avoids a disk write. WriteData uses commit, which is
        // synchronous, so the save has finished when SaveData returns.
        if(sName.equals(sUserName) && sPWD.equals(sUserPWD))
            return;

        sUserName = sName;
        sUserPWD = sPWD;
        WriteData();
    }
}
