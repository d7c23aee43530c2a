/*
 * Parses a JSON reply that describes a publish session and keeps its values in fields for the
 * getters. UnWrapJSON fills the fields, and InValidPublishURL checks whether the domain, app and
 * stream parts arrived. SpawnPubURL joins those three parts into an RTMP publish URL, and the
 * other getters expose the video and audio settings.
 */
package com.elrotix.mcsandroid.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MCSJsonParser
{
    private String TAG = "MCSJsonParser";

    private int nFlag;
    private String sFlagString;
    private String sADUin;
    private String sDomain = "";
    private String sApp = "";
    private String sStream = "";
    /**
     * Holds 800000 bps until a reply supplies VCBitRate; the other numeric fields start at 0.
     */
    private int iVDBitRate = 800000;
    private int iVDFPS;
    private int iVDIntervalSeconds;
    private int iADSampleRate;
    private int iADBitRate;
    private int iADChannels;
    private String sMaxOutResolution;
    private String sPubWay;
    public boolean UnWrapJSON(String data)
    {
        Log.d("UnWrapJSON", "---------");
        if((data == null) || data.isEmpty())
            return false;

        boolean bUnwrapSuccess = false;
        try
        {
            JSONObject jsonData = new JSONObject(data);
            if(jsonData.has("Flag"))
                nFlag = jsonData.getInt("Flag");

            // A reply that carries FlagString is treated as an error. Only Flag and FlagString are
            // kept, the method returns false, and the publish fields from any earlier call stay
            // unchanged.
            if(jsonData.has("FlagString"))
            {
                sFlagString = jsonData.getString("FlagString");
                Log.d("UnWrapJSON==>FlagString", sFlagString);
            }
            else
            {
                if(jsonData.has("Uin"))
                    sADUin = jsonData.getString("Uin");

                // The domain is the PubUrlPub value followed by a fixed host suffix.
                if(jsonData.has("PubUrlPub"))
                    sDomain = jsonData.getString("PubUrlPub")+".elrotix.com";

                if(jsonData.has("PublishRoomInfo"))
                    sApp = jsonData.getString("PublishRoomInfo");

                if(jsonData.has("stream"))
                    sStream = jsonData.getString("stream");

                // 直播参数：码率（kbps 转为 bps）、帧率
                if(jsonData.has("VCBitRate"))
                {
                    // For example, "800" becomes 800000. The numeric values arrive as strings, so
                    // non-numeric text throws NumberFormatException, which the JSONException catch
                    // does not handle and which therefore reaches the caller.
                    iVDBitRate = Integer.parseInt(jsonData.getString("VCBitRate")) * 1000;
                }

                if(jsonData.has("VCFPS"))
                {
                    iVDFPS = Integer.parseInt(jsonData.getString("VCFPS"));
                }

                if(jsonData.has("ADBitRate"))
                {
                    iADBitRate = Integer.parseInt(jsonData.getString("ADBitRate"));
                }

                if(jsonData.has("ADSampleRate"))
                    iADSampleRate = Integer.parseInt(jsonData.getString("ADSampleRate"));

                if(jsonData.has("ADChannels"))
                    iADChannels = Integer.parseInt(jsonData.getString("ADChannels"));

                if(jsonData.has("VDIntervalSecond"))
                    iVDIntervalSeconds = Integer.parseInt(jsonData.getString("VDIntervalSecond"));

                if(jsonData.has("MaxOutResolution"))
                    sMaxOutResolution = jsonData.getString("MaxOutResolution");

                    if(jsonData.has("PubWay"))
                       sPubWay = jsonData.getString("PubWay");

                // Success means the reply had no FlagString and no JSON error. Missing keys still
                // count as success, and the fields for those keys keep their earlier values.
                bUnwrapSuccess = true;
            }

        }
        catch (JSONException e)
        {
            Log.e(TAG, "unwrap JSON params error!!!");
            e.printStackTrace();
        }
        return bUnwrapSuccess;
    }

    public boolean InValidPublishURL()
    {
        // The fields start as "", so this stays true until an UnWrapJSON call has supplied all
        // three parts.
        return sDomain.equals("") || sApp.equals("") || sStream.equals("");
    }

    public final String SpawnPubURL()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("rtmp://");
        sb.append(sDomain);
        sb.append("/");
        sb.append(sApp);
        sb.append("/");
        sb.append(sStream);
        Log.d("SpawnPubURL", sb.toString());
        return sb.toString();
    }

    public final int GetFlag()
    {
        return nFlag;
    }

    public final String GetFlagString()
    {
        return sFlagString;
    }

    public final String GetADUin()
    {
        return sADUin;
    }

    public final String GetApp()
    {
        return sApp;
    }

    public final String GetStream()
    {
        return sStream;
    }

    public final int GetVDBitRate()
    {
        return iVDBitRate;
    }

    public final int GetPubFPS()
    {
        return iVDFPS;
    }

    public final int GetAudioBitRate()
    {
        return iADBitRate;
    }

    public final int GetADSampleRate()
    {
        return iADSampleRate;
    }

    public final int GetADChannels()
    {
        return iADChannels;
    }

    public final int GetVDIntervalSecond()
    {
        return iVDIntervalSeconds;
    }

    public final String GetMaxOutResolution()
    {
        return sMaxOutResolution;
    }

    public final String GetPubWay()
    {
        return sPubWay;
    }
}
