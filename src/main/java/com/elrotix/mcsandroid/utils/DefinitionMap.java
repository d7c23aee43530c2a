/*
 * Maps video definition labels such as "720P" to width and height pairs and back, and holds fixed
 * encoder settings. ConvertStrDef2IntVal and ConvertIntVal2Str are near inverses over five 16:9
 * sizes, while ConvertStarStr2IntVal parses a "width*height" string. MCSBroadcastConfig relies on
 * the first two for its stored resolution.
 */
package com.elrotix.mcsandroid.utils;

import android.util.Pair;

public class DefinitionMap
{
    public static final int frame_rate = 15;//fps
    /**
     * Bitrates are in bits per second, one per definition label; for example 720P pairs with
     * 1000000.
     */
    public static final int bitrate_270p = 300000;
    public static final int bitrate_360p = 600000;
    public static final int bitrate_540p = 800000;
    public static final int bitrate_720p = 1000000;
    public static final int bitrate_1080p = 1500000;

    /**
     * Matching ignores case because the input is upper-cased first, so "720p" yields (1280, 720).
     * The pair is (width, height), and any unknown label falls back to (960, 540).
     */
    public static Pair<Integer, Integer> ConvertStrDef2IntVal(String sDefinition)
    {
        sDefinition = sDefinition.toUpperCase();
        if(sDefinition.equals("270P"))
        {
            return new Pair<Integer, Integer>(480, 270);
        }
        else if(sDefinition.equals("360P"))
        {
            return new Pair<Integer, Integer>(640, 360);
        }
        else if(sDefinition.equals("540P"))
        {
            return new Pair<Integer, Integer>(960, 540);
        }
        else if(sDefinition.equals("720P"))
        {
            return new Pair<Integer, Integer>(1280, 720);
        }
        else if(sDefinition.equals("1080P"))
        {
            return new Pair<Integer, Integer>(1920, 1080);
        }
        else
        {
            return new Pair<Integer, Integer>(960, 540);//默认 选择清晰处理
        }
    }

    /**
     * Splits at the first "*", so "1280*720" gives (1280, 720). A string without "*" gives the
     * 960x540 default, and non-numeric parts make Integer.valueOf throw NumberFormatException.
     */
    public static Pair<Integer, Integer> ConvertStarStr2IntVal(String sDefinition)
    {
        if(!sDefinition.contains("*"))
        {
            return new Pair<Integer, Integer>(960, 540);//默认 选择清晰处理
        }

        int nWidth;
        int nHeight;
        nWidth = Integer.valueOf(sDefinition.substring(0,sDefinition.indexOf("*")));
        nHeight = Integer.valueOf(sDefinition.substring(sDefinition.indexOf("*")+1,sDefinition.length()));
        return new Pair<Integer, Integer>(nWidth, nHeight);
    }

    /**
     * 将宽、高数据转为文本类型的分辨率
     */
    public static String ConvertIntVal2Str(int width, int height)
    {
        // Only the height is checked and the width is ignored, so 1280x720 and 960x720 both give
        // "720P". A height outside the five listed gives null.
        if(height == 270)
        {
            return new String("270P");
        }
        else if(height == 360)
        {
            return new String("360P");
        }
        else if(height == 540)
        {
            return new String("540P");
        }
        else if(height == 720)
        {
            return new String("720P");
        }
        else if(height == 1080)
        {
            return new String("1080P");
        }
        return null;

    }
}
