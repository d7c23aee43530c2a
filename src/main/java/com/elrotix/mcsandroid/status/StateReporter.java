/*
 * Posts one notification with the app name and the given text. Tapping it reopens the screen class
 * of the passed context and removes the notification. The fixed id means each call replaces the
 * previous notification rather than adding another.
 */
package com.elrotix.mcsandroid.status;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elrotix.mcsandroid.R;

/**
 * 状态栏通知: 提示应用正在后台直播, 点击回到应用
 */
public class StateReporter
{
    private static final int NOTIFICATION_ID = 1;

    @SuppressWarnings("deprecation")
    public static void SendNotification(Context context, String sText)
    {
        // 回到通知发出时所在的界面, 已在栈顶时不新建
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(sText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
