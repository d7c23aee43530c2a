/*
 * Holds static version, device and activation fields beside the shared POST sender; both of its
 * own methods have empty bodies and send nothing.
 */
package com.elrotix.mcsandroid.utils.statics;

import org.json.JSONException;

public class MCSDataStatics extends InnerSendData
{
    private static String sAPPVersion;
    private static String sDeviceID;
    private static String sSystemVersion;
    private static String sSystemName;
    private static String sTimeActivated;

    public static void GetDeviceUID()
    {

    }

    public void sendData() throws JSONException
    {
    }
}
