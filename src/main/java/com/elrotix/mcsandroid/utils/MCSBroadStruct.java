/*
 * Value holder for one broadcast entry: a display name, the original URL, the URL after domain
 * substitution, a definition label, a bitrate, a frame rate and an audio flag. MCSBroadListParcel
 * keeps these in its list, copies them with SetVal and converts them to and from JSON.
 */
package com.elrotix.mcsandroid.utils;

public class MCSBroadStruct
{
    private String sName;
    private String sURL;//原始 支持域名刷新
    private String sRealURL;//中间域名替换过后的播放地址 用于放播
    private String sDefinition;
    private int  nBitRate;
    private int nFPS;
    private boolean bAudio;

    public MCSBroadStruct()
    {
        // The string fields start as "", so the getters return non-null text unless a setter is
        // given null. The bitrate and frame rate start at 0, and audio starts at false.
        sName = new String("");
        sURL = new String("");
        sRealURL = new String("");
        sDefinition = new String("");
    }

    public void SetVal(MCSBroadStruct data)
    {
        // Copies each field instead of replacing the object, so references held elsewhere, such as
        // an entry already in a list, see the new values. A null argument changes nothing.
        if(data != null)
        {
            SetName(data.GetName());
            SetURL(data.GetURL());
            SetRealURL(data.GetRealURL());
            SetDefinition(data.GetDefinition());
            SetBitRate(data.GetBitRate());
            SetFPS(data.GetFPS());
            EnableAudio(data.IsAudioEnable());
        }
    }

    public void SetName(String sName)
    {
        this.sName = sName;
    }

    public void SetURL(String sURL)
    {
        this.sURL = sURL;
    }

    public void SetRealURL(String sURL)
    {
        this.sRealURL = sURL;
    }

    public void SetDefinition(String sDefinition)
    {
        this.sDefinition = sDefinition;
    }

    public void SetBitRate(int nBitRate)
    {
        this.nBitRate = nBitRate;
    }

    public void SetFPS(int nFPS)
    {
        this.nFPS = nFPS;
    }

    public void EnableAudio(boolean bEnable)
    {
        this.bAudio = bEnable;
    }

    public final String GetName()
    {
        return this.sName;
    }

    public final String GetURL()
    {
        return this.sURL;
    }

    public final String GetRealURL()
    {
        return this.sRealURL;
    }

    public final String GetDefinition()
    {
        return this.sDefinition;
    }

    public final int GetBitRate()
    {
        return this.nBitRate;
    }

    public final int GetFPS()
    {
        return this.nFPS;
    }

    public final boolean IsAudioEnable()
    {
        return this.bAudio;
    }
}
