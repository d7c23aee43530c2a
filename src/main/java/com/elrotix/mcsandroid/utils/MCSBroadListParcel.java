/*
 * Keeps a list of named broadcast entries and stores it as JSON strings in one of two
 * SharedPreferences files, chosen by the type passed to the constructor. The constructor loads
 * that file into BroadList. AddItem, UpdateItem and RemoveData change only memory, so SaveData or
 * UpdateParams must be called to rewrite the file. Entries are stored under the keys "list1",
 * "list2" and so on, and WrapWriteData and WrapReadData convert between MCSBroadStruct and its
 * JSON form.
 */
package com.elrotix.mcsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MCSBroadListParcel
{
    private String TAG = "MSCBroadListParcel";
    public static final int TYPE_RTMP_BROADCAST = 1;
    public static final int TYPE_QRCODE_BROADCAST = 2;


    private int iType = TYPE_RTMP_BROADCAST;//表示直播地址类型
    private static String sBroadcastByRtmp = "MCSBroadTypeRTMP";//记录rtmp方式直播的播放地址
    private static String sBroadcastByQRCode = "MCSBroadTypeQRCode";//记录二维码校验方式的播放列表
    /**
     * ReadData and WriteData overwrite this with the file name they last used. For a known type,
     * it therefore names that type's file after construction rather than holding this initial
     * value.
     */
    private String sSharePreferenceName = "MCSBroadList";//保存播放地址列表名

    private Context mContext;
    private List<MCSBroadStruct> BroadList = new ArrayList<MCSBroadStruct>(0);

    public MCSBroadListParcel(Context context, int nType)
    {
        mContext = context;
        iType = nType;
        // An unknown type reads nothing and leaves the list empty; SaveData then writes nothing
        // either.
        switch(iType)
        {
            case TYPE_RTMP_BROADCAST:
                ReadData(sBroadcastByRtmp);
                break;
            case TYPE_QRCODE_BROADCAST:
                ReadData(sBroadcastByQRCode);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it are written by the next
     * SaveData.
     */
    public List<MCSBroadStruct> GetList()
    {
        return BroadList;
    }

    public final int GetConfigType()
    {
        return iType;
    }

    public boolean AddItem(MCSBroadStruct item)
    {
        if(item == null)
            return false;

        if(!BroadList.isEmpty())
        {
            for(int i=0;i < BroadList.size();i++)
            {
                // Entries are keyed by name. An item whose name matches an existing entry
                // overwrites that entry in place through SetVal, and the caller's object is not
                // stored; otherwise the item object itself is appended.
                if(BroadList.get(i).GetName().equals(item.GetName()))//有相同名字的情况更新参数
                {
                    BroadList.get(i).SetVal(item);
                    return true;
                }
            }

            BroadList.add(item);
        }
        else
        {
            BroadList.add(item);
        }
        return true;
    }

    public boolean UpdateItem(int pos, MCSBroadStruct item)
    {
        if(item == null)
            return false;

        // An empty list reports success without storing anything. Otherwise pos must lie in
        // 0..size-1; a negative pos matches no index in the loop and returns false.
        if(BroadList.isEmpty())
        {
            return true;
        }
        else
        {
            if(BroadList.size() < pos+1)
                return false;

            for(int i=0;i < BroadList.size();i++)
            {
                if(pos == i)
                {
                    BroadList.get(i).SetVal(item);
                    return true;
                }
            }
        }

        return false;
    }

    public boolean UpdateParams(List<MCSBroadStruct> list, int nType)
    {
        if(list == null || list.isEmpty())
            return false;

        // List.equals compares elements with the identity equals that MCSBroadStruct inherits, so
        // only a list holding the same objects in the same order counts as unchanged.
        if(list.equals(BroadList))
            return false;//没有更新过 则不更新数据

        // Clearing empties the old list object, so any reference obtained earlier from GetList
        // becomes empty. The passed list is then kept as it is, not copied.
        BroadList.clear();
        BroadList = list;

        // nType picks the file to write and can differ from iType. An unknown nType leaves the new
        // list in memory but returns false without writing.
        switch(nType)
        {
            case TYPE_RTMP_BROADCAST:
                WriteData(sBroadcastByRtmp);
                break;
            case TYPE_QRCODE_BROADCAST:
                WriteData(sBroadcastByQRCode);
                break;
            default:
                return false;
        }
        return true;
    }

    public void SaveData()
    {
        switch(iType)
        {
            case TYPE_RTMP_BROADCAST:
                WriteData(sBroadcastByRtmp);
                break;
            case TYPE_QRCODE_BROADCAST:
                WriteData(sBroadcastByQRCode);
                break;
            default:
                break;
        }
    }

    protected void ReadData(String sSharePreferenceName)
    {
        if(sSharePreferenceName != null && !sSharePreferenceName.isEmpty())
            this.sSharePreferenceName = sSharePreferenceName;

        if (mContext == null)
        {
            Log.e(TAG, "ReadData ==>context was null");
            return;
        }
        // Clearing first keeps a repeated read from appending the same entries twice.
        if(BroadList.size() > 0) BroadList.clear();

        SharedPreferences sp = mContext.getSharedPreferences(sSharePreferenceName, Context.MODE_PRIVATE);
        // The number of stored keys bounds the loop, and the keys are read as "list1" to "listN".
        // An entry whose JSON fails to parse is skipped, so the list can be shorter than the file.
        int nLen = sp.getAll().size();
        for (int i = 0; i < nLen; i++)
        {
            MCSBroadStruct params = new MCSBroadStruct();

            String data = sp.getString("list" + Integer.toString(i + 1), null);
            boolean bReadSuccess = WrapReadData(data, params);
            if(bReadSuccess)
            {
                BroadList.add(params);
            }
        }
    }

    public void RemoveData(int pos)
    {
        if(BroadList != null)
        {
            int nSize = BroadList.size();
            // Out-of-range positions are ignored, and the removal is not written until SaveData is
            // called.
            if(nSize > 0 && pos <= (nSize - 1))
            {
                BroadList.remove(pos);
            }
        }
    }

    protected void WriteData(String sSharePreferenceName)
    {
        if(sSharePreferenceName != null && !sSharePreferenceName.isEmpty())
            this.sSharePreferenceName = sSharePreferenceName;

        if (mContext == null)
        {
            Log.e(TAG, "WriteDat ==> context was null");
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences(sSharePreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The file is cleared and committed before it is rewritten, so keys of removed entries do
        // not survive. The remaining entries are numbered again from "list1" in list order.
        editor.clear().commit();

        for (int i = 0; i < BroadList.size(); i++)
        {
            JSONObject data = new JSONObject();

            boolean bWrapSuccess = WrapWriteData(data, BroadList.get(i));

            // An entry that cannot be converted is left out, which leaves its key missing from the
            // sequence.
            if(bWrapSuccess)
                editor.putString("list" + Integer.toString(i + 1), data.toString());
        }
        editor.commit();
    }

    protected boolean WrapWriteData(JSONObject data, MCSBroadStruct params)
    {
        boolean bWrapSuccess = false;
        if(data == null || params == null) return bWrapSuccess;

        try
        {
            data.put("Name", params.GetName());
            data.put("URL", params.GetURL());
            data.put("RealURL", params.GetRealURL());
            data.put("Definition", params.GetDefinition());
            data.put("BitRate", params.GetBitRate());
            data.put("FPS", params.GetFPS());
            data.put("bAudio", params.IsAudioEnable());

            bWrapSuccess = true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return bWrapSuccess;
    }

    protected boolean WrapReadData(String data, MCSBroadStruct params)
    {
        boolean bReadSuccess = false;
        if(data == null || params == null || data.isEmpty()) return bReadSuccess;

        try
        {
            JSONObject jsonData = new JSONObject(data);
            params.SetName(jsonData.getString("Name"));
            params.SetURL(jsonData.getString("URL"));
            params.SetDefinition(jsonData.getString("Definition"));
            // Name, URL, Definition and bAudio are required; if one is missing, JSONException is
            // thrown and the entry is rejected. BitRate, FPS and RealURL are optional and keep the
            // struct's defaults of 0 and "" when absent.
            if(jsonData.has("BitRate")) params.SetBitRate(jsonData.getInt("BitRate"));
            if(jsonData.has("FPS")) params.SetFPS(jsonData.getInt("FPS"));
            if(jsonData.has("RealURL")) params.SetRealURL(jsonData.getString("RealURL"));
            params.EnableAudio(jsonData.getBoolean("bAudio"));
            bReadSuccess = true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return bReadSuccess;
    }
}
