/*
 * Keeps a saved list of broadcast entries of one kind, chosen by the "Type" extra, and lets the
 * user add, edit, delete and start them. onCreate reads the stored list into
 * MCSBroadcastListConfig_, builds the views and sets the title. New entries come back through
 * onActivityResult into wrapData: edit-screen fields are copied directly, while a scanned string
 * is sorted by prefix. That string is then fetched as JSON, checked against a domain service, or
 * added at once. Network callbacks post to messageHandler, so replies run on the thread that made
 * the handler. addToList and updateList change the shared list, refresh BroadcastAdapter_ and
 * save.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotix.mcsandroid.MCSApplication;
import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.adapter.BroadcastListAdapter;
import com.elrotix.mcsandroid.adapter.OnItemListener;
import com.elrotix.mcsandroid.http.BaseTask;
import com.elrotix.mcsandroid.http.HttpRequestManager;
import com.elrotix.mcsandroid.http.RequestCallback;
import com.elrotix.mcsandroid.qrcode.MCSQRJsonParser;
import com.elrotix.mcsandroid.qrcode.QRCodeActivityCapture;
import com.elrotix.mcsandroid.utils.DomainParser;
import com.elrotix.mcsandroid.utils.MCSBroadListParcel;
import com.elrotix.mcsandroid.utils.MCSBroadStruct;
import com.elrotix.mcsandroid.utils.UnitTransform;
import com.elrotix.mcsandroid.utils.bug.AppManager;
import com.elrotix.mcsandroid.view.OnItemClickedListener;
import com.elrotix.mcsandroid.view.PopEditWindow;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastListActivity extends Activity {
    private final  String TAG = "BroadcastListActivity";
    /**
     * The edit request code is used only by onRequestEdit, and its result is routed to
     * resetItemData to replace an existing entry.
     */
    private final int LAUNCH_ACTIVITY_REQUEST_BROADCAST_EDIT = 1;
    /**
     * Both the manual new-entry screen and the QR scanner are started with this code, so wrapData
     * must tell their results apart by the presence of a "result" extra.
     */
    private final int LAUNCH_ACTIVITY_REQUEST_BROADCAST_URL = 2;
    private Bundle      params_;
    private LinearLayout layout_main;           //界面主布局
    private LinearLayout layout_long_press_hint;            //长按事件提示布局
    private ImageView   iv_return;                          //返回图标
    private TextView    tv_title;                           //标题
    private Button      btn_confirm;                        //确定
    private ListView    broad_list_view;                    //列表项
    private BroadcastListAdapter    BroadcastAdapter_;      //列表适配器
    private MCSBroadListParcel      MCSBroadcastListConfig_;//已保存的配置
    private PopEditWindow           popEditWindow;          //弹出式窗口
    /**
     * Replaced by the "Type" extra in ReadConfig. If the value matches neither broadcast-type
     * resource, no list is created, and adding or showing entries does nothing.
     */
    private String      sType = "RTMP";                     //推流类型
    /**
     * Becomes true the first time the hint is shown and is never reset, so the hint appears at
     * most once per activity instance.
     */
    private boolean     bHintShow;                          //长按事件提示是否可见

    //消息处理
    private static final int PARSER_HTTP_CONTENT_OK         = 0x03;     //请求成功
    private static final int PARSER_HTTP_CONTENT_ERROR      = 0x04;     //请求内容错误
    private static final int REQUEST_CHECK_PUBLISH_DOMAIN_SUCCESS = 0x05;//检查域名成功
    private static final int REQUEST_CHECK_PUBLISH_DOMAIN_FAILURE = 0x06;//检查域名失败
    /**
     * Created during activity construction, so it is bound to the main thread. The request
     * callbacks post here instead of touching views themselves. Only the two HTTP-content cases
     * check that the payload is a String; the domain-check cases cast it directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PARSER_HTTP_CONTENT_OK:
                    if (msg.obj instanceof String) {
                        responseParseOk((String) msg.obj);
                    }
                    break;
                case PARSER_HTTP_CONTENT_ERROR:
                    if (msg.obj instanceof String) {
                        responseParseError((String) msg.obj);
                    }
                    break;
                case REQUEST_CHECK_PUBLISH_DOMAIN_SUCCESS:
                    responseCheckReturnSuccess((String) msg.obj);
                    break;
                case REQUEST_CHECK_PUBLISH_DOMAIN_FAILURE:
                    responseCheckReturnFailure((String) msg.obj);
                    break;
                default:
                    break;
            }
            // The switch has already handled the message; passing it on to the base Handler keeps
            // its default handling.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        // params_ must be set before ReadConfig, which reads "Type" from it.
        params_ = getIntent().getExtras();

        // Order matters: the list must exist before layoutViews reaches initListView, and
        // initUIParams needs the title and button views that initUI finds.
        ReadConfig();
        layoutViews();
        initUIParams();
    }

    @Override
    protected void onDestroy() {
        // Persists the list on exit. This is the only save that covers removals, since
        // onRequestRemove does not save by itself.
        SaveConfig();
        super.onDestroy();
    }

    protected void layoutViews() {
        setContentView(R.layout.layout_broad_list);
        initUI();
    }

    /**
     * init ui
     */
    private void initUI() {
        layout_main = (LinearLayout)findViewById(R.id.layout_main);
        layout_long_press_hint = (LinearLayout)findViewById(R.id.layout_long_press_hint);
        iv_return = (ImageView) findViewById(R.id.iv_setting_return);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        btn_confirm = (Button) findViewById(R.id.id_confirm);
        broad_list_view = (ListView)findViewById(R.id.broadcast_list);

        // Closing the screen here still reaches onDestroy, so the list is saved.
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResponseToNewBroadcast();
            }
        });
        // Runs last, so broad_list_view is already found when the adapter is attached.
        initListView();
    }

    /**
     * 读取配置信息
     */
    protected void ReadConfig() {
        // Checking for the key first keeps the "RTMP" default when the extra is absent.
        if(params_ != null && params_.get("Type") != null) {
            sType = params_.getString("Type");
        }
        // The list is built only once; a second call keeps the existing instance and any unsaved
        // changes.
        if(MCSBroadcastListConfig_ == null) {
            if (sType.equals(getString(R.string.broadcast_type_rtmp))) {
                MCSBroadcastListConfig_ = new MCSBroadListParcel(this, MCSBroadListParcel.TYPE_RTMP_BROADCAST);
            } else if (sType.equals(getString(R.string.broadcast_type_qrcode))) {
                MCSBroadcastListConfig_ = new MCSBroadListParcel(this, MCSBroadListParcel.TYPE_QRCODE_BROADCAST);
            }
        }

    }

    /**
     * 保存配置
     */
    protected void SaveConfig(){
        if(MCSBroadcastListConfig_ != null) {
            MCSBroadcastListConfig_.SaveData();
        }
    }

    /**
     * 对用户界面的初始化操作(包括标题和按钮文字)
     */
    private void initUIParams() {
        // The RTMP texts are set first and then replaced for the QR type. The check reads the
        // extras directly, so a missing extra leaves the RTMP texts.
        tv_title.setText(getString(R.string.rtmp_list));
        btn_confirm.setText(getString(R.string.spawn_broadcast));
        if(params_ != null && params_.get("Type") != null && params_.getString("Type").equals(getString(R.string.broadcast_type_qrcode))) {
            tv_title.setText(getString(R.string.qrcode_broad_list));
            btn_confirm.setText(getString(R.string.qrcode_add_broadcast));
        }
    }

    /**
     * 启动设置直播参数界面
     * @param sTitle 界面标题
     * @param data 结构体数据
     */
    protected void launchBroadcastSetWithTitle(String sTitle, MCSBroadStruct data) {
        // A null entry means a new one: only the title is passed, and the edit screen's fields
        // come back through wrapData.
        if(data == null){
            Intent intent = new Intent();
            intent.putExtra("Title", sTitle);
            intent.setClass(this, BroadcastEditActivity.class);
            startActivityForResult(intent, LAUNCH_ACTIVITY_REQUEST_BROADCAST_URL);
        }else {
            Intent intent = new Intent();
            intent.putExtra("Title", sTitle);
            intent.putExtra("Name", data.GetName());
            intent.putExtra("URL", data.GetURL());
            intent.putExtra("Definition", data.GetDefinition());
            intent.putExtra("BitRate", data.GetBitRate());
            intent.putExtra("FPS", data.GetFPS());
            intent.putExtra("IsAudio", data.IsAudioEnable());
            startActivityForResult(intent, LAUNCH_ACTIVITY_REQUEST_BROADCAST_URL);
        }
    }

    /**
     * 新增直播(扫二维码或手动编辑)
     */
    protected void ResponseToNewBroadcast() {
        // sType picks the add path. A type that matches neither resource makes the confirm button
        // do nothing.
        if (sType.equals(getString(R.string.broadcast_type_qrcode))) {
            launchRtmpGet();
        } else if (sType.equals(getString(R.string.broadcast_type_rtmp))) {
            launchRtmpEdit();
        }
    }

    /**
     * 手动编辑直播地址
     */
    private void launchRtmpEdit() {
        launchBroadcastSetWithTitle(getString(R.string.title_new_rtmp_broadcast), null);
    }

    /**
     * 扫一扫获取推流地址
     */
    private void launchRtmpGet() {
        // The scanner's reply comes back under the URL request code, and wrapData treats it as
        // scanned text when it carries a "result" extra.
        Intent intent = new Intent();
        intent.setClass(this, QRCodeActivityCapture.class);
        startActivityForResult(intent, LAUNCH_ACTIVITY_REQUEST_BROADCAST_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no extras are ignored whatever the resultCode, so a cancelled child that
        // returns no data changes nothing.
        if(data != null && data.getExtras() != null) {
            Log.d(TAG, "onActivityResult==>" + Integer.toString(requestCode) + ";" + Integer.toString(resultCode) + data.toString());
            switch (requestCode) {
                case LAUNCH_ACTIVITY_REQUEST_BROADCAST_EDIT:
                    resetItemData(data.getExtras());
                    break;
                case LAUNCH_ACTIVITY_REQUEST_BROADCAST_URL:
                    wrapData(data.getExtras());
                    break;
                default:
                    break;
            }
        }
    }

    protected void initListView() {
        // Both checks matter: a null list means nothing to show, and an existing adapter must not
        // be replaced.
        if(MCSBroadcastListConfig_ != null && BroadcastAdapter_ == null) {
            BroadcastAdapter_ = new BroadcastListAdapter(this, MCSBroadcastListConfig_.GetList(), getOnItemListener());
            broad_list_view.setAdapter(BroadcastAdapter_);
        }
    }

    /**
     * 封装输入数据
     * @param data 输入数据,含扫码结果时按地址处理;否则直接读取各字段
     */
    protected void wrapData(Bundle data) {
        // A "result" extra marks a scanner reply; anything else is read as edit-screen fields.
        if(data.get("result") == null) {
            wrapJsonData(data);
        } else {
            wrapURLData(data);
        }
    }

    /**
     * 封装Bundle数据，提取结构体数据
     */
    protected void wrapJsonData(Bundle data) {
        // Entries without "Name" are dropped. BitRate and FPS arrive as display strings and are
        // turned into numbers by UnitTransform, while the other fields are copied as they are.
        if(data.get("Name") != null ) {
            MCSBroadStruct item = new MCSBroadStruct();
            if(data.get("Name") != null) {
                item.SetName(data.getString("Name"));
            }
            if(data.get("URL") != null) {
                item.SetURL(data.getString("URL"));
            }
            if(data.get("RealURL") != null) {
                item.SetRealURL(data.getString("RealURL"));
            }
            if(data.get("Definition") != null) {
                item.SetDefinition(data.getString("Definition"));
            }
            if(data.get("BitRate") != null) {
                item.SetBitRate(UnitTransform.BitRate2Val(data.getString("BitRate")));
            }
            if(data.get("FPS") != null) {
                item.SetFPS(UnitTransform.FPS2Val(data.getString("FPS")));
            }
            if(data.get("IsAudio") != null) {
                item.EnableAudio(data.getBoolean("IsAudio"));
            }
            addToList(item);
        }
    }

    /**
     * 生成对象
     */
    protected MCSBroadStruct spawnData(String sURL) {
        // Builds an entry from a scanned address with fixed defaults: a placeholder name, the 540p
        // definition string, bitrate 600, 15 fps and audio off. URL and RealURL both start as the
        // scanned text; the domain-check path later replaces RealURL.
        Log.d("spawnData", "---------------");
        MCSBroadStruct item = new MCSBroadStruct();
        item.SetName(getString(R.string.please_input_name));
        item.SetURL(sURL);
        item.SetRealURL(sURL);
        item.SetDefinition(getString(R.string.definition_540p));
        item.SetBitRate(600);
        item.SetFPS(15);
        item.EnableAudio(false);

        return item;
    }
    /**
     * 封装字符串，请求服务器获取推流地址
     */
    protected void wrapURLData(Bundle data){
        // The pair's first value says whether the text is usable. On failure the second is the
        // message to show; on success it is the prefix resource used for routing below.
        Pair<Boolean, String> result = isValidData(data.getString("result"));
        if(!result.first) {
            Toast.makeText(this, result.second, Toast.LENGTH_SHORT).show();
        } else if(result.first) {
            Log.d("wrapURLData", result.second);
            // An RTMP address whose parsed domain contains the known domain resource is added at
            // once. Any other RTMP address waits for the asynchronous domain check before anything
            // is added.
            if(result.second.equals(getString(R.string.RtmpPrefix))) {
                String sDomain = DomainParser.ParseRTMPDomain(data.getString("result"));
                if (sDomain.contains(getString(R.string.valid_domain_name))) {
                    MCSBroadStruct item = spawnData(data.getString("result"));
                    addToList(item);
                } else{
                    checkRTMPUrlDomain(data.getString("result"));
                }
            } else if(result.second.equals(getString(R.string.HttpPrefix))) {
                try {
                    URL url = new URL(data.getString("result"));
                    // The GET reply is handed to messageHandler as a Message, so responseParseOk
                    // or responseParseError runs on the handler's thread and can show toasts and
                    // change the list.
                    HttpRequestManager.sendHttpRequest(BaseTask.Method.GET, url, null, null, new RequestCallback() {
                        @Override
                        public void OnRequestSuccess(Object data) {
                            if (messageHandler != null) {
                                Message message = Message.obtain();
                                message.what = PARSER_HTTP_CONTENT_OK;
                                message.obj = data;
                                messageHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void OnRequestError(String errMsg) {
                            if (messageHandler != null) {
                                Message message = Message.obtain();
                                message.what = PARSER_HTTP_CONTENT_ERROR;
                                message.obj = errMsg;
                                messageHandler.sendMessage(message);
                            }
                        }
                    });
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 响应服务器返回数据(json),封装结构体数据信息，刷新listview
     */
    protected void responseParseOk(String data) {
        try {
            // Any JSONException from building the parser or reading its fields drops the entry and
            // shows a toast instead.
            MCSQRJsonParser parser = new MCSQRJsonParser(data);
            MCSBroadStruct item = new MCSBroadStruct();
            item.SetName(parser.GetName());
            item.SetDefinition(parser.GetDefinition());
            item.SetURL(parser.GetPubUrl());
            item.SetRealURL(parser.GetPubUrl());
            // For example, a parsed rate of 800000 is stored as 800.
            item.SetBitRate(parser.GetVDBitRate() / 1000); // 列表项码率以Kb/s保存, 解析结果为bps
            item.SetFPS(parser.GetVDFrameRate());
            addToList(item);
        } catch (JSONException ex) {
            Toast.makeText(this, "非系统推流地址", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 响应服务器返回数据(错误提示)
     */
    protected void responseParseError(String data) {
        // The error text from the request is not shown; every failure gets the same fixed toast.
        Toast.makeText(this, "内容解析错误", Toast.LENGTH_SHORT).show();
    }
    /**
     * 重新加载原列表数据项
     */
    protected void resetItemData(Bundle data) {
        // Both "Pos" and "Name" are required. Pos is the list position sent by onRequestEdit and
        // passed back unchanged by the edit screen, and it picks the entry to replace.
        if(data.get("Pos") != null && data.get("Name") != null ) {
            MCSBroadStruct item = new MCSBroadStruct();
            if(data.get("Name") != null) {
                item.SetName(data.getString("Name"));
            }
            if(data.get("URL") != null) {
                item.SetURL(data.getString("URL"));
            }
            if(data.get("RealURL") != null) {
                item.SetRealURL(data.getString("RealURL"));
            }
            if(data.get("Definition") != null) {
                item.SetDefinition(data.getString("Definition"));
            }
            if(data.get("BitRate") != null) {
                item.SetBitRate(UnitTransform.BitRate2Val(data.getString("BitRate")));
            }
            if(data.get("FPS") != null) {
                item.SetFPS(UnitTransform.FPS2Val(data.getString("FPS")));
            }
            if(data.get("IsAudio") != null) {
                item.EnableAudio(data.getBoolean("IsAudio"));
            }
            updateList(data.getInt("Pos"), item);
        }
    }

    /**
     * 判读是否为有效的信息项
     */
    protected Pair<Boolean, String> isValidData(String data) {
        Log.d(TAG, "isValidData==>" + data);
        // Null or empty text is rejected before the prefix checks, which would otherwise fail on
        // null.
        if(data == null || data.isEmpty()) {
            return new Pair<>(Boolean.FALSE, getString(R.string.empty_qr_result));
        } else if (data.startsWith(getString(R.string.HttpPrefix)) || data.startsWith(getString(R.string.HttpsPrefix))) {
            return new Pair<>(Boolean.TRUE, getString(R.string.HttpPrefix));
        } else if (data.startsWith(getString(R.string.RtmpPrefix))) {
            return new Pair<>(Boolean.TRUE, getString(R.string.RtmpPrefix));
        } else
            return new Pair<>(Boolean.FALSE, getString(R.string.invalid_qr_result));
    }

    /**
     * 添加数据项目
     */
    protected void addToList(MCSBroadStruct data) {
        // The entry is stored first, then the adapter is refreshed from the stored list. The list
        // is saved at once, so a new entry survives even if onDestroy never runs.
        if(data != null && MCSBroadcastListConfig_ != null) {
            MCSBroadcastListConfig_.AddItem(data);
            if(BroadcastAdapter_ == null) {
                BroadcastAdapter_ = new BroadcastListAdapter(this, MCSBroadcastListConfig_.GetList(), getOnItemListener());
                broad_list_view.setAdapter(BroadcastAdapter_);
            }
            BroadcastAdapter_.Refresh(MCSBroadcastListConfig_.GetList());
            // The long-press hint is shown after an entry is added, because that is when there is
            // something to long-press.
            showLongPressHintAtFirstTime();
            SaveConfig();
        }
    }

    /**
     * 更新列表
     */
    protected void updateList(int pos, MCSBroadStruct data) {
        if(data != null && MCSBroadcastListConfig_ != null) {
           // Refreshing and saving happen only when UpdateItem reports success; otherwise the
           // screen and the stored data are left unchanged.
           if (MCSBroadcastListConfig_.UpdateItem(pos, data)) {
               if(BroadcastAdapter_ == null) {
                   BroadcastAdapter_ = new BroadcastListAdapter(this, MCSBroadcastListConfig_.GetList(), getOnItemListener());
                   broad_list_view.setAdapter(BroadcastAdapter_);
               }
               BroadcastAdapter_.Refresh(MCSBroadcastListConfig_.GetList());
               SaveConfig();
           }
        }
    }

    /**
     * 设置item监听事件
     */
    private OnItemListener getOnItemListener() {
        // Each handler hides the hint and looks up the entry by its adapter position. A tap starts
        // a broadcast; a long press opens the edit popup anchored on the main layout, titled with
        // the entry's name.
        return new OnItemListener() {
            @Override
            public void OnItemClicked(int iPos) {
                layout_long_press_hint.setVisibility(View.GONE);
                onRequestBroadcast((MCSBroadStruct)BroadcastAdapter_.getItem(iPos));
            }

            @Override
            public void OnItemLongPressed(int iPos) {
                layout_long_press_hint.setVisibility(View.GONE);
                String text = ((MCSBroadStruct)BroadcastAdapter_.getItem(iPos)).GetName();
                showEditPopWindow(iPos, text, layout_main);
            }
        };
    }

    /**
     * 启动直播
     * @param param 启动参数
     */
    private void onRequestBroadcast(MCSBroadStruct param) {

        // The broadcast screen gets RealURL under "PubURL", not URL, so for domain-checked
        // addresses it uses the address built from the server's domain.
        if(preRequest(param)) {
            Intent intent = new Intent();
            intent.putExtra("Type", getString(R.string.enter_broadcast_by_list));
            intent.putExtra("Name", param.GetName());
            intent.putExtra("PubURL", param.GetRealURL());
            intent.putExtra("Definition", param.GetDefinition());
            intent.putExtra("BitRate", param.GetBitRate());
            intent.putExtra("FPS", param.GetFPS());
            intent.putExtra("IsAudio", param.IsAudioEnable());
            intent.setClass(this, BroadcastActivity.class);
            startActivity(intent);
        }
    }

    private boolean preRequest(MCSBroadStruct param) {
        boolean bEnable = true;

        return bEnable;
    }

    /**
     * 启动编辑事件
     * @param pos 索引位置
     * @param param 启动参数
     */
    private void onRequestEdit(int pos, MCSBroadStruct param) {
        // Pos is sent along so the edit result can be written back to the same position in
        // resetItemData.
        if(preRequest(param)) {
            Intent intent = new Intent();
            intent.putExtra("Pos", pos);
            intent.putExtra("Name", param.GetName());
            intent.putExtra("URL", param.GetURL());
            intent.putExtra("RealURL", param.GetRealURL());
            intent.putExtra("Definition", param.GetDefinition());
            intent.putExtra("BitRate", param.GetBitRate());
            intent.putExtra("FPS", param.GetFPS());
            intent.putExtra("IsAudio", param.IsAudioEnable());
            intent.setClass(this, BroadcastEditActivity.class);
            startActivityForResult(intent, LAUNCH_ACTIVITY_REQUEST_BROADCAST_EDIT);
        }
    }

    /**
     * The entry is removed and the view refreshed, but nothing is saved here; the removal is
     * stored by the next add or update save or by onDestroy.
     */
    private void onRequestRemove(int pos) {
        if(MCSBroadcastListConfig_ != null) {
            MCSBroadcastListConfig_.RemoveData(pos);
            if(BroadcastAdapter_ == null) {
                BroadcastAdapter_ = new BroadcastListAdapter(this, MCSBroadcastListConfig_.GetList(), getOnItemListener());
                broad_list_view.setAdapter(BroadcastAdapter_);
            }
            BroadcastAdapter_.Refresh(MCSBroadcastListConfig_.GetList());
        }
    }

    protected  void showEditPopWindow(int pos, String title, View anchor) {
        // The popup and its listener are created once and reused for every long press;
        // showPopWindow only changes the position, title and anchor.
        if(popEditWindow == null) {
            popEditWindow = new PopEditWindow(this);
            popEditWindow.setListener(getPopClickListener());
        }
        popEditWindow.showPopWindow(pos, title, anchor);
    }

    /**
     * item点击监听事件
     */
    protected OnItemClickedListener getPopClickListener() {
        return new OnItemClickedListener() {
            @Override
            public void onItemSetNotify(int pos) {
                // The popup returns the position it was opened with, which is used again to fetch
                // the entry from the adapter.
                onRequestEdit(pos, (MCSBroadStruct)BroadcastAdapter_.getItem(pos));
            }

            @Override
            public void onItemDeleteNotify(int pos) {
                onRequestRemove(pos);
            }
        };
    }

    protected void showLongPressHintAtFirstTime() {
        // Shown only when it has not been shown in this instance and the application reports a
        // first launch.
        if(!bHintShow) {
            MCSApplication app = (MCSApplication) getApplication();
            if (app != null && app.isFirstLaunch()) {
                layout_long_press_hint.setVisibility(View.VISIBLE);
                bHintShow = true;
            }
        }
    }

    /**
     * Holds the scanned address between checkRTMPUrlDomain and its reply, because the reply
     * handler builds the entry from it. A second check started before the first reply replaces it,
     * so both replies would use the newer address.
     */
    private String sRtmpURL = "";                                  //推流地址

    /**
     * 验证域名有效性
     */
    protected void checkRTMPUrlDomain(String sURL) {
        sRtmpURL = sURL;
        // The check is sent to the address in the mcs_domain_check_url resource, and both results
        // come back through messageHandler.
        DomainParser.SendDomainCheck(getString(R.string.mcs_domain_check_url), sURL, new RequestCallback() {
            @Override
            public void OnRequestSuccess(Object data) {
                if (messageHandler != null) {
                    Message message = Message.obtain();
                    message.what = REQUEST_CHECK_PUBLISH_DOMAIN_SUCCESS;
                    message.obj = data;
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void OnRequestError(String errMsg) {
                if (messageHandler != null) {
                    Message message = Message.obtain();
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
            if (object.has("Flag")) {
                // Only Flag 100 adds an item. A reply with no Flag key, or one that is not JSON,
                // is shown like a failed check.
                if(object.getInt("Flag") != 100) {
                    // Any Flag other than 100 means the address is not accepted, so no entry is
                    // added.
                    Toast.makeText(this, "非系统推流地址", Toast.LENGTH_SHORT).show();
                } else {
                    // The real address is built from the scanned URL and the domain parsed from
                    // the reply's "Domain" field. The entry keeps the scanned text as URL, and the
                    // built address replaces RealURL for broadcasting.
                    String sRealURL = DomainParser.WrapRealRtmpURL(sRtmpURL, DomainParser.ParseRTMPDomain(object.getString("Domain")));
                    MCSBroadStruct item = spawnData(sRtmpURL);
                    item.SetRealURL(sRealURL);
                    addToList(item);
                }
            } else {
                responseCheckReturnFailure(data);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // The JSON exception's message becomes the toast text.
            responseCheckReturnFailure(ex.getMessage());
        }
    }

    private void responseCheckReturnFailure(String errMsg) {
        // Shows the given text as it is, whether it came from the request error or from a reply
        // that could not be used.
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }
}
