package com.elrotix.mcsandroid.utils.bug;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用Activity管理: 记录打开的Activity, 退出时全部关闭
 */
public class AppManager
{
    private static Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * 添加Activity到堆栈
     */
    public static void addActivity(Activity activity)
    {
        activityStack.add(activity);
    }

    /**
     * 结束所有仍打开的Activity
     */
    public static void finishAllActivity()
    {
        for (Activity activity : activityStack)
        {
            if (!activity.isFinishing())
                activity.finish();
        }
        activityStack.clear();
    }
}
