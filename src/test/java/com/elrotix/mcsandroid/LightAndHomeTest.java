/*
 * Runs the broadcast screen against a local MQTT broker and the notification service. A studio
 * client, connected with the keys the app uses, publishes retained light states on the topic the
 * app derives from its push URL. The test waits for the light row to show "pgm", then "pvw", then
 * hide, and records the keep-alive the app's connection requests. It then checks that destroying
 * the screen disconnects the app and unbinds the MQTT service. A second test sends the Home-key
 * broadcast while the screen is in front and after pausing, and expects an ongoing notice only in
 * the first case.
 */
package com.elrotix.mcsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.elrotix.mcsandroid.activity.BroadcastActivity;
import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tally light over MQTT, and the notice when Home is pressed on the broadcast screen. */
@RunWith(RobolectricTestRunner.class)
public class LightAndHomeTest {
  static final String PUB_KEY = "YOUR_DMS_PUB_KEY";
  static final String SUB_KEY = "YOUR_DMS_SUB_KEY";
  Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Grants permissions, turns on Wi-Fi and wires the MQTT service binder, all of which the
    // broadcast screen needs at setup.
    Hosts.readyForBroadcast(app);
  }

  /**
   * Builds a light-status message in which only program video and preview audio vary. As the waits
   * below show, ON program video gives pgm, ON preview audio alone gives pvw, and both OFF hides
   * the row.
   */
  static String light(String pgm, String pvw) {
    return "{\"Cmd\":\"LCPS_LIGHT_STATUS\",\"Data\":{\"PgmVideoStatus\":\"" + pgm + "\",\"PgmAudioStatus\":\"OFF\","
        + "\"PvwVideoStatus\":\"OFF\",\"PvwAudioStatus\":\"" + pvw + "\"}}";
  }

  @Test
  public void lightShowsProgramPreviewOrNothing() throws Exception {
    // The broker accepts only the user name PUB_KEY with the password SUB_KEY.
    Server broker = Hosts.startBroker(app, PUB_KEY, SUB_KEY);
    MqttClient studio = new MqttClient(app.getString(R.string.mqtt_server_url), "studio", new MemoryPersistence());
    try {
      MqttConnectOptions options = new MqttConnectOptions();
      options.setUserName(PUB_KEY);
      options.setPassword(SUB_KEY.toCharArray());
      studio.connect(options);
      AtomicInteger keepAlive = new AtomicInteger();
      // Stores the keep-alive of each connect. The studio connected earlier, so the value left is
      // the app's, checked as 60.
      broker.addInterceptHandler(new AbstractInterceptHandler() {
        @Override
        public String getID() {
          return "keep-alive";
        }

        @Override
        public void onConnect(InterceptConnectMessage msg) {
          keepAlive.set(msg.getKeepAlive());
        }

        @Override
        public void onSessionLoopError(Throwable error) {}
      });
      // the topic BroadcastActivity makes from rtmp://push-demo.elrotix.com/live/room1
      String topic = "pushdemoelrotixcomliveroom1";
      // Opens the broadcast screen on this push URL through BroadcastTest.listEntry.
      ActivityController<BroadcastActivity> controller = BroadcastTest.listEntry("rtmp://push-demo.elrotix.com/live/room1");
      BroadcastActivity a = controller.get();
      View container = a.findViewById(R.id.ll_lightcontainer);
      TextView desc = a.findViewById(R.id.tv_lightdesc);
      assertEquals(View.GONE, container.getVisibility());

      // retained, so the state reaches the app once its subscription is in place
      studio.publish(topic, light("ON", "ON").getBytes(), 1, true);
      Hosts.until("pgm light", 10000, () -> container.getVisibility() == View.VISIBLE && desc.getText().toString().equals("pgm"));
      assertEquals("keep-alive in seconds", 60, keepAlive.get());
      studio.publish(topic, light("OFF", "ON").getBytes(), 1, true);
      Hosts.until("pvw light", 10000, () -> desc.getText().toString().equals("pvw"));
      studio.publish(topic, light("OFF", "OFF").getBytes(), 1, true);
      Hosts.until("light off", 10000, () -> container.getVisibility() == View.GONE);

      controller.pause().stop().destroy();
      // One client left means only the studio, so the app has disconnected.
      Hosts.until("app disconnected", 10000, () -> broker.listConnectedClients().size() == 1);
      assertTrue("MQTT service released", shadowOf(app).getBoundServiceConnections().isEmpty());
    } finally {
      studio.disconnect();
      broker.stopServer();
    }
  }

  @Test
  public void homeKeyPostsTheOnGoingNoticeOnlyWhileInFront() {
    ActivityController<BroadcastActivity> controller = BroadcastTest.listEntry(BroadcastTest.PUB_URL);
    NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The screen reacts to the close-system-dialogs broadcast when its reason is homekey.
    Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

    app.sendBroadcast(home);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, shadowOf(notices).size());
    Notification notice = shadowOf(notices).getAllNotifications().get(0);
    assertEquals(app.getString(R.string.mcs_on_going), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(app.getString(R.string.app_name), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(BroadcastActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

    // Notices are cleared and the screen paused, so the same broadcast must now post nothing.
    notices.cancelAll();
    controller.pause();
    app.sendBroadcast(home);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, shadowOf(notices).size());
  }
}
