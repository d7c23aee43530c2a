/*
 * Tracks each registered Activity so all can be finished at once on exit.
 */
package com.elrotix.mcsandroid.utils.bug;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用Activity管理: 记录打开的Activity, 退出时全部关闭
 * 只保存弱引用, 已销毁的Activity不会因此留在内存中
 */
public class AppManager
{
    private static List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();

    /**
     * 添加Activity到堆栈
     */
    public static void addActivity(Activity activity)
    {
        // Entries are removed only by finishAllActivity, so the list grows with each screen
        // opened.
        activityStack.add(new WeakReference<Activity>(activity));
    }

    /**
     * 结束所有仍打开的Activity
     */
    public static void finishAllActivity()
    {
        for (WeakReference<Activity> ref : activityStack)
        {
            Activity activity = ref.get();
            // Skips screens already collected or finishing, so an activity added twice is finished
            // only once.
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
        activityStack.clear();
    }
}
