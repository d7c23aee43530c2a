/*
 * Turns a JSON string into publish settings: publish and subscribe keys, topic, title, publish
 * URL, frame rate, video size and bit rate, all read back through getters. Parsing runs once in
 * the constructor. WrapJSON stays public and can be called again, and it overwrites only the
 * fields whose keys appear in the new JSON. Keys that are absent leave strings null and numbers 0.
 */
package com.elrotix.mcsandroid.qrcode;

import com.elrotix.mcsandroid.utils.DefinitionMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MCSQRJsonParser {

    private String sDMSPubKey;//发布key
    private String sDMSSubKey;//订阅key
    private String sTopic;//流名称
    private int nFrameRate;//帧率
    private int nVDWidth;//清晰度
    private int nVDHeight;
    private int VDBitRate;//码率
    private String sName;//直播间标题
    private String sPubURL;

    public MCSQRJsonParser(String sJSON) throws JSONException{
        WrapJSON(sJSON);
    }

    /**
     * Malformed JSON, or a present key whose value cannot be read as the requested type, throws
     * JSONException. Fields assigned before the failing key keep their new values.
     */
    public void WrapJSON(String sJson) throws JSONException{
        JSONObject data = new JSONObject(sJson);

        if (data.has("dmsPubKey"))
            sDMSPubKey = data.getString("dmsPubKey");
        if (data.has("dmsSubKey"))
            sDMSSubKey = data.getString("dmsSubKey");
        if (data.has("topic"))
            sTopic = data.getString("topic");

        if (data.has("fps"))
            nFrameRate = data.getInt("fps");

        if (data.has("width"))
            nVDWidth = data.getInt("width");

        if (data.has("height"))
            nVDHeight = data.getInt("height");

        if (data.has("videobitrate"))
            VDBitRate = data.getInt("videobitrate") * 1000;

        if (data.has("name"))
            sName = data.getString("name");

        if (data.has("rtmpAddr"))
            sPubURL = data.getString("rtmpAddr");
    }

    public final String GetPubKey(){
        return sDMSPubKey;
    }

    public final String GetSubKey(){
        return sDMSSubKey;
    }

    public final String GetName(){
        return sName;
    }

    public final String GetTopic(){
        return sTopic;
    }

    public final String GetPubUrl(){
        return sPubURL;
    }

    public final int GetWidth(){
        return nVDWidth;
    }

    public final int GetHeight(){
        return nVDHeight;
    }

    public final String GetDefinition(){
        // Computed on each call from the current width and height through DefinitionMap, so a
        // later WrapJSON that changes the size changes the result.
        return DefinitionMap.ConvertIntVal2Str(nVDWidth, nVDHeight);
    }

    public final int GetVDFrameRate(){
        return nFrameRate;
    }

    public final int GetVDBitRate(){
        return VDBitRate;
    }
}
