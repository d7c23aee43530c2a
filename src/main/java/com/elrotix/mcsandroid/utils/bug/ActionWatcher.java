/*
 * Holds the app's latest activity tag, action name and action detail in static fields, so any code
 * can record what the user is doing and a crash report can read it back later as one JSON object.
 * Each value starts as unknown, and each update overwrites the one before it, keeping no history.
 */
package com.elrotix.mcsandroid.utils.bug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控应用现场信息
 *
 */
public class ActionWatcher
{
    private static String sCurActivity = "unknown";
    private static String sAction = "unknown";
    private static String sDetail = "unknown";

    /**
     * activity更新
     *
     * @param sActivityTag activity 标记
     */
    public static void UpdateActivity(String sActivityTag)
    {
        sCurActivity = sActivityTag;
    }

    /**
     * 应用动作信息更新
     *
     * @param name 动作名称
     * @param content 动作细节
     */
    public static void UpdateAction(String name, String content)
    {
        sAction = name;
        sDetail = content;
    }

    /**
     * @return 返回当前应用动作名称
     */
    public final static String GetAction()
    {
        return sAction;
    }

    /**
     *
     * @return 返回当前应用动作细节
     */
    public final static String GetDetails()
    {
        return sDetail;
    }

    /**
     *
     * @return 返回当前Activity UI信息
     */
    public final static String GetActivity()
    {
        return sCurActivity;
    }

    /**
     * @return 返回当前动作的JSONObject
     * @throws JSONException
     */
    public final static JSONObject GetActionInfo() throws JSONException
    {
        JSONObject actionObj = new JSONObject();

        // These three keys are what BugReport.saveData stores, as a single string, under
        // DumpStatus.
        actionObj.put("Action", sAction);
        actionObj.put("Detail", sDetail);
        actionObj.put("Activity", sCurActivity);

        return actionObj;
    }
}
