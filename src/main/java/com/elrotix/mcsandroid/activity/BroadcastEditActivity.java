/*
 * Edit form for one broadcast entry, filled from the starting intent's extras and returned to the
 * caller on confirm. Name and URL are edited in ContentEditActivity, and those results come back
 * through onActivityResult. Definition, bitrate and FPS are chosen in PopVideoParamWindow popups
 * that report through listeners and dim the window until they are dismissed. On confirm,
 * isValidUrlAndName must pass. The displayed texts, the Pos extra and the hidden real URL are then
 * packed into an intent and returned with BROADCAST_LIST_ITEM_SET_RESULT. params_ is the shared
 * state: it seeds the form and is updated with each new name and URL.
 */
package com.elrotix.mcsandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.utils.UnitTransform;
import com.elrotix.mcsandroid.utils.bug.AppManager;
import com.elrotix.mcsandroid.view.OnDefinitionSelListener;
import com.elrotix.mcsandroid.view.OnProgressUpdateListener;
import com.elrotix.mcsandroid.view.PopVideoParamWindow;
import com.elrotix.mcsandroid.view.ToggleButtonAndroid;

public class BroadcastEditActivity extends Activity implements View.OnClickListener{
    private String TAG = "BroadcastEditActivity";

    private LinearLayout layout_main;

    private ImageView iv_return;
    private TextView tv_title;
    private TextView tv_broadcast_name; // 广播名
    private TextView tv_broadcast_url; // 广播地址
    private TextView tv_broadcast_definition;  // 清晰度
    private TextView tv_broadcast_bitrate; // 码率
    private TextView tv_broadcast_fps; // 帧率
    private ToggleButtonAndroid toggle_audio; // 是否仅音频?

    private Button btn_confirm;

    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_URL = 2;
    private static final int REQUEST_DEFINITION = 3;

    /**
     * Result code this screen returns instead of RESULT_OK. The caller has to test for this value.
     */
    public  static final int BROADCAST_LIST_ITEM_SET_RESULT = 4;

    /**
     * Extras of the starting intent. initUIParams checks it for null, but responseName,
     * responseURL and onEditFinish read it directly.
     */
    private Bundle params_;

    /**
     * Never shown on screen. It is carried from the "RealURL" extra or the URL editor's result
     * into the returned intent.
     */
    private String mRealURL = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);

        params_ = getIntent().getExtras();

        // Must run before initUIParams, which writes into the views found here.
        LayoutViews();

        initUIParams();
    }

    protected void LayoutViews() {
        setContentView(R.layout.layout_broadcast_set);

        layout_main = (LinearLayout) findViewById(R.id.layout_main);
        iv_return = (ImageView) findViewById(R.id.iv_setting_return);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        btn_confirm = (Button) findViewById(R.id.id_confirm);

        findViewById(R.id.layout_broad_cast_name).setOnClickListener(this);
        findViewById(R.id.layout_broad_cast_url).setOnClickListener(this);
        findViewById(R.id.layout_broadcast_definition).setOnClickListener(this);
        findViewById(R.id.layout_broadcast_bitrate).setOnClickListener(this);
        findViewById(R.id.layout_broadcast_fps).setOnClickListener(this);

        tv_broadcast_name = (TextView) findViewById(R.id.tv_broadcast_name);
        tv_broadcast_url = (TextView) findViewById(R.id.tv_broadcast_url);
        tv_broadcast_definition = (TextView) findViewById(R.id.tv_broadcast_definition);
        tv_broadcast_bitrate = (TextView) findViewById(R.id.tv_broadcast_bitrate);
        tv_broadcast_fps = (TextView) findViewById(R.id.tv_broadcast_fps);
        toggle_audio = (ToggleButtonAndroid) findViewById(R.id.toggle_audio); // 是否仅音频?

        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastEditActivity.this.finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditFinish();
            }
        });

        // Starts off, so only an "IsAudio" extra of true turns it on in initUIParams.
        toggle_audio.setToggleOff();
        toggle_audio.setOnToggleChanged(new ToggleButtonAndroid.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
            }
        });

        btn_confirm.setText(getString(R.string.btn_ok));
    }

    protected void initUIParams() {
        if (params_ != null) {
            // Each key is probed with get() first, so a missing key keeps the layout's default
            // text instead of showing null or 0.
            Object oTitle = params_.get("Title");
            if ( oTitle != null ) {
                tv_title.setText( params_.getString("Title") );
            }

            Object oName = params_.get("Name");
            if ( oName != null ) {
                tv_broadcast_name.setText(params_.getString("Name"));
            }

            Object oUrl = params_.get("URL");
            if (oUrl != null){
                tv_broadcast_url.setText(params_.getString("URL"));
            }

            Object oRealUrl = params_.get("RealURL");
            if (oRealUrl != null) {
                mRealURL = params_.getString("RealURL");
            }

            Object oDefinition = params_.get("Definition");
            if (oDefinition != null ) {
                tv_broadcast_definition.setText(params_.getString("Definition"));
            }

            Object oBitRate = params_.get("BitRate");
            if ( oBitRate != null ) {
                // Shown with units appended. For example, a BitRate of 800 displays "800Kb/s" and
                // an FPS of 25 displays "25FPS". These strings are what onEditFinish later
                // returns.
                int nBitRate = params_.getInt("BitRate");
                tv_broadcast_bitrate.setText(Integer.toString( nBitRate) + "Kb/s");
            }

            Object objFPS = params_.get("FPS");
            if (objFPS != null ) {
                tv_broadcast_fps.setText(Integer.toString(params_.getInt("FPS")) + "FPS");
            }

            Object objIsAudio = params_.get("IsAudio");
            if ( objIsAudio != null) {
                if (params_.getBoolean("IsAudio"))
                    toggle_audio.setToggleOn();
                else
                    toggle_audio.setToggleOff();
            }
        }

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        switch (id) {
            case R.id.layout_broad_cast_name:
                responseName();
                break;
            case R.id.layout_broad_cast_url:
                responseURL();
                break;
            case R.id.layout_broadcast_definition: // 清晰度
                responseDefinition();
                break;
            case R.id.layout_broadcast_bitrate: // 码率
                responseBitRate();
                break;
            case R.id.layout_broadcast_fps: // 帧率
                responseFPS();
                break;
        }
    }

    protected void responseName() {
        Intent intent = new Intent();
        intent.putExtra("Title", getString(R.string.set_broad_name));
        intent.putExtra("Hint", getString(R.string.broadcast_name));

        Object oName = params_.get("Name");
        if (oName != null)
            intent.putExtra("Content", params_.getString("Name"));

        intent.setClass(this, ContentEditActivity.class);
        startActivityForResult(intent, REQUEST_NAME);
    }

    protected void responseURL() {
        Intent intent = new Intent();
        intent.putExtra("Title", getString(R.string.set_broad_url));
        intent.putExtra("Hint", getString(R.string.RtmpPrefix));

        Object oURL = params_.get("URL");
        if (oURL != null) {
            // The URL is prefilled only when it starts with the RtmpPrefix string, and that prefix
            // is cut off. For example, prefix + "host/live" is sent as Content "host/live". Any
            // other URL leaves Content unset.
            if (params_.getString("URL").startsWith(getString(R.string.RtmpPrefix))) {
                String Address = params_.getString("URL");
                Address = Address.substring(getString(R.string.RtmpPrefix).length());
                intent.putExtra("Content", Address);
            }
        }

        intent.setClass(this, ContentEditActivity.class);
        startActivityForResult(intent, REQUEST_URL);
    }

    protected void responseDefinition() {
        PopVideoParamWindow popMulti = new PopVideoParamWindow(this, PopVideoParamWindow.SET_TYPE.TYPE_DEFINITION);
        // The chosen definition arrives through this listener and is applied at once, without
        // going through onActivityResult.
        popMulti.setDefinitionListener(new OnDefinitionSelListener() {
            @Override
            public void onDefinitionSel(String sDefinition) {
                updateDefinition(sDefinition);
            }
        });

        popMulti.setOnDismissListener(new popupDismissListener());
        popMulti.setCurDefinition(tv_broadcast_definition.getText().toString());
        // Dims the activity window to half opacity. popupDismissListener restores 1.0 when the
        // popup closes.
        setBackgroundAlpha(0.5f);
        popMulti.showWindow(layout_main);
    }

    protected void responseBitRate() {
        PopVideoParamWindow popMulti = new PopVideoParamWindow(this, PopVideoParamWindow.SET_TYPE.TYPE_BITRATE);
        popMulti.setProgressListener(new OnProgressUpdateListener() {
            @Override
            public void onUpdate(int nProgress) {
                // Each progress change rewrites the text immediately, so the last slider value is
                // kept however the popup is closed.
                tv_broadcast_bitrate.setText(Integer.toString(nProgress) + "Kb/s");
            }
        });
        popMulti.setOnDismissListener(new popupDismissListener()); // 对话框消失透明度还原

        popMulti.setTitle("码率设置");
        // The current display text, such as "800Kb/s", is turned back into a starting position
        // through UnitTransform, so the slider opens at the shown value.
        popMulti.setCurPos(UnitTransform.BitRate2Val(tv_broadcast_bitrate.getText().toString()));
        setBackgroundAlpha(0.5f);
        popMulti.showWindow(layout_main);
    }

    protected void responseFPS() {
        PopVideoParamWindow popMulti = new PopVideoParamWindow(this, PopVideoParamWindow.SET_TYPE.TYPE_FPS);
        popMulti.setProgressListener(new OnProgressUpdateListener() {
            @Override
            public void onUpdate(int nProgress) {
                tv_broadcast_fps.setText(Integer.toString(nProgress) + "FPS");
            }
        });

        popMulti.setOnDismissListener(new popupDismissListener());
        popMulti.setTitle("帧数设置");
        popMulti.setCurPos(UnitTransform.FPS2Val(tv_broadcast_fps.getText().toString()));
        setBackgroundAlpha(0.5f);
        popMulti.showWindow(layout_main);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without extras are ignored. resultCode is not checked, so any result that
        // carries extras is applied.
        if (data != null && data.getExtras()!= null) {
            Log.d(TAG, "onActivityResult==>" + Integer.toString(requestCode)  + ";" + Integer.toString(resultCode) + data.getExtras().toString());
            switch (requestCode) {
                case REQUEST_NAME:
                    String sName = data.getExtras().getString("Name");
                    updateName(sName);
                    break;
                case REQUEST_URL:
                    String sURL = data.getExtras().getString("URL");
                    // Bundle.getString returns null for a missing key, so a result without
                    // "RealURL" sets mRealURL to null.
                    String sRealURL = data.getExtras().getString("RealURL");
                    updateURL(sURL, sRealURL);
                    break;
                case REQUEST_DEFINITION: {
                    String sDefinition = data.getExtras().getString("Definition");
                    updateDefinition(sDefinition);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void updateName(String sName){
        tv_broadcast_name.setText(sName);
        params_.putString("Name", sName); // 再次编辑时从当前名称开始
    }

    private void updateURL(String sURL, String sRealURL){
        tv_broadcast_url.setText(sURL);
        params_.putString("URL", sURL); // 再次编辑时从当前地址开始

        // Kept apart from the displayed URL and returned unchanged by onEditFinish.
        mRealURL = sRealURL;
    }

    private void updateDefinition(String sDefinition){
        tv_broadcast_definition.setText(sDefinition); // 清晰度

        // Choosing a definition also resets the bitrate text to a preset. For example, "540P"
        // gives "800Kb/s". Any other string leaves the bitrate as it was, and FPS is never changed
        // here.
        if (sDefinition.equals("270P"))
            tv_broadcast_bitrate.setText("300Kb/s");
        else if (sDefinition.equals("360P"))
            tv_broadcast_bitrate.setText("600Kb/s");
        else if (sDefinition.equals("540P"))
            tv_broadcast_bitrate.setText("800Kb/s");
        else if (sDefinition.equals("720P"))
            tv_broadcast_bitrate.setText("1000Kb/s");
        else if (sDefinition.equals("1080P"))
            tv_broadcast_bitrate.setText("2000Kb/s");
    }

    protected void onEditFinish()
    {
        // The first failed check's message is shown as a toast and the screen stays open.
        Pair<Boolean, String> retVal = isValidUrlAndName();
        if ( !retVal.first ) {
            Toast.makeText(this, retVal.second, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();

            if (!tv_broadcast_name.getText().equals(getString(R.string.broad_name_hint))) //去掉默认情况
                intent.putExtra("Name", tv_broadcast_name.getText());
            if (!tv_broadcast_url.getText().equals(getString(R.string.broad_url_hint)))
                intent.putExtra("URL", tv_broadcast_url.getText());

            // These extras are the display strings, units included, for example "800Kb/s" and
            // "25FPS", not numbers. The receiver has to parse them.
            intent.putExtra("Definition", tv_broadcast_definition.getText());
            intent.putExtra("BitRate", tv_broadcast_bitrate.getText());
            intent.putExtra("FPS", tv_broadcast_fps.getText());
            intent.putExtra("IsAudio", toggle_audio.isToggleOn());

            // Copied back unchanged from the starting extras. Bundle.getInt yields 0 when the key
            // is absent.
            intent.putExtra("Pos", params_.getInt("Pos"));
            intent.putExtra("RealURL", mRealURL);

            setResult(BROADCAST_LIST_ITEM_SET_RESULT, intent);
            finish();
        }
    }

    /**
     * Checks run in this order: empty name, name equal to its hint, empty URL, URL equal to its
     * hint. The first match returns false with its message, otherwise the result is (true, "ok").
     */
    protected Pair<Boolean, String> isValidUrlAndName() {
        if (tv_broadcast_name.getText().length() == 0) {
            return new Pair<Boolean, String>(false, getString(R.string.empty_broadcast_name));
        } else if (tv_broadcast_name.getText().toString().equals(getString(R.string.broad_name_hint))) {
            return new Pair<Boolean, String>(false, getString(R.string.invalid_broadcast_name));
        } else if (tv_broadcast_url.getText().length() == 0) {
            return new Pair<Boolean, String>(false, getString(R.string.empty_broadcast_url));
        } else if (tv_broadcast_url.getText().toString().equals(getString(R.string.broad_url_hint))) {
            return new Pair<Boolean, String>(false, getString(R.string.invalid_broadcast_url));
        }

        return new Pair<Boolean, String>(true, "ok");
    }

    /**
     * Not static, so it can call the enclosing activity's setBackgroundAlpha.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setBackgroundAlpha(1.0f);
        }
    }

    /**
     * Changing the LayoutParams copy has no effect until setAttributes applies it to the window.
     */
    private void setBackgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }
}
