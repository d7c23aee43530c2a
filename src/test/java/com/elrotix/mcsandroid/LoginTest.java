package com.elrotix.mcsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import com.elrotix.mcsandroid.activity.BroadcastActivity;
import com.elrotix.mcsandroid.activity.LoginActivity;
import com.elrotix.mcsandroid.http.HttpRequestManager;
import com.elrotix.mcsandroid.http.RequestCallback;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MCS account login, and the requests it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  Application app;
  @Rule public final Hosts.ServerRule server = new Hosts.ServerRule();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    ((MCSApplication) app).init();
    Hosts.wifiOn(app);
  }

  static LoginActivity login(String account, String password) {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.ed_account)).setText(account);
    ((EditText) login.findViewById(R.id.ed_password)).setText(password);
    login.findViewById(R.id.btn_login).performClick();
    return login;
  }

  @Test
  public void rightPasswordOpensBroadcastWithServerPublishInfo() {
    LoginActivity login = login("demo", "demo123");
    Hosts.until("broadcast screen", 5000, () -> shadowOf(login).peekNextStartedActivity() != null);
    Intent broadcast = shadowOf(login).getNextStartedActivity();
    assertEquals(BroadcastActivity.class.getName(), broadcast.getComponent().getClassName());
    assertEquals(app.getString(R.string.enter_broadcast_by_login), broadcast.getStringExtra("Type"));
    assertEquals("rtmp://push-demo.elrotix.com/live/room1", broadcast.getStringExtra("PubURL"));
    assertEquals(1000000, broadcast.getIntExtra("VDBitRate", 0));
    assertEquals(20, broadcast.getIntExtra("VDFPS", 0));
    assertEquals(48000, broadcast.getIntExtra("ADBitRate", 0));
    assertEquals("1280*720", broadcast.getStringExtra("MaxOutResolution"));
    Hosts.until("login record", 5000, () -> server.count("MCSAppLogin", "\"AuthRes\":true", "\"Account\":\"demo\"", "10001") == 1);

    LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertEquals("demo", ((EditText) next.findViewById(R.id.ed_account)).getText().toString());
    assertEquals("demo123", ((EditText) next.findViewById(R.id.ed_password)).getText().toString());
  }

  @Test
  public void wrongPasswordShowsTheServersReasonAndStays() {
    LoginActivity login = login("demo", "nope");
    Hosts.until("login record", 5000, () -> server.count("MCSAppLogin", "\"AuthRes\":false") == 1);
    assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertFalse(login.isFinishing());
    assertEquals("", ((EditText) Robolectric.buildActivity(LoginActivity.class).setup().get()
        .findViewById(R.id.ed_account)).getText().toString());
  }

  @Test
  public void emptyFieldIsRefusedWithoutRequest() throws Exception {
    LoginActivity login = login("demo", "");
    assertEquals(app.getString(R.string.empty_account_or_password), ShadowToast.getTextOfLatestToast());
    Thread.sleep(300);
    Hosts.until("nothing", 100, () -> true);
    assertEquals(0, server.count("login"));
    assertNull(shadowOf(login).getNextStartedActivity());
  }

  @Test
  public void requestsCarryTheirTextAndAlwaysEndInTheCallback() throws Exception {
    login("主播", "x");
    Hosts.until("unknown account", 5000, () -> server.count("login 主播 201") == 1);

    List<String> got = new CopyOnWriteArrayList<>();
    RequestCallback callback = new RequestCallback() {
      @Override
      public void OnRequestSuccess(Object data) {
        got.add("ok " + data);
      }

      @Override
      public void OnRequestError(String errMsg) {
        got.add("error " + errMsg);
      }
    };
    URL record = new URL(new URL(app.getString(R.string.mcs_login_url)), "/record/get");
    HttpRequestManager.sendHttpRequest(0, record, null, new JSONObject().put("Topic", "GET"), callback);
    Hosts.until("a GET with a body", 5000, () -> got.size() == 1);
    assertEquals("ok {\"Flag\":100}", got.get(0));
    assertEquals(1, server.count("record /record/get {\"Topic\":\"GET\"}"));

    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      HttpRequestManager.sendHttpRequest(1, new URL("http://127.0.0.1:" + silent.getLocalPort() + "/"), null, null, callback);
      Hosts.until("a server that never answers", 10000, () -> got.size() == 2);
    }
    assertTrue(got.get(1).startsWith("error "));
  }

  @Test
  public void listButtonsOpenTheRtmpAndQrLists() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.btn_rtmp_list).performClick();
    assertEquals("RTMP", shadowOf(login).getNextStartedActivity().getStringExtra("Type"));
    login.findViewById(R.id.btn_qrcode_list).performClick();
    assertEquals("QRCODE", shadowOf(login).getNextStartedActivity().getStringExtra("Type"));
  }
}
