/*
 * Installs itself as the default uncaught-exception handler. On a crash it saves BugReport data
 * and writes a dump file with the last recorded action and the stack trace. It then stores that
 * file's path in shared preferences and passes the exception to the previous handler.
 * getDumpFileName reads the path back and clears it. init must run first, since file and
 * preference access use the Application set there.
 */
package com.elrotix.mcsandroid.utils.bug;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONException;

/**
 * 未捕获异常处理: 保存崩溃现场(BugReport)并写dump文件, 下次启动时发送
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "CrashHandler";
    private static final String sSharePreferenceName = "MCSCrashDump";
    private static CrashHandler sInstance = new CrashHandler();

    private Application mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler; // 原有的异常处理

    public static CrashHandler GetInstance()
    {
        return sInstance;
    }

    public void init(Application application)
    {
        mContext = application;
        // Skipping a repeated init keeps mDefaultHandler from pointing at this object, which would
        // make uncaughtException call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
        {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        try
        {
            BugReport.saveData();
        }
        catch (JSONException e)
        {
            Log.e(TAG, "save crash data error");
        }
        // The dump is written even if saving BugReport data failed.
        saveDumpFile(ex);

        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }

    /**
     * dump 文件: 异常堆栈及最后的应用动作, 路径记录下来供下次启动发送
     */
    protected void saveDumpFile(Throwable ex)
    {
        File dir = new File(mContext.getFilesDir(), "crash");
        // The millisecond timestamp gives each crash its own name, dump_<millis>.log.
        File file = new File(dir, "dump_" + System.currentTimeMillis() + ".log");
        try
        {
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            writer.println(ActionWatcher.GetActionInfo().toString());
            ex.printStackTrace(writer);
            writer.close();

            // commit, unlike apply, writes before returning, which matters because the previous
            // handler runs next.
            mContext.getSharedPreferences(sSharePreferenceName, Context.MODE_PRIVATE).edit()
                    .putString("DumpFile", file.getPath()).commit();
        }
        catch (IOException | JSONException e)
        {
            Log.e(TAG, "save dump file error");
        }
    }

    /**
     * 返回上次崩溃的dump文件路径, 没有时返回null; 读取后清除, 同一文件只发送一次
     */
    public String getDumpFileName()
    {
        SharedPreferences sp = mContext.getSharedPreferences(sSharePreferenceName, Context.MODE_PRIVATE);
        String sFile = sp.getString("DumpFile", null);
        // Clears the whole preference file; only one path is ever stored, so a second crash before
        // the next launch overwrites the first path.
        sp.edit().clear().commit();
        return sFile;
    }
}
