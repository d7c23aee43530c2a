/*
 * Reports Home presses by listening for the broadcast that closes system dialogs and reading its
 * "reason" extra: "homekey" calls onHomePressed, "recentapps" calls onHomeLongPressed.
 * setOnHomePressedListener must come first because it creates the receiver. After that, startWatch
 * registers the receiver and stopWatch unregisters it.
 */
package com.elrotix.mcsandroid.activity.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home键监听: 系统关闭对话框广播的reason为"homekey"时是按下Home键, "recentapps"时是长按
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();
        void onHomeLongPressed();
    }

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private HomeReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Until this is called mReceiver is null, and startWatch and stopWatch do nothing.
        mReceiver = new HomeReceiver();
    }

    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts with no reason, or with no listener set, are dropped; other reason values
            // match neither branch and are ignored.
            if (mListener == null || reason == null)
                return;

            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
