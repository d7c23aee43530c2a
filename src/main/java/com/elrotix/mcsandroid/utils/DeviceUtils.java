/*
 * Provides a device identifier that persists across launches by keeping it in a private SQLite
 * database owned by the app. GainDeviceUID creates the table on demand and returns the code stored
 * under a fixed key. On the first call it generates a new code and stores it.
 */
package com.elrotix.mcsandroid.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.UUID;

public class DeviceUtils
{
    private static String sDeviceID = "";
    private static final String sKeyName = "AodianID";
    private static final String sDBName = "ElroTixMCSDB.db";
    public static void RequestPermissionDynamic()
    {
    }

    /**
     * 使用数据库存储device 的创建sql
     * 首次进入数据库判断device是否存在，
     * 不存在则创建device 并存储在数据库
     * 否则 获取device
     * @param context
     * @return
     */
    public static final String GainDeviceUID(Context context)
    {

        if(context != null)
        {
            // The database is opened and closed on every call, so nothing is held between calls
            // and each call pays the cost of opening it.
            SQLiteDatabase db = context.openOrCreateDatabase(sDBName, Context.MODE_PRIVATE, null);
            String sql = "create table if not exists Device(ID text primary key,code text)";
            db.execSQL(sql);
            sql = "select code from Device where ID = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{sKeyName});
            String deviceID = "";
            // Only the first row is read; ID is the primary key, so at most one row can match.
            if (cursor.moveToNext()){
                int index=cursor.getColumnIndex("code");
                deviceID = cursor.getString(index);
                Log.d("GainDeviceUID","==> DeviceID"+deviceID);
            }
            if(deviceID == ""){
                // A fresh "MCS"-prefixed random UUID is inserted under the fixed key, so later
                // calls find this same value and return it.
                deviceID = "MCS"+UUID.randomUUID().toString();
                sql = "insert into Device values(?,?)";
                db.execSQL(sql, new Object[]{sKeyName, deviceID});
                Log.d("GainDeviceUID","==> DeviceID"+deviceID);
            }
            cursor.close();
            db.close();
            return deviceID;
        }
        return null;
    }
}
