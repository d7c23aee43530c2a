/*
 * Shows five resolutions, 270P to 1080P, as radio buttons inside clickable rows and returns the
 * chosen one. initRadioGroup maps each row's label text to its RadioButton. initUIParams checks
 * the button named by the "Definition" extra, or 540P is checked instead. Clicks on a button or
 * its row go through onClick to responseDefinition, which moves the check and records it in
 * sDefinition. Confirm returns sDefinition under "Definition" with DEFINITION_SETTING_RESULT; back
 * just finishes.
 */
package com.elrotix.mcsandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.utils.bug.AppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 清晰度编辑界面
 */
public class DefinitionActivity extends Activity implements View.OnClickListener {

    public static final int DEFINITION_SETTING_RESULT = 3;
    private final String TAG = "DefinitionActivity";

    private ImageView iv_return;//return back

    private TextView tv_title;//title

    /**
     * Current selection; starts at "540P" to agree with the fallback in initUI, and
     * responseDefinition uses it to find the button to uncheck.
     */
    private String sDefinition = "540P";
    private Button btn_confirm;

    /**
     * Keyed by the visible label text from the layout, not by the literals in onClick; a string
     * with no matching label gets null.
     */
    private Map<String, RadioButton> rDefinitionGroup = new HashMap<>();

    private Bundle params_;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        params_ = getIntent().getExtras();
        if (params_ != null)
            Log.d(TAG, "params:" + params_.toString());

        layoutViews();
    }

    protected void layoutViews() {

        setContentView(R.layout.layout_definition);
        initUI();
    }

    protected void initUI() {

        iv_return = (ImageView) findViewById(R.id.iv_setting_return);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        btn_confirm = (Button) findViewById(R.id.id_confirm);

        // Must run before initUIParams and the 540P fallback, since both read the map.
        initRadioGroup();

        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                returnBack();
            }
        });

        // Both buttons and rows are registered, so tapping anywhere on a row selects it; the old
        // check is cleared by hand in responseDefinition.
        findViewById(R.id.radio_270p).setOnClickListener(this);
        findViewById(R.id.radio_360p).setOnClickListener(this);
        findViewById(R.id.radio_540p).setOnClickListener(this);
        findViewById(R.id.radio_720p).setOnClickListener(this);
        findViewById(R.id.radio_1080p).setOnClickListener(this);

        findViewById(R.id.layout_270p).setOnClickListener(this);
        findViewById(R.id.layout_360p).setOnClickListener(this);
        findViewById(R.id.layout_540p).setOnClickListener(this);
        findViewById(R.id.layout_720p).setOnClickListener(this);
        findViewById(R.id.layout_1080p).setOnClickListener(this);

        tv_title.setText(getString(R.string.definition_setting));

        //Init radio button state
        if (!initUIParams()) {

            // Reached when the extra is missing, empty or names no label; sDefinition is still
            // "540P", so the checked button and the field agree.
            rDefinitionGroup.get("540P").setChecked(true);
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onNotifyConfirm();
            }
        });
    }

    //Init radio group
    protected void initRadioGroup() {

        rDefinitionGroup.put(((TextView) findViewById(R.id.tv_270p)).getText().toString(), (RadioButton) findViewById(R.id.radio_270p));
        rDefinitionGroup.put(((TextView) findViewById(R.id.tv_360p)).getText().toString(), (RadioButton) findViewById(R.id.radio_360p));
        rDefinitionGroup.put(((TextView) findViewById(R.id.tv_540p)).getText().toString(), (RadioButton) findViewById(R.id.radio_540p));
        rDefinitionGroup.put(((TextView) findViewById(R.id.tv_720p)).getText().toString(), (RadioButton) findViewById(R.id.radio_720p));
        rDefinitionGroup.put(((TextView) findViewById(R.id.tv_1080p)).getText().toString(), (RadioButton) findViewById(R.id.radio_1080p));
    }

    //Init radio state from params
    protected boolean initUIParams() {

        // The extra must exist and be non-empty; for example "720P" with a matching label checks
        // that button, stores it and returns true.
        if (params_ != null && params_.get("Definition") != null &&
                !params_.getString("Definition", "").isEmpty()) {

            // params_.get returns an Object, but the HashMap lookup uses equals, so a String value
            // matches its label key.
            if (rDefinitionGroup.get(params_.get("Definition")) != null) {

                rDefinitionGroup.get(params_.get("Definition")).setChecked(true);
                sDefinition = params_.getString("Definition");
                return true;
            }
        }

        return false;
    }

    protected void returnBack() {

        // No result is set, so the caller receives the default canceled result.
        finish();
    }

    @Override
    public void onClick(View v) {

        int resid = v.getId();
        switch (resid) {

            case R.id.radio_270p:
            case R.id.layout_270p:
                responseDefinition("270P");
                break;

            case R.id.radio_360p:
            case R.id.layout_360p:
                responseDefinition("360P");
                break;

            case R.id.radio_540p:
            case R.id.layout_540p:
                responseDefinition("540P");
                break;

            case R.id.radio_720p:
            case R.id.layout_720p:
                responseDefinition("720P");
                break;

            case R.id.radio_1080p:
            case R.id.layout_1080p:
                responseDefinition("1080P");
                break;
        }
    }

    //Check the radio button of the given definition, uncheck the previous one
    protected void responseDefinition(String sDefinition) {

        // An unknown key is ignored and the old selection stays; picking the current one again
        // unchecks then rechecks the same button, so it ends checked.
        if (rDefinitionGroup.get(sDefinition) != null) {

            rDefinitionGroup.get(this.sDefinition).setChecked(false);
            rDefinitionGroup.get(sDefinition).setChecked(true);
            this.sDefinition = sDefinition;
        }
    }

    //pre confirm
    protected boolean preConfirm() {

        // Always true, so confirm is never blocked here; being protected, it can be overridden to
        // block it.
        return true;
    }

    //Confirm
    protected void onNotifyConfirm() {

        if (preConfirm()) {

            Intent intent = new Intent();
            intent.putExtra("Definition", sDefinition);
            // The caller reads this result code and the "Definition" extra.
            setResult(DEFINITION_SETTING_RESULT, intent);
            finish();
        }
    }
}
