/*
 * Application object that holds the process-wide device ID, system description and app version
 * name in static fields. These are filled by init(), which the launch screen calls once the
 * required permissions are present. init() first sets up the HTTP bug reporter, then computes the
 * three values, and only then passes them to BugReport, because initBugReportData reads the static
 * fields. Until init() runs, the static getters return null. The class also stores a first-launch
 * flag set by the launch screen.
 */
package com.elrotix.mcsandroid;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elrotix.mcsandroid.utils.bug.BugReport;
import com.ixrerix.device.identification.DeviceIdentityProvider;

public class MCSApplication extends Application {
    /**
     * 日志输出标志
     */
    public static boolean DEBUG = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    static private DeviceIdentityProvider mDeviceIdProvider = null;
    /**
     * Static, so the values outlive any one activity. All three stay null until init() assigns
     * them.
     */
    private static String sDeviceID;
    private static String sSysInfo;
    private static String sVersion;

    public void init() {
        initBugReport();

        mDeviceIdProvider = DeviceIdentityProvider.getInstance(this);
        sDeviceID = mDeviceIdProvider.getDeviceId();

        sSysInfo = getSysInfo();
        sVersion = getVersion();

        // Must stay after the three assignments above, or BugReport receives nulls.
        initBugReportData();
    }

    public void initBugReport() {
        BugReport.initHttpReporter(this);
    }

    public void initBugReportData() {
        BugReport.setDeviceID(sDeviceID);
        BugReport.setVersion(sVersion);
        BugReport.setSysVersion(sSysInfo);
    }

    public final static String getAndroidID() {
        return sDeviceID;
    }

    public final static String getSysVersion() {
        return sSysInfo;
    }

    public final static String getAppVersion() {
        return sVersion;
    }

    /**
     * Reads the versionName of this package. Any exception falls back to the text "unknown app
     * version", so the caller always gets a fallback instead of an exception.
     */
    private final String getVersion() {
        String ver;

        try {
            PackageManager pm = getPackageManager();// PackageManager对象
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);

            // 得到VersionName信息
            ver = packageInfo.versionName;
            Log.d("getVersion", ver);

        } catch (Exception e) {
            e.printStackTrace();
            ver = "unknown app version";
        }
        return ver;
    }

    /**
     * Instance state that stays false until LaunchActivity calls updateLaunchState.
     */
    private boolean bFirstLaunch = false;
    public void updateLaunchState(boolean bFirst ) {
        bFirstLaunch = bFirst;
    }
    public final boolean isFirstLaunch() { return bFirstLaunch; }

    /**
     * Builds "phone:<MODEL>;api:<VERSION.SDK>;sdk:<VERSION.RELEASE>", three labelled fields
     * separated by semicolons. Note that the "api" label carries Build.VERSION.SDK and the "sdk"
     * label carries the release string.
     */
    private final String getSysInfo() {
        StringBuffer buf = new StringBuffer();
        buf.append("phone:");
        buf.append(android.os.Build.MODEL); // 手机型号
        buf.append(";");
        buf.append("api:");
        buf.append(android.os.Build.VERSION.SDK); // 系统API版本
        buf.append(";");
        buf.append("sdk:");
        buf.append(android.os.Build.VERSION.RELEASE);
        if (DEBUG)
            Log.d("getSysInfo", buf.toString());
        return buf.toString();
    }
}
