/*
 * Lets the user sign in to an MCS account or jump straight to a broadcast list. Tapping login
 * checks the fields and network, starts a statistics record, and posts the account and password as
 * JSON to the login URL. The request callback hands the reply to messageHandler, so
 * responseLoginReturn or responseLoginFailure runs on the main thread. Both end in sendLoginData,
 * which closes the record. On success the credentials are saved and BroadcastActivity starts with
 * publish settings parsed from the reply.
 */
package com.elrotix.mcsandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.http.BaseTask;
import com.elrotix.mcsandroid.http.HttpRequestManager;
import com.elrotix.mcsandroid.http.RequestCallback;
import com.elrotix.mcsandroid.network.NetWorkUtil;
import com.elrotix.mcsandroid.utils.MCSAccountParcel;
import com.elrotix.mcsandroid.utils.MCSJsonParser;
import com.elrotix.mcsandroid.utils.bug.ActionWatcher;
import com.elrotix.mcsandroid.utils.bug.AppManager;
import com.elrotix.mcsandroid.utils.bug.BugReport;
import com.elrotix.mcsandroid.utils.statics.MCSDataLogin;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面: MCS账户登录后进入发布界面, 或进入RTMP列表 / 二维码列表
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * What codes for messageHandler; each carries a String in msg.obj, either the reply body or
     * the error text.
     */
    private static final int REQUEST_LOGIN_SUCCESS = 0x01;     //登录请求返回
    private static final int REQUEST_LOGIN_FAILURE = 0x02;     //登录请求失败

    private EditText ed_account;
    private EditText ed_password;

    private MCSAccountParcel AccountParcel_;
    /**
     * Statistics record for the current attempt, created anew by each ResponseToLogin that passes
     * the checks; sendLoginData needs it set.
     */
    private MCSDataLogin dataLogin_;
    /**
     * The submitted values are kept so responseLoginReturn saves what was sent, even if the fields
     * change while the request runs.
     */
    private String sAccount;
    private String sPassword;

    /**
     * Built during construction on the main thread, so it runs on the main looper; the request
     * callbacks post here to touch views and start activities from that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_LOGIN_SUCCESS:
                    // The cast requires the success callback to deliver a String; any other type
                    // throws ClassCastException here.
                    responseLoginReturn((String) msg.obj);
                    break;
                case REQUEST_LOGIN_FAILURE:
                    responseLoginFailure((String) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered first so AppManager.finishAllActivity can close this screen too.
        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        ActionWatcher.UpdateActivity(TAG);
        ActionWatcher.UpdateAction("onCreate", "begin");

        setContentView(R.layout.activity_login);
        initUI();

        // 上次崩溃的记录及dump文件在此发送
        BugReport.reportBug(getString(R.string.mcs_crash_report_url));
        BugReport.sendDumpFile(getString(R.string.mcs_dump_upload_url));

        ActionWatcher.UpdateAction("onCreate", "end");
    }

    private void initUI() {
        ed_account = (EditText) findViewById(R.id.ed_account);
        ed_password = (EditText) findViewById(R.id.ed_password);

        // Prefills both fields from the stored account.
        AccountParcel_ = new MCSAccountParcel(this);
        ed_account.setText(AccountParcel_.GetUserName());
        ed_password.setText(AccountParcel_.GetUserPWD());

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_rtmp_list).setOnClickListener(this);
        findViewById(R.id.btn_qrcode_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                ActionWatcher.UpdateAction("btn_login", "begin");
                ResponseToLogin();
                ActionWatcher.UpdateAction("btn_login", "end");
                break;
            case R.id.btn_rtmp_list:
                launchBroadcastList(getString(R.string.broadcast_type_rtmp));
                break;
            case R.id.btn_qrcode_list:
                launchBroadcastList(getString(R.string.broadcast_type_qrcode));
                break;
            default:
                break;
        }
    }

    private void launchBroadcastList(String sType) {
        Intent intent = new Intent();
        intent.putExtra("Type", sType);
        intent.setClass(this, BroadcastListActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the login button. Each early return shows a toast and sends nothing, so rejected
     * input starts no statistics record.
     */
    protected void ResponseToLogin() {
        sAccount = ed_account.getText().toString();
        sPassword = ed_password.getText().toString();
        if (sAccount.isEmpty() || sPassword.isEmpty()) {
            Toast.makeText(this, getString(R.string.empty_account_or_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // The attempt is dropped only when both returned flags are false.
        Pair<Boolean, Boolean> result = NetWorkUtil.CheckForNetwork(this);
        if (!result.first && !result.second) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        dataLogin_ = new MCSDataLogin(this, new RequestCallback() {
            @Override
            public void OnRequestSuccess(Object data) {

            }

            @Override
            public void OnRequestError(String errMsg) {

            }
        });
        dataLogin_.setAccount(sAccount);
        // Start of the timed span; sendLoginData stamps the stop time, so the record covers the
        // request and the parsing of the reply.
        dataLogin_.setStartLoginTime(System.currentTimeMillis());

        try {
            JSONObject params = new JSONObject();
            params.put("Account", sAccount);
            params.put("Password", sPassword);
            // Posts a body such as {"Account":"a","Password":"b"} with no extra headers; both
            // callbacks only forward to messageHandler.
            HttpRequestManager.sendHttpRequest(BaseTask.Method.POST, new URL(getString(R.string.mcs_login_url)), null, params, new RequestCallback() {
                @Override
                public void OnRequestSuccess(Object data) {
                    Message message = Message.obtain();
                    message.what = REQUEST_LOGIN_SUCCESS;
                    message.obj = data;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void OnRequestError(String errMsg) {
                    Message message = Message.obtain();
                    message.what = REQUEST_LOGIN_FAILURE;
                    message.obj = errMsg;
                    messageHandler.sendMessage(message);
                }
            });
        } catch (JSONException | MalformedURLException ex) {
            // Reached if the JSON or the URL can't be built; then neither the request nor any
            // statistics are sent.
            ex.printStackTrace();
        }
    }

    /**
     * 解析发布信息: 成功时记住账户并进入发布界面, 否则提示原因
     */
    private void responseLoginReturn(String data) {
        MCSJsonParser parser = new MCSJsonParser();
        boolean bUnwrap = parser.UnWrapJSON(data);
        // Two failure paths. If unwrapping fails, the parser's flag string is shown. If it unwraps
        // but the publish URL is invalid, the fixed invalid_publish_url text is shown. Either way
        // the attempt is recorded as failed and no screen opens.
        if (!bUnwrap || parser.InValidPublishURL()) {
            String sReason = bUnwrap ? getString(R.string.invalid_publish_url) : parser.GetFlagString();
            Toast.makeText(this, sReason, Toast.LENGTH_SHORT).show();
            sendLoginData(false);
            return;
        }

        // Credentials are saved only here, so a failed login leaves the stored pair untouched.
        AccountParcel_.SaveData(sAccount, sPassword);
        BugReport.setMCSAccount(sAccount);
        BugReport.setAodianUIN(parser.GetADUin());
        dataLogin_.setADUin(parser.GetADUin());
        sendLoginData(true);

        Intent intent = new Intent();
        intent.putExtra("Type", getString(R.string.enter_broadcast_by_login));
        intent.putExtra("PubURL", parser.SpawnPubURL());
        intent.putExtra("VDBitRate", parser.GetVDBitRate());
        intent.putExtra("VDFPS", parser.GetPubFPS());
        intent.putExtra("ADBitRate", parser.GetAudioBitRate());
        // Added only when present, so the intent has no MaxOutResolution key when the reply gave
        // none.
        if (parser.GetMaxOutResolution() != null)
            intent.putExtra("MaxOutResolution", parser.GetMaxOutResolution());
        intent.setClass(this, BroadcastActivity.class);
        startActivity(intent);
    }

    private void responseLoginFailure(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        sendLoginData(false);
    }

    /**
     * 发送登录统计数据
     */
    private void sendLoginData(boolean bSuccess) {
        // Result and stop time are set before sendData so the record goes out complete.
        dataLogin_.setLoginRes(bSuccess);
        dataLogin_.setStopLoginTime(System.currentTimeMillis());
        try {
            dataLogin_.sendData();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
