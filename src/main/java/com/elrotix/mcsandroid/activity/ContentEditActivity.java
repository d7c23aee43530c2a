/*
 * Lets the user edit one text value passed in by the launching intent and returns it as an
 * activity result. When the "Hint" extra equals the RtmpPrefix string, the text is treated as a
 * streaming address. Text containing the valid domain string is returned at once. Otherwise, if a
 * network is up, DomainParser checks it remotely, and its callback posts to messageHandler, which
 * returns the URL, shows a warning popup or toasts an error. Any other hint makes confirm return
 * the text as a name; both paths finish with result code RTMP_EDIT_FINISH.
 */
package com.elrotix.mcsandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.http.RequestCallback;
import com.elrotix.mcsandroid.network.NetWorkUtil;
import com.elrotix.mcsandroid.utils.DomainParser;
import com.elrotix.mcsandroid.utils.bug.AppManager;
import com.elrotix.mcsandroid.view.PopWarningWindow;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播地址编辑界面
 */
public class ContentEditActivity extends Activity {

    //return result
    public static final int BROADCAST_NAME_SET_RESULT = 1;
    public static final int BROADCAST_URL_SET_RESULT = 2;
    public static final int RTMP_EDIT_FINISH = 4;

    /**
     * Message codes sent by the callback in checkRTMPUrlDomain and matched in messageHandler to
     * route the result.
     */
    private static final int REQUEST_CHECK_PUBLISH_DOMAIN_SUCCESS = 0x0003;//推流域名检测成功
    private static final int REQUEST_CHECK_PUBLISH_DOMAIN_FAILURE = 0x0004;//推流域名检测失败

    private final String TAG = "ContentEditActivity";
    private ImageView iv_return;//return back

    private TextView tv_title;//title
    private TextView tv_hint;
    private EditText ed_content;
    private Button btn_confirm;
    private CircleProgressBar progressBar;

    private LinearLayout layout_main;
    private PopWarningWindow pop_warning;

    private String sRTMPUrl;//RTMP URL
    /**
     * Extras of the launching intent; may be null, and "Title", "Hint" and "Content" are read from
     * it.
     */
    private Bundle params_;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that created the activity; request callbacks post here so the view changes run on that
     * thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case REQUEST_CHECK_PUBLISH_DOMAIN_SUCCESS:
                    responseCheckReturnSuccess((String) msg.obj);
                    break;

                case REQUEST_CHECK_PUBLISH_DOMAIN_FAILURE:
                    responseCheckReturnFailure((String) msg.obj);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        params_ = getIntent().getExtras();
        if (params_ != null)
            Log.d(TAG, "params==>" + params_.toString());

        layoutViews();
    }

    protected void layoutViews() {

        // The layout must be set before initUI, because findViewById only finds views once it is
        // inflated, and initUIParams uses the fields initUI fills.
        setContentView(R.layout.activity_rtmp_edit);
        initUI();
        initUIParams();
    }

    protected void initUI() {

        layout_main = (LinearLayout) findViewById(R.id.layout_main);
        iv_return = (ImageView) findViewById(R.id.iv_setting_return);

        tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_hint = (TextView) findViewById(R.id.tv_content_hint);
        ed_content = (EditText) findViewById(R.id.ed_broadcast_url);
        btn_confirm = (Button) findViewById(R.id.id_confirm);
        progressBar = (CircleProgressBar) findViewById(R.id.progress);

        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onNotifyConfirm();
            }
        });

        progressBar.setColorSchemeResources(R.color.colorDeepBlue);
    }

    protected void initUIParams() {

        if (params_ != null) {

            if (params_.get("Title") != null)
                tv_title.setText(params_.getString("Title"));

            if (params_.get("Hint") != null) {

                // Only the RtmpPrefix hint is shown; any other hint leaves the label empty, and
                // the same comparison in onNotifyConfirm picks URL mode over name mode.
                if (params_.getString("Hint").equals(getString(R.string.RtmpPrefix))) {

                    tv_hint.setText(params_.getString("Hint"));
                } else {

                    tv_hint.setText("");
                }

                // Content is only applied inside the Hint branch, so without a Hint extra any
                // Content extra is ignored.
                if (params_.get("Content") != null) {

                    ed_content.setText(params_.getString("Content"));
                } else {

                    ed_content.setHint("");
                }
            }
        }
    }

    protected boolean isValidRTMPUrl(String sURL) {

        Log.d(TAG, "isValidRTMPUrl==>" + sURL);
        // A plain substring test: text containing the resource string anywhere passes and skips
        // the network check.
        if (sURL.contains(getString(R.string.valid_domain_name))) {

            return true;
        }

        return false;
    }


    protected void checkRTMPUrlDomain(String sURL) {

        // The callback only wraps its result in a Message; the success data is cast to String
        // later in handleMessage.
        DomainParser.SendDomainCheck(getString(R.string.mcs_domain_check_url), sURL, new RequestCallback() {
            @Override
            public void OnRequestSuccess(Object data) {

                if (messageHandler != null) {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = REQUEST_CHECK_PUBLISH_DOMAIN_SUCCESS;
                    message.obj = data;
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void OnRequestError(String errMsg) {

                if (messageHandler != null) {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = REQUEST_CHECK_PUBLISH_DOMAIN_FAILURE;
                    message.obj = errMsg;
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    private void responseCheckReturnSuccess(String data) {

        try {

            JSONObject object = new JSONObject(data);
            // A response without a Flag key, or one that is not JSON, ends like a failed check.
            if (object.has("Flag")) {

                // Only a Flag of exactly 100 accepts the address and passes its Domain on; any
                // other number shows the warning popup and leaves the activity open for
                // correction.
                if (object.getInt("Flag") == 100) {

                    saveAndQuitURL(object.getString("Domain"));
                } else {

                    showWarning();
                }
            } else {

                responseCheckReturnFailure(data);
            }

        } catch (JSONException ex) {

            ex.printStackTrace();
            // The exception message becomes the toast text.
            responseCheckReturnFailure(ex.getMessage());
        }
    }

    private void responseCheckReturnFailure(String errMsg) {

        // Hides the progress bar but keeps the activity open so the user can edit and confirm
        // again.
        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    //Confirm
    protected void onNotifyConfirm() {

        // The Hint extra decides the mode; the progress bar shown here is hidden by whichever step
        // ends the check.
        if (params_.get("Hint") != null && params_.getString("Hint").equals(getString(R.string.RtmpPrefix))) {

            progressBar.setVisibility(View.VISIBLE);
            if (isValidRTMPUrl(ed_content.getText().toString())) {

                saveAndQuitURL("");
            } else {

                //url invalid, network valid, check url;network invalid, quit
                Pair<Boolean, Boolean> result = NetWorkUtil.CheckForNetwork(this);
                // Either flag of the pair counts as connected; only when both are false does it
                // toast and stop without a check.
                if (result.first || result.second) {

                    checkRTMPUrlDomain("rtmp://" + ed_content.getText().toString());
                } else {

                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(this, "当前无网络连接,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        } else {

            saveAndQuitName();
        }
    }

    //显示警告框
    protected void showWarning() {

        progressBar.setVisibility(View.INVISIBLE);
        if (pop_warning == null)
            pop_warning = new PopWarningWindow(this);

        pop_warning.showPopWindow(layout_main);
    }

    //Save and Quit name
    private void saveAndQuitName() {

        progressBar.setVisibility(View.INVISIBLE);
        Intent intent = new Intent();
        intent.putExtra("Name", ed_content.getText().toString());
        setResult(RTMP_EDIT_FINISH, intent);

        finish();
    }

    //Save and Quit URL
    private void saveAndQuitURL(String sDomain) {

        progressBar.setVisibility(View.INVISIBLE);
        // URL is always RtmpPrefix plus the raw text, whichever path led here.
        String URL = getString(R.string.RtmpPrefix) + ed_content.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("URL", URL);

        // An empty domain, passed after the local check, makes RealURL equal URL; a domain from
        // the server makes DomainParser build RealURL from URL and the parsed domain.
        if (sDomain != null && !sDomain.isEmpty()) {

            String sRealURL = DomainParser.WrapRealRtmpURL(URL, DomainParser.ParseRTMPDomain(sDomain));
            intent.putExtra("RealURL", sRealURL);
        } else {
            intent.putExtra("RealURL", URL);
        }

        setResult(RTMP_EDIT_FINISH, intent);
        finish();
    }
}
