/*
 * Shows the current definition, lets the user change it in DefinitionActivity, and returns it to
 * the caller. The value travels as the "Definition" string extra on every hop: in from the caller,
 * out to DefinitionActivity and back, and out with result code BROADCAST_SETTING_RESULT on
 * confirm.
 */
package com.elrotix.mcsandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.utils.bug.ActionWatcher;
import com.elrotix.mcsandroid.utils.bug.AppManager;

/**
 * 发布设置界面: 显示当前清晰度, 可进入清晰度界面修改, 确定后以结果码2返回"Definition"
 */
public class SettingActivity extends Activity {
    private static final String TAG = "SettingActivity";
    private static final int REQUEST_DEFINITION = 1;
    /**
     * The return arrow finishes without setResult, so the caller then gets RESULT_CANCELED instead
     * of this code.
     */
    public static final int BROADCAST_SETTING_RESULT = 2;

    private TextView tv_definition;
    private Bundle params_;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        ActionWatcher.UpdateActivity(TAG);
        // Null when the screen starts without extras, hence the check in initUI.
        params_ = getIntent().getExtras();

        setContentView(R.layout.activity_setting);
        initUI();
    }

    private void initUI() {
        tv_definition = (TextView) findViewById(R.id.tv_setting_definition);
        ((TextView) findViewById(R.id.tv_title_name)).setText(getString(R.string.setting));

        if (params_ != null && params_.get("Definition") != null)
            tv_definition.setText(params_.getString("Definition"));

        findViewById(R.id.iv_setting_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_setting_definition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The label's current text goes out as the starting value.
                intent.putExtra("Definition", tv_definition.getText().toString());
                intent.setClass(SettingActivity.this, DefinitionActivity.class);
                startActivityForResult(intent, REQUEST_DEFINITION);
            }
        });

        findViewById(R.id.id_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Confirm returns whatever the label shows, whether it came from the caller or
                // from DefinitionActivity.
                intent.putExtra("Definition", tv_definition.getText().toString());
                setResult(BROADCAST_SETTING_RESULT, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty return leaves the label unchanged.
        if (requestCode == REQUEST_DEFINITION && resultCode == DefinitionActivity.DEFINITION_SETTING_RESULT && data != null) {
            tv_definition.setText(data.getStringExtra("Definition"));
        }
    }
}
