/*
 * Splash screen that reports launch data as soon as it is created, then on every resume checks the
 * permissions in PERMISSIONS and opens the permission screen while any are missing. Once all are
 * present, it initializes MCSApplication once and starts a timer that, after three seconds, posts
 * message 1 to TimeHandler. The handler runs on the main thread, cancels the timer and replaces
 * this screen with the login screen. The fields timer, timerTask and bInitialized are shared
 * between those steps, and onDestroy cancels the timer so a destroyed screen never opens login.
 */
package com.elrotix.mcsandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.elrotix.mcsandroid.activity.LoginActivity;
import com.elrotix.mcsandroid.http.RequestCallback;
import com.elrotix.mcsandroid.permission.PermissionChecker;
import com.elrotix.mcsandroid.permission.PermissionsActivity;
import com.elrotix.mcsandroid.utils.bug.ActionWatcher;
import com.elrotix.mcsandroid.utils.bug.AppManager;
import com.elrotix.mcsandroid.utils.statics.MCSDataLaunch;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LaunchActivity extends Activity {
    private Timer timer;
    protected TimerTask timerTask;
	/**
	 * Checked on every onResume and handed to PermissionsActivity, so adding an entry here gates
	 * startup on it.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_APP_PERMISSION = 1;

    /**
     * 检查权限工具类
     */
    private PermissionChecker mPermissionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        ActionWatcher.UpdateActivity(TAG);
        ActionWatcher.UpdateAction("onCreate","begin");
        setContentView(R.layout.activity_launch);
        // Runs on each creation, before any permission check, so launch data is sent even while
        // permissions are still missing.
        initLaunchInfo();
        mPermissionChecker = new PermissionChecker(this);
    }

    private void launchLogin() {
        // Timer(true) runs on a daemon thread, so a pending timer does not keep the process alive.
        if (timer == null)
            timer = new Timer(true);

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer thread, so it only posts a message and leaves all
                    // UI work to TimeHandler.
                    if (TimeHandler != null) {
                        TimeHandler.sendEmptyMessage(1);
                    }
                }
            };
        }

        // First run is 3000 ms after scheduling, then every 3000 ms. The handler cancels the timer
        // on the first message, so login opens once.
        timer.schedule(timerTask, 3000, 3000);

        ActionWatcher.UpdateAction("onCreate", "end");

    }

    private boolean bInitialized = false;
    @Override
    protected void onResume() {
        super.onResume();
        // 缺少权限时, 进入权限配置页面
        if (mPermissionChecker.lacksPermissions(PERMISSIONS)) {
            Log.d("startPermissionActivity", "---------");
            startPermissionActivity();
        } else if (!bInitialized){
            MCSApplication appState =(MCSApplication) getApplication();
            appState.init();
            launchLogin();

            bInitialized = true;
        }
    }

    /**
     * 启动应用的设置
     */
    private void startPermissionActivity() {
        Intent intent = new Intent(this, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSION, PERMISSIONS);
        // No result is read here. When the user comes back, onResume checks the permissions again
        // and either reopens that screen or continues startup.
        ActivityCompat.startActivityForResult(this, intent, REQUEST_APP_PERMISSION, null);
    }

    private static final String TAG = "LaunchActivity";

    protected void initLaunchInfo()
    {
        ActionWatcher.UpdateAction("initLaunchInfo", "begin");
        MCSDataLaunch launchData = new MCSDataLaunch(this, new RequestCallback(){
            @Override
            public void OnRequestSuccess(Object data){

            }

            @Override
            public void OnRequestError(String errMsg){

            }
        });
        MCSApplication appState =(MCSApplication) getApplication();
        // Records whether MCSDataLaunch reports a first launch, so other screens can read it
        // through MCSApplication.isFirstLaunch().
        if (appState != null )
          appState.updateLaunchState(launchData.isFirstLaunch()); //纪录启动状态
        try
        {
            // If building the JSON fails, the error is recorded through ActionWatcher and startup
            // continues. Both callbacks are empty, so the send result does not affect navigation.
            launchData.sendData(); //发送
        } catch (JSONException ex) {
            ActionWatcher.UpdateAction("initLaunchInfo", "exception" + ex.getMessage());
            if (MCSApplication.DEBUG)
                Log.e("MCSDataLaunch", "spawn data error");

            ex.printStackTrace();
        }

        ActionWatcher.UpdateAction("initLaunchInfo", "end");
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. Only what == 1 is acted on.
     */
    private final Handler TimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cancelling both stops the 3000 ms repeat from opening the login screen a
                    // second time.
                    timerTask.cancel();
                    timer.cancel();

                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this, LoginActivity.class);
                    startActivity(intent);
                    LaunchActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // 退出或旋转时取消计时, 已销毁的页面不再打开登录页
        if (timer != null)
            timer.cancel();
        // Drops a message 1 that was already posted but not yet handled, which the timer cancel
        // alone cannot stop.
        TimeHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_APP_PERMISSION) {
            Log.d("PermissionsResult", permissions.toString());
            Log.d("PermissionsResult", grantResults.toString());
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
