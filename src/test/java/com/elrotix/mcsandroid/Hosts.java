package com.elrotix.mcsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import org.eclipse.paho.android.service.MqttService;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import server.McsServer;

/** What the host gives the app under Robolectric: its servers, the MQTT service binding, waits. */
public final class Hosts {
  private Hosts() {}

  /** The MCS server stand-in, on the port the app's string resources name. */
  public static McsServer startServer(Application app) throws IOException {
    int port = Uri.parse(app.getString(R.string.mcs_login_url)).getPort();
    return McsServer.start(port, Paths.get("stubs/server/mcs-data.txt"), Paths.get("target/mcs-dumps"));
  }

  /** An MQTT broker at the app's mqtt_server_url, taking the keys that BroadcastActivity sends. */
  public static Server startBroker(Application app, String user, String pass) throws IOException {
    Properties p = new Properties();
    p.setProperty("host", "127.0.0.1");
    p.setProperty("port", Integer.toString(Uri.parse(app.getString(R.string.mqtt_server_url)).getPort()));
    p.setProperty("websocket_port", "disabled");
    p.setProperty("allow_anonymous", "false");
    p.setProperty("persistence_enabled", "false");
    Server server = new Server();
    server.startServer(new MemoryConfig(p), Collections.emptyList(), null,
        (clientId, username, password) -> user.equals(username) && password != null
            && pass.equals(new String(password, StandardCharsets.UTF_8)), null);
    return server;
  }

  /** Robolectric's bindService hands out no binder unless told which: give it MqttService's. */
  public static void wireMqttService(Application app) {
    MqttService service = Robolectric.buildService(MqttService.class).create().get();
    IBinder binder = service.onBind(new Intent(app, MqttService.class));
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
  }

  /** What the broadcast screen needs of its host: its permissions, a network and the MQTT service. */
  public static void readyForBroadcast(Application app) {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.CAMERA);
    wifiOn(app);
    wireMqttService(app);
  }

  /** Wi-Fi connected, mobile not: the host's own network infos carry no type name, which NetWorkUtil reads. */
  public static void wifiOn(Application app) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
  }

  static NetworkInfo network(int type, String name, boolean connected) {
    NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    ReflectionHelpers.setField(info, "mTypeName", name);
    return info;
  }

  /** Waits for work on real threads, running what they post to the main looper meanwhile. */
  public static void until(String what, long timeoutMs, BooleanSupplier cond) {
    long deadline = System.currentTimeMillis() + timeoutMs;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (cond.getAsBoolean()) return;
      if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The MCS server stand-in, started before each test and stopped after it. */
  public static final class ServerRule extends ExternalResource {
    McsServer server;

    @Override
    protected void before() throws IOException {
      server = startServer(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
      server.stop();
    }

    public List<String> received() {
      return server.received();
    }

    /** Lines the server printed that contain every one of the given parts. */
    public long count(String... parts) {
      return server.received().stream().filter(l -> {
        for (String p : parts) if (!l.contains(p)) return false;
        return true;
      }).count();
    }
  }
}
