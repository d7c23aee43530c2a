/*
 * Reports whether a Wi-Fi network and a mobile-data network are currently connected. It does this
 * by scanning every network the ConnectivityManager lists and checking each network's type name.
 */
package com.elrotix.mcsandroid.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

/**
 * 提供网络相关的工具方法
 */
public class NetWorkUtil {
    /**
     * Returns a pair: first is Wi-Fi connected, second is mobile connected. For example, connected
     * Wi-Fi with disconnected mobile gives (true, false). A null context or an unavailable service
     * throws IllegalArgumentException instead of returning.
     */
    public static Pair<Boolean, Boolean> CheckForNetwork(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("Invalid Context");
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            throw new IllegalArgumentException("Invalid ConnectivityManager");
        }
        boolean bWifiOn = false;
        boolean bMobileNetAvailable = false;
        NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
        for (NetworkInfo net: networkInfos) {
            String type = net.getTypeName();
            // Type names are compared case-insensitively, and networks of any other type are
            // ignored. If several networks share a type, the flag is set when any one of them is
            // connected.
            if (type.equalsIgnoreCase("WIFI")) {
                if (net.isConnected()) {
                    bWifiOn = true;
                }
            } else if (type.equalsIgnoreCase("MOBILE")) {
                if (net.isConnected()) {
                    bMobileNetAvailable = true;
                }
            }
        }
        return new Pair<>(bWifiOn, bMobileNetAvailable);
    }
}
