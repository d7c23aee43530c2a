/*
 * Runs the broadcast screen: it picks a portrait or landscape layout, checks permissions, starts a
 * camera preview through MediaManager_, and lets the user publish camera, audio-only or screen
 * capture to the URL in the launch extras. The extras in params_ drive most choices, from which
 * buttons are enabled to the resolution, bit rate and frame rate handed to the media layer. Status
 * callbacks from MediaManager_ flip bOnPublish, swap button images, drive a one-second timer
 * through messageHandler and feed start, stop and error data to MCSDataPublish. An MQTT client
 * subscribes to a topic derived from the publish URL and shows a pgm or pvw tally light from
 * incoming JSON. onCreate builds the config, home watcher, projection manager and MQTT client.
 * Views and media are built once, on the first onResume that finds all permissions granted.
 */
package com.elrotix.mcsandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotix.mcsandroid.MCSApplication;
import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.activity.event.HomeWatcher;
import com.elrotix.mcsandroid.http.RequestCallback;
import com.elrotix.mcsandroid.media.MediaManager;
import com.elrotix.mcsandroid.media.onConfigurationChangeListener;
import com.elrotix.mcsandroid.media.onDestroyListener;
import com.elrotix.mcsandroid.media.onStatusCallback;
import com.elrotix.mcsandroid.network.NetWorkUtil;
import com.elrotix.mcsandroid.permission.PermissionChecker;
import com.elrotix.mcsandroid.permission.PermissionsActivity;
import com.elrotix.mcsandroid.status.StateReporter;
import com.elrotix.mcsandroid.utils.DefinitionMap;
import com.elrotix.mcsandroid.utils.MCSBroadcastConfig;
import com.elrotix.mcsandroid.utils.UnitTransform;
import com.elrotix.mcsandroid.utils.bug.ActionWatcher;
import com.elrotix.mcsandroid.utils.bug.AppManager;
import com.elrotix.mcsandroid.utils.bug.BugReport;
import com.elrotix.mcsandroid.utils.statics.MCSDataPublish;
import com.elrotix.mcsandroid.view.OnProgressUpdateListener;
import com.elrotix.mcsandroid.view.PopPubWindow;
import com.elrotix.mcsandroid.view.PopSeekWindow;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布首页类
 */

public class BroadcastActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "BroadcastActivity";
    /**
     * Request code for SettingActivity; onActivityResult recognises that screen by its result code
     * rather than by this value.
     */
    public static final int LAUNCH_SETTING_REQUEST = 1;
    /**
     * Request code for PermissionsActivity; a PERMISSION_DENIED result under this code finishes
     * the activity.
     */
    private static final int REQUEST_APP_PERMISSION = 2;
    /**
     * Request code for the system screen-capture consent dialog started in ResponseToPubScreen.
     */
    private static final int REQUEST_SCREEN_CAP = 3;
    /**
     * Holds the tally light icon and label; InitUI hides it and only MQTT light-status messages
     * show it again.
     */
    private LinearLayout ll_light_container;

    //mqtt key
    public final String pubKey = "YOUR_DMS_PUB_KEY";
    /**
     * Passed to the MQTT connect options in initDms, with pubKey as the user name and this value
     * as the password.
     */
    public final String subKey = "YOUR_DMS_SUB_KEY";

    /**
     * Created in onCreate, started in onResume and stopped in onPause, so Home presses are seen
     * only while this screen is in front.
     */
    private HomeWatcher mHomeWatcher;

    private boolean bPreview = true;

    /**
     * Set true by onPubSuccess and cleared by the failure, net-error, too-slow and finished
     * callbacks; onKeyDown reads it to block Back.
     */
    private boolean bOnPublish = false;

    /**
     * LayoutViews reads this orientation to choose the layout file, and showWhiteSkin reads it to
     * place its popup; onCreate and onConfigurationChanged set it.
     */
    private int nOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Guards the one-time view and media setup in onResume, so returning from the settings or
     * permission screens does not rebuild them.
     */
    private boolean bInit = false;
    //RECORD_AUDIO为录音权限  MODIFY_AUDIO_SETTINGS为改变声音设置权限 CAMERA摄像头使用权限
    static final String[] PERMISSIONS = new String[] {
            "android.permission.RECORD_AUDIO",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.CAMERA"
    };

    //保存人数和时间显示的图层
    private FrameLayout layout_broad_title;
    //顶部返回键
    private ImageView iv_return;
    //顶部设置键
    private ImageView iv_setting;
    //时间
    private TextView tv_time;
    //主视频界面层
    private RelativeLayout layout_main;
    //纯音频发布界面
    private RelativeLayout layout_audio;
    //中间视图层
    private FrameLayout layout_control_frame;
    //底部按钮标签层
    private LinearLayout layout_controls;
    //摄像头切换
    private ImageView iv_camera_switch;
    //闪光灯
    private ImageView iv_flash_light;
    //美颜
    private ImageView iv_skin_white;
    //麦克风
    private ImageView iv_mic;
    //开始按钮
    private ImageView iv_publish;
    //网络状态
    private ImageView iv_net_status;

    private GLSurfaceView gl_surface;
    //设置配置类
    private MCSBroadcastConfig BroadcastConfig_;
    //媒体管理类
    private MediaManager MediaManager_;
    //数据上报类
    private MCSDataPublish dataPublish_;
    //美颜视图
    private PopSeekWindow popWhiteSkin;
    //选择发布类型
    private PopPubWindow popPubWindow;

    /**
     * Taken from MediaManager_ in initMedia and called first in onDestroy to tear down media.
     */
    private onDestroyListener onDestroyListener_;
    /**
     * Also taken from MediaManager_; onConfigurationChanged forwards each change to it after the
     * views are rearranged.
     */
    private onConfigurationChangeListener configurationChangeListener_;
    /**
     * Extras of the launching intent. Keys read in this class are Type, PubURL, IsAudio,
     * Definition, MaxOutResolution, VDBitRate, VDFPS, BitRate, FPS and ADBitRate.
     */
    private Bundle params_;

    /**
     * Built at the end of onCreate and queried on every onResume.
     */
    private PermissionChecker mPermissionChecker;
    /**
     * MQTT client created in initDms; onDestroy disconnects it and releases its resources.
     */
    private MqttAndroidClient cli_;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        AppManager.addActivity(this);
        Log.d("onCreate", "-----------------");

        // Orientation is read before super.onCreate so nOrientation is already set when
        // LayoutViews later picks a layout file; any value other than landscape or portrait keeps
        // the portrait default.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("info", "landscape");
            nOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("info", "portrait");
            nOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        super.onCreate(savedInstanceState);

        ActionWatcher.UpdateActivity("BroadcastActivity");
        ActionWatcher.UpdateAction("onCreate", "begin");

        // params_ must be set before initDms, which reads PubURL from it to build the subscription
        // topic.
        params_ = getIntent().getExtras();

        ReadBroadcastConfig();

        initKeyListener();

        initMediaProjection();

        initDms();

        // The checker is created here so that onResume, which follows onCreate, finds it non-null.
        mPermissionChecker = new PermissionChecker(this);

        ActionWatcher.UpdateAction("onCreate", "end");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("onStart", "--------------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionWatcher.UpdateAction("onResume", "begin");

        if (mHomeWatcher != null) {//启动home按键监听器
            mHomeWatcher.startWatch();
        }

        // Checked on every resume. While any permission is missing, the permission screen is
        // started again and nothing is built; once all are granted, the setup below runs a single
        // time.
        if (mPermissionChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionActivity();
            ActionWatcher.UpdateAction("RequirePermission", "");
        }else if(!bInit){
            // Order matters: LayoutViews binds the views, initMedia creates MediaManager_,
            // initUIStatus then starts the preview using both, and initPubInfo creates the
            // dataPublish_ that the publish path uses.
            LayoutViews();
            initMedia();
            initUIStatus();
            initPubInfo();
            bInit = true;
        }
        ActionWatcher.UpdateAction("onResume", "end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionWatcher.UpdateAction("onPause", "begin");
        if (mHomeWatcher != null){//结束home 按键监听器
            mHomeWatcher.stopWatch();
        }
        ActionWatcher.UpdateAction("onPause", "end");
    }

    private void startPermissionActivity() {
        // The full PERMISSIONS list goes to PermissionsActivity; its result comes back through
        // onActivityResult under REQUEST_APP_PERMISSION.
        Intent intent = new Intent(this, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSION, PERMISSIONS);
        ActivityCompat.startActivityForResult(this, intent, REQUEST_APP_PERMISSION, null);
    }

    protected void LayoutViews() {
        if (MCSApplication.DEBUG)
            Log.d("LayoutViews", Integer.toString(nOrientation));

        ActionWatcher.UpdateAction("LayoutViews", "begin");

        if (nOrientation == Configuration.ORIENTATION_PORTRAIT)
            setContentView(R.layout.layout_broadcast_portrait);
        else if (nOrientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.layout_broadcast_landscape);

        // InitUI must follow setContentView because it looks up every view in the chosen layout.
        InitUI();

        ActionWatcher.UpdateAction("LayoutViews", "end");
    }

    /**
     * 读取配置信息
     */
    protected void ReadBroadcastConfig() {
        ActionWatcher.UpdateAction("ReadBroadcastConfig", "begin");
        // Created only once; a second call keeps the existing config object.
        if (BroadcastConfig_ == null)
            BroadcastConfig_ = new MCSBroadcastConfig(this);
        ActionWatcher.UpdateAction("ReadBroadcastConfig", "end");
    }

    /**
     * 保存配置信息
     */
    protected void SaveBroadcastConfig() {
        ActionWatcher.UpdateAction("SaveBroadcastConfig", "begin");

        // Persists the values changed through the setters called in this class: mic, flash, front
        // camera, skin level and output resolution.
        if (BroadcastConfig_ != null)
            BroadcastConfig_.SaveData();

        ActionWatcher.UpdateAction("SaveBroadcastConfig", "end");
    }

    /**
     * 初始化多媒体,设置状态回调
     */
    protected void initMedia() {
        ActionWatcher.UpdateAction("initMedia", "begin");

        // The status listener is attached here, before initUIStatus starts any preview or the user
        // starts a publish.
        if (MediaManager_ == null)
            MediaManager_ = new MediaManager(this);
        MediaManager_.setStatusListener(getMediaListener());       //设置状态监听

        onDestroyListener_ = MediaManager_.getOnDestroyListener();
        configurationChangeListener_ = MediaManager_.getConfigurationListener();

        ActionWatcher.UpdateAction("initMedia", "end");
    }

    /**
     * 功能说明:设置监听事件
     */
    private onStatusCallback getMediaListener() {
        // The callbacks share the same state: bOnPublish, the publish button image, the title bar,
        // the net-status icon and dataPublish_, which is checked for null because initPubInfo
        // creates it last.
        return new onStatusCallback() {
            @Override
            public void onPubSuccess() {//直播开始时回调

                ActionWatcher.UpdateAction("onStatusCallback", "onPubSuccess-begin");
                // Starts the elapsed timer and records the start time in whole seconds; for
                // example, 12345678 ms becomes 12345.
                bOnPublish = true;
                iv_publish.setImageResource(R.drawable.stop_btn);           //更改直播状态按钮
                layout_broad_title.setVisibility(View.INVISIBLE);           //更改标题状态
                StartTimer();                                               //计时器计时开始
                if (dataPublish_ != null)
                {
                    dataPublish_.setStartTime(System.currentTimeMillis() / 1000L); //开始上传的时间
                    dataPublish_.setBroadcastStatus(true);                      //成功回调表示发布开始
                }
                //设置联网图标可见
                if (iv_net_status != null)
                {
                    // View.post queues the change on the UI thread, so the icon update works
                    // whatever thread the callback runs on.
                    iv_net_status.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_net_status.setVisibility(View.VISIBLE);
                        }
                    });
                }
                ActionWatcher.UpdateAction("onStatusCallback", "onPubSuccess-end");
            }

            @Override
            public void onPubFailed(String reason) {//直播失败时回调
                ActionWatcher.UpdateAction("onStatusCallback", "onPubFailed-begin");

                // Restores the idle button and title. The timer is stopped and the report is sent
                // only in onPubFinished.
                bOnPublish = false;
                iv_publish.setImageResource(R.drawable.start_btn);
                layout_broad_title.setVisibility(View.VISIBLE);
                if (dataPublish_ != null)
                    dataPublish_.setBroadcastStatus(false);//设置发布状态为失败
                ActionWatcher.UpdateAction("onStatusCallback", "onPubFailed-end");
            }

            @Override
            public void onNetError() {//直播中途发现发布断网时回调
                ActionWatcher.UpdateAction("onStatusCallback", "onNetError-begin");
                // Same reset as onPubFailed; the net-status icon keeps its last image.
                bOnPublish = false;
                iv_publish.setImageResource(R.drawable.start_btn);   //更改直播按钮
                layout_broad_title.setVisibility(View.VISIBLE);
                if (dataPublish_ != null)
                {
                    dataPublish_.setBroadcastStatus(false);
                }
                ActionWatcher.UpdateAction("onStatusCallback", "onNetError-end");
            }

            @Override
            public void onConjunction() {//弱网时回调
                ActionWatcher.UpdateAction("onStatusCallback", "onConjunction-begin");
                // A weak network leaves bOnPublish and the button unchanged; only the reported
                // status and the icon image change.
                if (dataPublish_ != null)
                {
                    dataPublish_.setBroadcastStatus(false);
                }
                ActionWatcher.UpdateAction("onStatusCallback", "onConjunction-end");
                //设置弱网时的联网显示
                if (iv_net_status != null)
                {
                    iv_net_status.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_net_status.setImageResource(R.drawable.net_ok);
                        }
                    });
                }
            }

            @Override
            public void onNetworkResumed() {//弱网恢复时回调
                ActionWatcher.UpdateAction("onStatusCallback", "onNetworkResumed-begin");
                // Marks the broadcast as running again and switches the icon back to the
                // good-network image.
                if (dataPublish_ != null)
                    dataPublish_.setBroadcastStatus(true);
                ActionWatcher.UpdateAction("onStatusCallback", "onNetworkResumed-end");
                //设置网络状态显示为绿色
                if (iv_net_status != null)
                {
                    iv_net_status.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_net_status.setImageResource(R.drawable.net_well);
                        }
                    });
                }
            }

            @Override
            public void onPubFinished() {//发布结束时回调

                ActionWatcher.UpdateAction("onStatusCallback", "onPubFinished-begin");
                // StopTimer resets the counter and display before the report is sent, so the
                // duration reaches the report only through the recorded start and stop times.
                bOnPublish = false;

                iv_publish.setImageResource(R.drawable.start_btn);
                layout_broad_title.setVisibility(View.VISIBLE);
                StopTimer();
                if (dataPublish_ != null){
                    dataPublish_.setStopTime(System.currentTimeMillis() / 1000L); //发布结束的时间
                    try {
                        // A JSONException while building the report is only printed; the UI has
                        // already been reset.
                        dataPublish_.sendData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //让联网图标不可见
                if (iv_net_status != null)
                {
                    iv_net_status.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_net_status.setVisibility(View.GONE);
                        }
                    });
                }
                ActionWatcher.UpdateAction("onStatusCallback", "onPubFinished-end");
            }

            @Override
            public void onNetworkTooSlow() {//网络过慢时回调
                ActionWatcher.UpdateAction("onStatusCallback", "onNetworkTooSlow-begin");
                // Clears bOnPublish and the button image, but leaves the title bar and the timer
                // untouched.
                bOnPublish = false;
                iv_publish.setImageResource(R.drawable.start_btn);
                if (dataPublish_ != null)
                {
                    dataPublish_.setBroadcastStatus(false);
                }
                ActionWatcher.UpdateAction("onStatusCallback", "onNetworkTooSlow-end");
                //设置网络状态显示为红色
                if (iv_net_status != null)
                {
                    iv_net_status.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_net_status.setImageResource(R.drawable.net_bad);
                        }
                    });
                }
            }

            @Override
            public void onMicStatus(boolean bOn) {//选择麦克风回调
                ActionWatcher.UpdateAction("onStatusCallback", "onMicStatus-begin");
                // The manager reports the new state, and the icon and saved config follow it;
                // ResponseToMic only asks for a toggle.
                if (bOn) {
                    iv_mic.setImageResource(R.drawable.mic_on);   //麦克风操作状态
                } else {
                    iv_mic.setImageResource(R.drawable.mic_off);
                }
                if (BroadcastConfig_ != null)
                    BroadcastConfig_.EnableMic(bOn);
                ActionWatcher.UpdateAction("onStatusCallback", "onMicStatus-end");
            }

            @Override
            public void onFlashLightStatus(boolean bOn) {//选择闪光灯回调
                ActionWatcher.UpdateAction("onStatusCallback", "onFlashLightStatus-begin");
                if (bOn){
                    iv_flash_light.setImageResource(R.drawable.flash_on);
                    Toast.makeText(BroadcastActivity.this, "闪光灯开启", Toast.LENGTH_SHORT).show();
                }else{
                    iv_flash_light.setImageResource(R.drawable.flash_off);
                    Toast.makeText(BroadcastActivity.this, "闪光灯关闭", Toast.LENGTH_SHORT).show();
                }
                if (BroadcastConfig_ != null)
                    BroadcastConfig_.EnableFlashLightOn(bOn);
                ActionWatcher.UpdateAction("onStatusCallback", "onFlashLightStatus-end");
            }

            @Override
            public void onCameraSwitch(boolean bFront) {//选择摄像头时回调
                ActionWatcher.UpdateAction("onStatusCallback", "onCameraSwitch-begin");

                // The saved front-camera flag is toggled from its own current value. With the
                // front camera, the flash button is dimmed to alpha 50 of 255 and disabled; the
                // back camera restores it.
                if (BroadcastConfig_ != null)
                    BroadcastConfig_.EnableFrontCamera(!BroadcastConfig_.IsFrontCamera());
                if (bFront)
                {
                    iv_flash_light.setEnabled(false);
                    iv_flash_light.setAlpha(50);
                } else {
                    iv_flash_light.setEnabled(true);
                    iv_flash_light.setAlpha(255);
                }
                ActionWatcher.UpdateAction("onStatusCallback", "onCameraSwitch-end");
            }

            @Override
            public void onException(String message) {//异常时回调
                // Only records the message for the later report; the UI is unchanged.
                if (dataPublish_ != null)
                    dataPublish_.setExceptionMessage(message);
            }

            @Override
            public void onNotifyMoveToBackground() {//前后台切换回调，切到后台
                // moveTaskToBack(true) sends the whole task to the background without finishing
                // this activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveTaskToBack(true);
                    }
                });
            }
        };
    }

    /**
     * 启动计时器
     */
    protected void StartTimer() {
        ActionWatcher.UpdateAction("StartTimer", "begin");
        // Timer(true) runs its task on a daemon thread. Each tick only sends message 1, so
        // messageHandler changes the text on its own thread.
        if (timer == null)
            timer = new Timer(true);

        // bTimerStart prevents scheduling a second task on a running timer. Delay 0 makes the
        // first tick, showing 00:01, arrive right away.
        if (!bTimerStart) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (messageHandler != null)
                        messageHandler.sendEmptyMessage(1);   //计时加一秒
                }
            },0, 1000);
            bTimerStart = true;
        }
        ActionWatcher.UpdateAction("StartTimer", "end");
    }

    /**
     * 终止计时器
     */
    protected void StopTimer() {
        ActionWatcher.UpdateAction("StopTimer", "begin");
        // A cancelled Timer cannot be scheduled again, so it is dropped here and StartTimer
        // creates a new one next time.
        timer_count = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (messageHandler != null) {
            // Message 0 makes the handler zero timer_count again and show the zero-time string.
            messageHandler.sendEmptyMessageAtTime(0, 1000);   //计时归零
        }
        bTimerStart = false;
        ActionWatcher.UpdateAction("StopTimer", "end");
    }

    /**
     *  初始化布局
     */
    protected void InitUI()
    {
        ActionWatcher.UpdateAction("InitUI", "begin");

        iv_return = (ImageView) findViewById(R.id.iv_broadcast_return);
        iv_setting = (ImageView) findViewById(R.id.iv_broadcast_setting);
        tv_time = (TextView) findViewById(R.id.tv_timer);
        layout_main = (RelativeLayout) findViewById(R.id.main_frame);
        layout_broad_title = (FrameLayout)findViewById(R.id.layout_broad_title);
        layout_audio = (RelativeLayout) findViewById(R.id.layout_audio);
        layout_control_frame = (FrameLayout) findViewById(R.id.layout_control_frame);
        iv_net_status = (ImageView)findViewById(R.id.iv_net_status);   //依据此图标状态来更新状态图标
        ll_light_container = (LinearLayout)findViewById(R.id.ll_lightcontainer);
        // The tally light stays hidden until an MQTT light-status message turns it on.
        ll_light_container.setVisibility(View.GONE);
        tv_light_desc = (TextView)findViewById(R.id.tv_lightdesc);
        iv_light_status = (ImageView)findViewById(R.id.iv_light_status);

        layout_controls = (LinearLayout) findViewById(R.id.layout_controls);
        iv_camera_switch = (ImageView) findViewById(R.id.iv_camera_switch);
        iv_flash_light = (ImageView)findViewById(R.id.iv_camera_flash);
        iv_publish = (ImageView)findViewById(R.id.iv_publish);
        iv_mic = (ImageView)findViewById(R.id.iv_mic);
        iv_skin_white = (ImageView)findViewById(R.id.iv_skin_white);

        // All seven buttons share onClick, which dispatches on the view id.
        iv_return.setOnClickListener(this);  //点击获得的oncilck事件
        iv_setting.setOnClickListener(this);
        iv_camera_switch.setOnClickListener(this);
        iv_flash_light.setOnClickListener(this);
        iv_publish.setOnClickListener(this);
        iv_mic.setOnClickListener(this);
        iv_skin_white.setOnClickListener(this);

        ActionWatcher.UpdateAction("InitUI", "end");
    }

    /**
     * 初始化流信息
     */
    protected void initPubInfo()
    {
        ActionWatcher.UpdateAction("initPubInfo", "begin");

        // Created once; both request callbacks are empty, so the outcome of the report request is
        // ignored.
        if (dataPublish_ == null)
            dataPublish_ = new MCSDataPublish(this,new RequestCallback() {
                @Override
                public void OnRequestSuccess(Object data) {//发送成功

                }

                @Override
                public void OnRequestError(String errMsg) {

                }
            });

        // Type and PubURL go both to the report object and to BugReport.
        if (params_ != null) {
            if (params_.get("Type") != null) {
                dataPublish_.setPublishType(params_.getString("Type"));
                BugReport.setType(params_.getString("Type"));
            }
            if (params_.get("PubURL") != null) {
                dataPublish_.setPublishURL(params_.getString("PubURL"));
                BugReport.setPubURL(params_.getString("PubURL"));
            }
        }

        ActionWatcher.UpdateAction("initPubInfo", "end");
    }

    /**
     * 初始化
     */
    protected void initUIStatus() {
        // Without launch extras neither branch runs, so neither setStatusAudio nor setStatusNormal
        // starts the preview.
        if (params_ != null) {
            if (params_.get("Type") != null){
                // Settings stays usable only when Type equals the login entry string; any other
                // Type dims the button to alpha 50 and disables it.
                if (!params_.get("Type").equals(getString(R.string.enter_broadcast_by_login))){ //判断是否是登录页
                    iv_setting.setAlpha(50);
                    iv_setting.setEnabled(false);
                }
            }

            // IsAudio true selects the audio-only look; a missing or false value gives the normal
            // camera view.
            if (params_.get("IsAudio") != null && params_.getBoolean("IsAudio") == true){
                ActionWatcher.UpdateAction("initUIStatus", "audio-begin");
                setStatusAudio();
                ActionWatcher.UpdateAction("initUIStatus", "audio-end");
            }else{
                ActionWatcher.UpdateAction("initUIStatus", "video-begin");
                setStatusNormal();
                ActionWatcher.UpdateAction("initUIStatus", "video-end");
            }
        }
    }

    /**
     * Alpha 50 dims and 255 restores the camera-switch, flash and skin buttons, and their enabled
     * state follows the same flag.
     */
    private void enableFunctions(boolean bEnable)
    {
        ActionWatcher.UpdateAction("enableFunctions", Boolean.toString(bEnable));
        if (!bEnable) {
            iv_camera_switch.setAlpha(50);
            iv_flash_light.setAlpha(50);
            iv_skin_white.setAlpha(50);
        } else {
            iv_camera_switch.setAlpha(255);
            iv_flash_light.setAlpha(255);
            iv_skin_white.setAlpha(255);
        }

        iv_camera_switch.setEnabled(bEnable);
        iv_flash_light.setEnabled(bEnable);
        iv_skin_white.setEnabled(bEnable);
    }

    /**
     * 监听home键
     */
    protected void initKeyListener(){

        // The listener is set again on each call, replacing any earlier one on the same watcher.
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(this);
        }

        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            // A Home press posts a notification that the broadcast is still running; a long press
            // does nothing.
            @Override
            public void onHomePressed() {

                //提示正在直播
                StateReporter.SendNotification(BroadcastActivity.this, getString(R.string.mcs_on_going));
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
    }

    /**
     * 从后往前查找第num个letter字符的位置,找不到时返回0
     */
    public int findReNumber(String str, String letter, int num){
        int m = 0;
        int i = 0;
        // Only the first character of letter is matched, counting from the end. Example: str a.b.c
        // with num 1 gives 3, and num 2 gives 1. The loop stops before index 0, so a match there
        // is never counted, and 0 is also returned when there are fewer than num matches.
        char c = letter.charAt(0);
        char[] ch = str.toCharArray();
        for(int j = ch.length-1; j > 0; j--)
            if(ch[j] == c)
                if(++i == num){
                    m = j;
                    break;
                }
        return m;
    }


    private String getTopicStr(String inStr){

        int dotCount = 4;
        String tmpStr = inStr;
        while(dotCount-- > 0){
            tmpStr.lastIndexOf(".");
        }
        return  "";
    }

    /**
     * modelStr is compiled as a regular expression, so a dot would match any character. Returns
     * the start of the count-th match; for example, str a/b/c, modelStr / and count 2 give 3. With
     * fewer than count matches, the last find fails and start throws IllegalStateException.
     */
    private int getFromIndex(String str, String modelStr, Integer count)
    {
        Matcher slashMatcher = Pattern.compile(modelStr).matcher(str);
        int index = 0;
        while(slashMatcher.find()) {
            index++;
            if(index == count){
                break;
            }
        }
        return slashMatcher.start();
    }
    /**
     * A random UUID client id makes each launch connect as a new client; the broker address comes
     * from the mqtt_server_url string resource.
     */
    public void initDms() {

        Context ctx = this.getApplicationContext();
        String clientId = UUID.randomUUID().toString();
        String addr = getString(R.string.mqtt_server_url);

        MqttCallback callback = new MqttCallback() {
            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                String message = msg.toString();
                // The payload must be JSON with a Cmd field, and getString throws JSONException
                // when a key is missing. Only LCPS_LIGHT_STATUS is handled; other commands are
                // ignored.
                JSONObject jsonObject = new JSONObject(message);
                String cmd = jsonObject.getString("Cmd");
                if (cmd.equals("LCPS_LIGHT_STATUS")) {
                    JSONObject dataObj = jsonObject.getJSONObject("Data");
                    String PvwVideoStatus = dataObj.getString("PvwVideoStatus");
                    String PvwAudioStatus = dataObj.getString("PvwAudioStatus");
                    String PgmVideoStatus = dataObj.getString("PgmVideoStatus");
                    String PgmAudioStatus = dataObj.getString("PgmAudioStatus");

                    // The hide is posted first and any show after it, both on the same view's
                    // queue, so they run in that order; a message with no ON status leaves the
                    // light hidden.
                    if (ll_light_container != null){
                        ll_light_container.post(new Runnable() {
                            @Override
                            public void run() {
                                ll_light_container.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Program status wins: any ON among the Pgm values shows pgm even if a Pvw
                    // value is also ON. pvw appears only when neither Pgm value is ON, and values
                    // are compared with the exact string ON.
                    if (PgmVideoStatus.equals("ON") || PgmAudioStatus.equals("ON")){
                        //节目(pgm)状态
                        if (ll_light_container != null){
                            ll_light_container.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_light_status.setImageResource(R.drawable.circle_bg_bad_net);
                                    tv_light_desc.setText("pgm");
                                    ll_light_container.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }else{
                        if (PvwVideoStatus.equals("ON") || PvwAudioStatus.equals("ON")){
                            //预览(pvw)状态
                            if (ll_light_container != null){
                                ll_light_container.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_light_status.setImageResource(R.drawable.circle_bg_well_net);
                                        tv_light_desc.setText("pvw");
                                        ll_light_container.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // Connection loss and delivery completion are both ignored.
            @Override
            public void connectionLost(Throwable throwable) {

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        };

        cli_ = new MqttAndroidClient(ctx, addr, clientId);
        MqttConnectOptions opt_ = new MqttConnectOptions();
        String puburl = "";
        // The topic is derived from PubURL: the scheme is dropped, every slash removed and dashes
        // turned into dots, then everything before the fifth dot from the end is cut and the
        // remaining dots are removed. Example: remainder h.x/app/a-b-c-d-e-f becomes
        // h.xappa.b.c.d.e.f, the fifth dot from the end is at index 7, and the tail .b.c.d.e.f
        // becomes bcdef. With fewer than five dots, pos is 0 and the whole string without dots is
        // used.
        if (params_.get("PubURL") != null) {
            puburl = params_.getString("PubURL");

            puburl = puburl.replace("rtmp://", "");
            puburl = puburl.replace("/","");
            puburl = puburl.replace("-",".");
            int pos = this.findReNumber(puburl, ".", 5);
            puburl = puburl.substring(pos);
            puburl = puburl.replace(".", "");
            Log.d(TAG, "initDms: " + puburl);
        }

        // Without PubURL the topic stays empty.
        final String topStr = puburl;

        // Clean session, a 5-second connect timeout and a 60-second keep-alive interval.
        opt_.setCleanSession(true);
        opt_.setConnectionTimeout(5);
        opt_.setKeepAliveInterval(60);
        opt_.setPassword(subKey.toCharArray());
        opt_.setUserName(pubKey);
        cli_.setCallback(callback);
        try {
            // The subscription is attempted only after the connect succeeds, at QoS 0. LIGHTSTATU
            // is the user context handed back with each token. A failed connect is ignored, so the
            // light then never appears.
            cli_.connect(opt_, "LIGHTSTATU",
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {

                            try {
                                cli_.subscribe(topStr, 0, "LIGHTSTATU", new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken iMqttToken) {
                                        Log.d("dmstag", "onSuccess: ");
                                    }

                                    @Override
                                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                        Log.d("dmstag", "onFailure: ");
                                    }
                                });
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

                        }
                    }
            );
        } catch (MqttException e) {
            e.printStackTrace();
        }


    }


    /**
     * 美颜窗口显示
     */
    protected void showWhiteSkin()
    {
        ActionWatcher.UpdateAction("showWhiteSkin", "begin");

        // The whole body runs on the UI thread because it creates and shows a popup and reads view
        // sizes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The popup is built once. On creation the saved skin level is applied to the
                // manager and used as the seek bar's start value; each drag then updates both the
                // manager and the config.
                if (popWhiteSkin == null) {
                    popWhiteSkin = new PopSeekWindow(BroadcastActivity.this);
                    if (MediaManager_ != null)
                        MediaManager_.setSmoothSkinLevel(BroadcastConfig_.GetWhiteSkinVal()); //初始化并设置美颜
                    popWhiteSkin.initProgress(BroadcastConfig_.GetWhiteSkinVal());//设置seekbar初值
                    popWhiteSkin.setListener(new OnProgressUpdateListener() {//拖动进度条设置美颜
                        @Override
                        public void onUpdate(int nProgress) {
                            if (MediaManager_ != null)
                                MediaManager_.setSmoothSkinLevel(nProgress);
                            if (BroadcastConfig_ != null)
                                BroadcastConfig_.SetWhiteSkinVal(nProgress);
                        }
                    });
                }
                // Portrait places the popup at the right edge, raised above the bottom control
                // bar.
                if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    int height = layout_main.getHeight();
                    int width = layout_main.getWidth();

                    // The int cast binds before the division. For example, height 1920, bar height
                    // 200 and popup height 301.5 give 1920 - 200 - 301/2 = 1570.
                    int y = height - (int) getResources().getDimension(R.dimen.activity_broadcast_pub_height) - (int) getResources().getDimension(R.dimen.white_skin_window_height) / 2;
                    int x = width - (int) getResources().getDimension(R.dimen.white_skin_window_width);
                    popWhiteSkin.showWindow(Gravity.NO_GRAVITY, layout_main, x, y);
                } else {
                    int height = layout_main.getHeight();
                    int width = layout_main.getWidth();

                    // Landscape places the control column on the right, so the popup is shifted
                    // left by the bar size plus its own width and placed at the bottom; for
                    // example, width 1920, bar 200 and popup width 400 give x 1320.
                    int x = width - (int) getResources().getDimension(R.dimen.activity_broadcast_pub_height) - (int) getResources().getDimension(R.dimen.white_skin_window_width);
                    int y = height - (int) getResources().getDimension(R.dimen.white_skin_window_height);
                    popWhiteSkin.showWindow(Gravity.NO_GRAVITY, layout_main, x, y);
                }
            }
        });

        ActionWatcher.UpdateAction("showWhiteSkin", "end");
    }

    /**
     * 音频界面显示
     */
    protected void setStatusAudio() {
        ActionWatcher.UpdateAction("setStatusAudio", "begin");
        // Audio-only disables the camera-dependent buttons and shows the audio overlay, while
        // initUIParams still starts the preview; Settings is disabled whatever the Type.
        enableFunctions(false);                         //禁用摄像头切换、闪光灯和美颜按钮
        layout_audio.setVisibility(View.VISIBLE);
        initUIParams();
        if (iv_setting != null) {
            iv_setting.setAlpha(50);
            iv_setting.setEnabled(false);
        }

        ActionWatcher.UpdateAction("setStatusAudio", "end");
    }

    /**
     * 常态
     */
    protected void setStatusNormal() {
        ActionWatcher.UpdateAction("setStatusAudio", "begin");
            // Camera view enables the buttons and hides the audio overlay, then the preview
            // starts.
            enableFunctions(true);
            layout_audio.setVisibility(View.INVISIBLE);
            initUIParams();
        ActionWatcher.UpdateAction("setStatusAudio", "end");
    }

    /**
     * 初始化UI界面
     */
    public void initUIParams() {
        // Does nothing until both the config and the manager exist. The manager is attached to
        // layout_main before the preview starts, then flash and mic follow the saved config.
        if (BroadcastConfig_ != null && MediaManager_ != null){
            boolean bFront = false;
            if (BroadcastConfig_.IsFrontCamera())
                bFront = true;
            MediaManager_.init(layout_main);
            MediaManager_.startPreview(bFront);
            MediaManager_.setFlashLight(BroadcastConfig_.IsFlashLightOn());
            MediaManager_.setMic(BroadcastConfig_.IsMicOn());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on views not listed in this switch are ignored.
        int id = v.getId();
        switch (id) {

            case R.id.iv_broadcast_return:
                ActionWatcher.UpdateAction("iv_broadcast_return", "begin");
                ResponseToReturn();
                ActionWatcher.UpdateAction("iv_broadcast_return", "end");
                break;

            case R.id.iv_broadcast_setting:
                ActionWatcher.UpdateAction("iv_broadcast_setting", "begin");
                ResponseToSetting();
                ActionWatcher.UpdateAction("iv_broadcast_setting", "end");
                break;

            case R.id.iv_camera_switch:
                ActionWatcher.UpdateAction("iv_camera_switch", "begin");
                ResponseToCamSwitch();
                ActionWatcher.UpdateAction("iv_camera_switch", "end");
                break;

            case R.id.iv_camera_flash:
                ActionWatcher.UpdateAction("iv_camera_flash", "begin");
                ResponseToFlashLight();
                ActionWatcher.UpdateAction("iv_camera_flash", "end");
                break;

            case R.id.iv_publish:
                ActionWatcher.UpdateAction("iv_publish", "begin");
                ResponseToPublish();
                ActionWatcher.UpdateAction("iv_publish", "end");
                break;

            case R.id.iv_mic:
                ActionWatcher.UpdateAction("iv_mic", "begin");
                ResponseToMic();
                ActionWatcher.UpdateAction("iv_mic", "end");
                break;

            case R.id.iv_skin_white:
                ActionWatcher.UpdateAction("iv_skin_white", "begin");
                ResponseToWhiteSkin();
                ActionWatcher.UpdateAction("iv_skin_white", "end");
                break;

            default:
                break;
        }
    }

    protected void ResponseToReturn() {
        // Only finishes the activity. The Back block in onKeyDown does not apply to this button,
        // so it also closes the screen while publishing.
        finish();
    }

    protected void ResponseToSetting() {
        Intent intent = new Intent();
        // The current output resolution goes to SettingActivity as a definition string, together
        // with the MaxOutResolution limit when present; the choice comes back through
        // onActivityResult.
        String sDefinition = DefinitionMap.ConvertIntVal2Str(BroadcastConfig_.GetResolution().first, BroadcastConfig_.GetResolution().second);
        intent.putExtra("Definition", sDefinition);
        if (params_.get("MaxOutResolution") != null)
        {
            intent.putExtra("MaxResolution", params_.getString("MaxOutResolution"));
        }
        intent.setClass(this, SettingActivity.class);
        startActivityForResult(intent, LAUNCH_SETTING_REQUEST);
    }

    protected void ResponseToCamSwitch(){
        // This method only asks for a switch; the config and flash button are updated in
        // onCameraSwitch.
        if (MediaManager_ != null)
            MediaManager_.switchCamera();
    }

    protected void ResponseToFlashLight(){
        // This method only asks for a flash toggle; the icon and config are updated in
        // onFlashLightStatus.
        if (MediaManager_ != null)
            MediaManager_.enableFlashLight();
    }

    protected void ResponseToPublish(){

        // Nothing happens without a network connection.
        if (!checkNetWork()){
            return;
        }
        if (MediaManager_ != null){
            // The same button stops a running publish. Otherwise it only sets parameters and opens
            // the chooser; the actual publish starts from the chooser's listener.
            if (MediaManager_.isOnPublish()){
                MediaManager_.stopPublish();
            }else{ //是否有上一个activity来确定属性

                // ADBitRate is passed as it is; without it, DEF_AUDIO_BITRATE is used.
                if (params_.get("ADBitRate") !=null){
                    MediaManager_.setAudioParam(params_.getInt("ADBitRate"));
                }else{
                    MediaManager_.setAudioParam(DEF_AUDIO_BITRATE);
                }

                // An audio-only launch turns the camera off before any choice is made.
                if (params_.get("IsAudio") != null && params_.getBoolean("IsAudio") == true){
                    MediaManager_.enableCamera(false);
                }

                Pair<Integer, Integer> resolution = FilterOutResolution();

                int VDWidth = resolution.first;
                int VDHeight = resolution.second;
                // The chosen size is recorded as a definition string for the report and BugReport
                // before the video parameters are set.
                dataPublish_.setDefinition(DefinitionMap.ConvertIntVal2Str(VDWidth, VDHeight));
                BugReport.setDefinition(DefinitionMap.ConvertIntVal2Str(VDWidth, VDHeight));
                int VDBitRate = FilterBitRate();    //输出码率
                int VDFPS = FilterFrames();             //帧率

                MediaManager_.setVideoParam(VDWidth, VDHeight, VDFPS, VDBitRate);

                //显示发布选择界面
                showPubChooseWindow();
            }
        }
    }

    /**
     * 发布选择界面显示
     */
    protected void showPubChooseWindow(){
        // Built once and reused; the dismiss listener undoes the dimming applied just below.
        if (popPubWindow == null) {
            popPubWindow = new PopPubWindow(this, 1);
            popPubWindow.setOnDismissListener(getOnDismissListener());
            popPubWindow.setListener(getPubChooseListener());
        }
        // Dims the whole activity window to half opacity while the chooser is showing.
        setBkAlpha(0.5f);
        popPubWindow.showWindow(layout_main);
    }

    private void setBkAlpha(float fAlpha)
    {
        // WindowManager.LayoutParams.alpha sets the opacity of the whole window, where 1.0 is
        // fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = fAlpha;
        getWindow().setAttributes(lp);
    }

    PopupWindow.OnDismissListener getOnDismissListener()
    {
        return new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                //popwindow退出时，恢复窗口透明度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBkAlpha(1.0f);
                    }
                });
            }
        };
    }

    private boolean checkNetWork()
    {
        // Returns false only when both flags are false. When second is true, the check still
        // passes after a mobile-network toast.
        Pair<Boolean, Boolean> result = NetWorkUtil.CheckForNetwork(this);
        if (result.second)//判断网络是不是移动网络
            Toast.makeText(BroadcastActivity.this, "当前正在使用移动网络", Toast.LENGTH_SHORT).show();

        if (!result.first && !result.second) {
            Toast.makeText(BroadcastActivity.this, "当前无网络连接", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    /**
     * 设置分辨率
     */
    private Pair<Integer, Integer> FilterOutResolution()
    {
        // Without Type the result is 960x540. List entry decodes the Definition extra. Login entry
        // uses the saved resolution unless it exceeds MaxOutResolution in either dimension.
        // Example: saved 1280x720 against a max of 960x540 gives 1280 > 960, so 960x540 is used. A
        // Type that matches neither entry also gets the default.
        int width = DEF_VIDEO_WIDTH;
        int height = DEF_VIDEO_HEIGHT;
        /**
         * 设置分辨率:默认
         * 列表模式：列表属性
         * 登陆模式:配置文件
         * */
        if (params_.get("Type") == null)        //默认分辨率
            return new Pair<>(width, height);

        if (params_.getString("Type").equals(getString(R.string.enter_broadcast_by_list))){
            Pair<Integer, Integer> definition = DefinitionMap.ConvertStrDef2IntVal(params_.getString("Definition"));
            return new Pair<>(definition.first, definition.second);
        }

        if (params_.getString("Type").equals(getString(R.string.enter_broadcast_by_login))){
            if (BroadcastConfig_ != null)
            {
                Pair<Integer, Integer> iResolution = BroadcastConfig_.GetResolution();
                width = iResolution.first;
                height = iResolution.second;

                if (params_.get("MaxOutResolution") != null)
                {
                    Pair<Integer, Integer> maxResolution = DefinitionMap.ConvertStarStr2IntVal(params_.getString("MaxOutResolution"));
                    if (width > maxResolution.first || height > maxResolution.second)
                    {
                        return new Pair<>(DEF_VIDEO_WIDTH, DEF_VIDEO_HEIGHT);
                    }
                }
            }

            return new Pair<>(width, height);
        }

        return new Pair<>(width, height);
    }

    /**
     * 设置码率
     */
    private int FilterBitRate()
    {
        // Without Type the bit rate is 800000. Login entry reads VDBitRate, which Bundle.getInt
        // returns as 0 if absent. List entry multiplies BitRate by 1000, so 500 becomes 500000,
        // and keeps 800000 if BitRate is missing.
        int val = 800000;
        if (params_.get("Type") == null)
            return val;

        if (params_.getString("Type").equals(getString(R.string.enter_broadcast_by_login)))
        {
            val = params_.getInt("VDBitRate");
        } else if (params_.getString("Type").equals(getString(R.string.enter_broadcast_by_list)))
        {
            if (params_.get("BitRate") != null)
                val = params_.getInt("BitRate") * 1000;
        }

        return val;
    }

    private int FilterFrames()
    {
        // Without Type the frame rate is 15. Login entry reads VDFPS with a default of 7. List
        // entry uses FPS when present and keeps 15 otherwise.
        int val = 15;
        if (params_.get("Type") == null)
            return val;

        if (params_.getString("Type").equals(getString(R.string.enter_broadcast_by_login)))
        {
            val = params_.getInt("VDFPS", 7);
        } else if (params_.getString("Type").equals(getString(R.string.enter_broadcast_by_list)))
        {
            if (params_.get("FPS") != null)
                val = params_.getInt("FPS");
        }

        return val;
    }

    /**
     * 静音按钮
     */
    protected void ResponseToMic(){
        // Asks for a mic toggle; onMicStatus updates the icon and config.
        if (MediaManager_ != null)
            MediaManager_.EnableMic();
    }

    /**
     * 美颜
     */
    protected void ResponseToWhiteSkin() {
        showWhiteSkin();
    }

    private void enableCamera(boolean enable) {
        // When the camera is off, the audio overlay is shown and the camera-only buttons are
        // dimmed; turning the camera on reverses both.
        if (enable) {
            layout_audio.setVisibility(View.INVISIBLE);
            MediaManager_.enableCamera(true);
            enableFunctions(true);
        } else {
            layout_audio.setVisibility(View.VISIBLE);
            MediaManager_.enableCamera(false);
            enableFunctions(false);
        }
    }

    private void ResponseToPubCamera(){
        enableCamera(true);
        // The camera is turned back on before publishing, so an audio-only launch that picks
        // camera publishes video.
        MediaManager_.publishCamera(params_.getString("PubURL"));
    }

    private void ResponseToPubVoice(){
        // Turns the camera off and shows the audio overlay, then publishes sound only to PubURL.
        enableCamera(false);
        if (MediaManager_ != null)
            MediaManager_.publishVoice(params_.getString("PubURL"));
    }

    private void ResponseToPubScreen(){
        // Screen capture needs API 21. The consent dialog's result reaches onActivityResult under
        // REQUEST_SCREEN_CAP, where the projection is created and publishing starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent captureIntent = mMediaPrjManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, REQUEST_SCREEN_CAP);
        }else{
            Toast.makeText(this, getString(R.string.system_version_low), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stays null below API 21; each use here is behind the same version check.
     */
    private MediaProjectionManager mMediaPrjManager;
    private void initMediaProjection()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaPrjManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        }
    }

    private PopPubWindow.OnPubChooseListener getPubChooseListener(){
        // Each choice is moved to the UI thread before its publish method runs.
        return new PopPubWindow.OnPubChooseListener() {
            @Override
            public void onCameraChoose() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseToPubCamera();
                    }
                });
            }

            @Override
            public void onAudioChoose() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseToPubVoice();
                    }
                });
            }

            @Override
            public void onScreenChoose() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseToPubScreen();
                    }
                });
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without extras ends here, including a screen-capture consent that returns no
        // data.
        if (data == null || data.getExtras() == null)
            return;

        Bundle param = data.getExtras();
        // The settings screen's result code is matched without checking requestCode.
        if (resultCode == SettingActivity.BROADCAST_SETTING_RESULT) { //设置返回标志
            // A definition larger than MaxOutResolution in either dimension is dropped without
            // saving; for example, 1280x720 against a max of 960x540 returns early.
            if (param.get("Definition") != null) {
                Pair<Integer, Integer> result = DefinitionMap.ConvertStrDef2IntVal(param.getString("Definition"));

                if (params_.get("MaxOutResolution") != null)
                {
                    Pair<Integer, Integer> nMax = DefinitionMap.ConvertStarStr2IntVal(params_.getString("MaxOutResolution"));
                    if (nMax.first < result.first || nMax.second < result.second)
                        return;
                }

                // Only the config changes here; FilterOutResolution reads the new size on the next
                // publish.
                BroadcastConfig_.SetOutResolution(result.first, result.second);
            }
        }else if (requestCode == REQUEST_APP_PERMISSION && resultCode == PermissionsActivity.PERMISSION_DENIED) //权限未授予时退出
        {
            finish();
        } else if (requestCode == REQUEST_SCREEN_CAP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getMediaProjection takes the consent dialog's resultCode and data; a null projection
            // means nothing is published.
            MediaProjection mp = mMediaPrjManager.getMediaProjection(resultCode, data);
            if (mp != null) {
                MediaManager_.publishScreen(params_.getString("PubURL"), mp);
            }
        }

        Log.d("onActivityResult", "end");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (MCSApplication.DEBUG)
            Log.d("onConfigurationChanged", "----------");

        ActionWatcher.UpdateAction("onConfigurationChanged", newConfig.toString() + "_begin");

        // Both reset methods swap the width and height of each layout params. Each must run
        // exactly once per real change of orientation, because running the same one twice swaps
        // the sizes back. nOrientation is updated here so showWhiteSkin places its window for the
        // current orientation. Before the views exist (bInit false, the permission screen is up)
        // only nOrientation is kept, and LayoutViews picks the matching layout later.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nOrientation = Configuration.ORIENTATION_LANDSCAPE;
            if (bInit)
                resetViewsLandscape();
        }else{
            nOrientation = Configuration.ORIENTATION_PORTRAIT;
            if (bInit)
                resetViewsPortrait();
        }
        // The media layer is told about the change only after the views have been rearranged.
        if (configurationChangeListener_ != null)
            configurationChangeListener_.onConfigurationChanged(newConfig);

        ActionWatcher.UpdateAction("onConfigurationChanged", newConfig.toString() + "_end");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        ActionWatcher.UpdateAction("onDestroy", "begin");

        // Media teardown comes first, then the config is saved, then MQTT disconnects and the
        // client's service binding and receiver are released. cli_ is always assigned in onCreate
        // through initDms.
        if (onDestroyListener_ != null)
            onDestroyListener_.onDestroy();

        SaveBroadcastConfig();
        ActionWatcher.UpdateAction("onDestroy", "end");

        try {
            cli_.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        cli_.unregisterResources();
        super.onDestroy();

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void resetViewsLandscape()
    {
        // The title bar turns from a top strip into a left column by swapping its size and
        // aligning it to the parent's left edge.
        RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams)layout_broad_title.getLayoutParams();
        int val = title_lp.height;
        title_lp.height = title_lp.width;
        title_lp.width = val;
        title_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout_broad_title.setLayoutParams(title_lp);

        RelativeLayout.LayoutParams return_lp = (RelativeLayout.LayoutParams)iv_return.getLayoutParams();
        // The return icon moves to the top and the settings icon to the bottom of the rotated
        // title column.
        return_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv_return.setLayoutParams(return_lp);

        RelativeLayout.LayoutParams set_lp = (RelativeLayout.LayoutParams)iv_setting.getLayoutParams();
        set_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iv_setting.setLayoutParams(set_lp);

        // The control frame becomes a column aligned to the right edge.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layout_control_frame.getLayoutParams();
        val = lp.height;
        lp.height = lp.width;
        lp.width = val;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout_control_frame.setLayoutParams(lp);

        RelativeLayout.LayoutParams control_lp = (RelativeLayout.LayoutParams)layout_controls.getLayoutParams();
        val = control_lp.height;
        control_lp.height = control_lp.width;
        control_lp.width = val;
        // The button row becomes a vertical column. Each child swaps width and height, is centred
        // horizontally, and gets a top margin instead of a left margin.
        layout_controls.setOrientation(LinearLayout.VERTICAL);
        layout_controls.setLayoutParams(control_lp);
        int margin = (int) getResources().getDimension(R.dimen.activity_pub_control_margin);
        for(int i = 0; i < layout_controls.getChildCount(); i++)
        {
            LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams)layout_controls.getChildAt(i).getLayoutParams();
            val = lparam.width;
            lparam.width = lparam.height;
            lparam.height = val;
            
            lparam.gravity = Gravity.CENTER_HORIZONTAL;
            lparam.setMargins(0, margin, 0, 0);
            layout_controls.getChildAt(i).setLayoutParams(lparam);
        }

        RelativeLayout.LayoutParams status_lp = (RelativeLayout.LayoutParams)iv_net_status.getLayoutParams();
        val = status_lp.height;
        status_lp.height = status_lp.width;
        status_lp.width = val;
        // The net icon's right margin equals the control bar size, so the icon sits just left of
        // the control column; its top margin is 10 dp converted to pixels.
        int rightMargin = (int) getResources().getDimension(R.dimen.activity_broadcast_pub_height);
        int topMargin = UnitTransform.DIP2PIX(this, 10);
        status_lp.setMargins(0, topMargin, rightMargin, 0);
        iv_net_status.setLayoutParams(status_lp);

    }

    private void resetViewsPortrait()
    {
        // Reverses resetViewsLandscape: the title goes back to the top, the return icon to the
        // left and the settings icon to the right.
        RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams)layout_broad_title.getLayoutParams();
        int val = title_lp.height;
        title_lp.height = title_lp.width;
        title_lp.width = val;
        title_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout_broad_title.setLayoutParams(title_lp);

        RelativeLayout.LayoutParams return_lp = (RelativeLayout.LayoutParams)iv_return.getLayoutParams();
        return_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iv_return.setLayoutParams(return_lp);

        RelativeLayout.LayoutParams set_lp = (RelativeLayout.LayoutParams)iv_setting.getLayoutParams();
        set_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_setting.setLayoutParams(set_lp);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layout_control_frame.getLayoutParams();
        // topMargin is zeroed before the frame is aligned to the bottom again.
        lp.topMargin = 0;
        val = lp.height;
        lp.height = lp.width;
        lp.width = val;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_control_frame.setLayoutParams(lp);

        RelativeLayout.LayoutParams control_lp = (RelativeLayout.LayoutParams)layout_controls.getLayoutParams();
        val = control_lp.height;
        control_lp.height = control_lp.width;
        control_lp.width = val;
        // The buttons return to a horizontal row, centred vertically with a left margin.
        layout_controls.setOrientation(LinearLayout.HORIZONTAL);
        layout_controls.setLayoutParams(control_lp);
        int margin = (int) getResources().getDimension(R.dimen.activity_pub_control_margin);
        for(int i = 0; i < layout_controls.getChildCount(); i++)
        {
            LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams)layout_controls.getChildAt(i).getLayoutParams();
            val = lparam.width;
            lparam.width = lparam.height;
            lparam.height = val;

            lparam.gravity = Gravity.CENTER_VERTICAL;
            lparam.setMargins(margin, 0, 0, 0);
            layout_controls.getChildAt(i).setLayoutParams(lparam);
        }

        RelativeLayout.LayoutParams status_lp = (RelativeLayout.LayoutParams)iv_net_status.getLayoutParams();
        val = status_lp.height;
        status_lp.height = status_lp.width;
        status_lp.width = val;

        // In portrait the net icon sits 10 dp from the top and right edges.
        int topMargin = UnitTransform.DIP2PIX(this, 10);
        int rightMargin = UnitTransform.DIP2PIX(this, 10);
        status_lp.setMargins(0, topMargin, rightMargin, 0);
        iv_net_status.setLayoutParams(status_lp);
    }



    private void onSensorOrientationChange(final int from_orientation, final int to_orientation)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rotates the return icon from from_orientation to to_orientation degrees about
                // its centre over 500 ms; setFillAfter keeps the end angle after the animation
                // stops.
                RotateAnimation rotateAnimation = new RotateAnimation(
                        from_orientation, to_orientation,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                rotateAnimation.setDuration(500);
                rotateAnimation.setFillAfter(true);
                iv_return.startAnimation(rotateAnimation);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActionWatcher.UpdateAction("onRequestPermissionsResult", "begin");
        // Only logs around the default handling; permission results arrive from
        // PermissionsActivity through onActivityResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActionWatcher.UpdateAction("onRequestPermissionsResult", "end");
    }

    // 如果正在发布，屏蔽Back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // While bOnPublish is true, super is not called, so Back does not leave the screen and
        // only shows a toast.
        if (keyCode == KeyEvent.KEYCODE_BACK && bOnPublish) {
            Toast.makeText(BroadcastActivity.this, "处于发布状态不能退出", Toast.LENGTH_SHORT).show();
        } else {
            bRet = super.onKeyDown(keyCode, event);

        }

        return bRet;
    }

    private static final int STOP_PUBLISH_TIMER = 3;
    private static final int UPDATE_PUBLISH_TIMER = 2;
    /**
     * Fallback audio bit rate passed to setAudioParam when ADBitRate is absent.
     */
    private static final int DEF_AUDIO_BITRATE = 48000;
    /**
     * Fallback output size, also used when the saved login resolution exceeds MaxOutResolution.
     */
    private static final int DEF_VIDEO_WIDTH = 960;
    private static final int DEF_VIDEO_HEIGHT = 540;
    /**
     * StartTimer and StopTimer own the timer state. timer_count holds elapsed seconds and is
     * changed by StopTimer and by messageHandler.
     */
    private Timer timer;
    private boolean bTimerStart = false;
    private int timer_count = 0;
    /**
     * Tally light views, bound in InitUI and updated from MQTT messages.
     */
    private ImageView iv_light_status;
    private TextView tv_light_desc;
    // 消息0：计时归零；消息1：计时加一秒并刷新显示
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    timer_count = 0;
                    tv_time.setText(getString(R.string.publish_time_min));
                    break;
                case 1:
                    timer_count++;

                    // Under 10 seconds a leading zero is added, so 7 shows 00:07; under 60, 42
                    // shows 00:42.
                    if (timer_count < 10)
                    {
                        tv_time.setText("00:0" + Integer.toString(timer_count));
                    } else if (timer_count < 60)
                    {
                        tv_time.setText("00:" + Integer.toString(timer_count));
                    } else if (timer_count >= 60)
                    {
                        // From one minute on, 75 gives 1 minute and 15 seconds, shown as 01:15.
                        // Minutes are not capped, so 6000 seconds shows 100:00.
                        int minute = timer_count / 60;
                        int sec = timer_count % 60;

                        String sTimeMin = Integer.toString(minute);
                        String sTimeSec = Integer.toString(sec);

                        if (minute < 10)
                            sTimeMin = "0" + sTimeMin;
                        if (sec < 10)
                            sTimeSec = "0" +  sTimeSec;
                        tv_time.setText(sTimeMin + ":" + sTimeSec);
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
