package com.elrotix.mcsandroid.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTransform
{
    /**
     * 根据给定的两个参数进行相应的时间戳转化操作
     * @param timeStampString	"1486363204"时间戳
     * @param format			"yyyy-MM-dd HH:mm:ss"日期格式
     * @return
     */
    public static String TimeStamp2Date(String timeStampString, String format)
    {
        // Seconds are turned into milliseconds, so 1486363204 becomes 1486363204000. The output
        // uses the device's default time zone. Non-numeric text throws NumberFormatException.
        Long timestamp = Long.parseLong(timeStampString) * 1000;
        String date = new SimpleDateFormat(format).format(new Date(timestamp));
        return date;
    }

    /**
     * 根据给定的两个参数进行相应的时间戳转化操作
     * @param 	lTimestamp	1486363204 时间戳
     * @param 	format			"yyyy-MM-dd HH:mm:ss"日期格式
     * @return
     */
    public static  String TimeStamp2Date(Long lTimestamp, String format)
    {
        Long timestamp = lTimestamp*1000;
        String date = new SimpleDateFormat(format).format(new Date(timestamp));
        return date;
    }

}
