/*
 * Converts display strings to numbers, and dip to pixels.
 */
package com.elrotix.mcsandroid.utils;

import android.content.Context;

/**
 * 界面文本与数值之间的单位转换
 */
public class UnitTransform
{
    /**
     * "800Kb/s" 转为 800
     */
    public static int BitRate2Val(String sBitRate)
    {
        // Spaces are trimmed, so "800 Kb/s" also gives 800; other text throws
        // NumberFormatException.
        return Integer.parseInt(sBitRate.replace("Kb/s", "").trim());
    }

    /**
     * "15FPS" 转为 15
     */
    public static int FPS2Val(String sFPS)
    {
        return Integer.parseInt(sFPS.replace("FPS", "").trim());
    }

    /**
     * dip 转为像素
     */
    public static int DIP2PIX(Context context, int nDip)
    {
        float fScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds: at density 1.5, 15 dip is 22.5 + 0.5 = 23 pixels.
        return (int) (nDip * fScale + 0.5f);
    }
}
