/*
 * Exercises BroadcastActivity and reads what it published from LivePublisher's static fields. Each
 * test builds the activity as the RTMP list or the login would start it, clicks its controls, and
 * reads those fields back. setUp runs Hosts.readyForBroadcast before every test, and a ServerRule
 * supplies the server that receives publish records. The tests cover a camera session from start
 * to stop, republishing once the screen is gone, voice-only publishing, a rejected address, the
 * camera, flash, mic and skin controls with their saved state, the settings path that picks a
 * definition, and rotation handled in place.
 */
package com.elrotix.mcsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.nodemedia.LivePublisher;
import com.elrotix.mcsandroid.activity.BroadcastActivity;
import com.elrotix.mcsandroid.activity.DefinitionActivity;
import com.elrotix.mcsandroid.activity.SettingActivity;
import com.elrotix.mcsandroid.media.MediaNodeMedia;
import com.elrotix.mcsandroid.utils.MCSBroadcastConfig;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The broadcast screen publishing camera or voice, its controls and rotation, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
  /**
   * The address the camera tests go live on; its slashes reappear escaped in the publish record
   * checked below.
   */
  static final String PUB_URL = "rtmp://127.0.0.1:1935/live/test";
  Application app;
  @Rule public final Hosts.ServerRule server = new Hosts.ServerRule();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Hosts.readyForBroadcast(app);
  }

  /** BroadcastActivity as the RTMP list starts it. */
  static ActivityController<BroadcastActivity> listEntry(String pubUrl) {
    // List-entry form: Definition as a label, with BitRate and FPS as plain numbers. BitRate 1000
    // reaches the publisher as 1000000 bits per second.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class)
        .putExtra("Type", "RTMP").putExtra("Name", "Morning").putExtra("PubURL", pubUrl)
        .putExtra("Definition", "720P").putExtra("BitRate", 1000).putExtra("FPS", 20).putExtra("IsAudio", false);
    return Robolectric.buildActivity(BroadcastActivity.class, intent).setup();
  }

  static int drawn(BroadcastActivity a, int id) {
    // Returns the drawable resource the ImageView was given, so icon swaps can be asserted by
    // resource id.
    return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  static void choose(int buttonId) {
    PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(pop.isShowing());
    pop.getContentView().findViewById(buttonId).performClick();
    // Clicks in the popup post further work, and idling runs that work before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void cameraPublishGoesLiveCountsAndStopsWithARecord() {
    BroadcastActivity a = listEntry(PUB_URL).get();
    // The publish button opens a popup asking whether to send camera or voice.
    a.findViewById(R.id.iv_publish).performClick();
    choose(R.id.btn_pub_camera);
    assertEquals(PUB_URL, LivePublisher.sPublishURL);
    // 720P is published in landscape, 1280 wide by 720 high.
    assertEquals(1280, LivePublisher.nVideoWidth);
    assertEquals(720, LivePublisher.nVideoHeight);
    assertEquals(1000000, LivePublisher.nVideoBitRate);
    assertEquals(20, LivePublisher.nVideoFPS);
    assertTrue(LivePublisher.bCamEnable);
    assertEquals(R.drawable.stop_btn, drawn(a, R.id.iv_publish));
    TextView timer = a.findViewById(R.id.tv_timer);
    Hosts.until("one second live", 3000, () -> timer.getText().toString().equals("00:01"));

    // While live, back does not exit: onKeyDown returns false, the refusal toast appears, and the
    // activity keeps running.
    assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals("处于发布状态不能退出", ShadowToast.getTextOfLatestToast());
    assertFalse(a.isFinishing());

    a.findViewById(R.id.iv_publish).performClick();
    // the reset is sent for uptime 1000 ms, which the host's clock may not have reached yet
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Stopping clears the publishing flag, swaps the icon back and resets the timer.
    assertFalse(LivePublisher.bPublishing);
    assertEquals(R.drawable.start_btn, drawn(a, R.id.iv_publish));
    assertEquals("00:00", timer.getText().toString());
    // Exactly one record is expected per session, matched by its fields. PubURL appears with its
    // slashes escaped, as it does in the JSON body.
    Hosts.until("publish record", 5000, () -> server.count("/record/publish", "MCSAppPub",
        "\"PubURL\":\"rtmp:\\/\\/127.0.0.1:1935\\/live\\/test\"", "\"Status\":\"true\"", "\"OutResolution\":\"720P\"", "StartPubTime", "FinishPubTime") == 1);
  }

  @Test
  public void leavingWhileLiveOrWaitingToReconnectPublishesNoMore() {
    ActivityController<BroadcastActivity> live = listEntry(PUB_URL);
    live.get().findViewById(R.id.iv_publish).performClick();
    choose(R.id.btn_pub_camera);
    // The screen is torn down while live, and six idle seconds give any scheduled republish time
    // to fire.
    live.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertFalse("no republish once the screen is gone", LivePublisher.bPublishing);

    ActivityController<BroadcastActivity> dropped = listEntry(PUB_URL);
    dropped.get().findViewById(R.id.iv_publish).performClick();
    choose(R.id.btn_pub_camera);
    // After a stop it did not request, the activity shows the reconnect toast.
    LivePublisher.stopPublish(); // the network drops and the publisher stops by itself
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("重连中...", ShadowToast.getTextOfLatestToast());
    dropped.pause().stop().destroy();
    // Destroying the screen during the reconnect wait drops the pending republish, which is
    // checked after six seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertFalse("the waiting republish is dropped", LivePublisher.bPublishing);

    // MediaNodeMedia, the other camera publisher, is checked to track its own live state.
    MediaNodeMedia nodeMedia = new MediaNodeMedia(listEntry(PUB_URL).get());
    nodeMedia.publishCamera(PUB_URL);
    assertTrue("the other camera publisher knows it is live", nodeMedia.isOnPublish());
  }

  @Test
  public void voicePublishShowsTheAudioLayerWithoutCamera() {
    BroadcastActivity a = listEntry(PUB_URL).get();
    // The audio layer stays hidden until a voice publish.
    assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_audio).getVisibility());
    a.findViewById(R.id.iv_publish).performClick();
    choose(R.id.btn_pub_voice);
    assertEquals(View.VISIBLE, a.findViewById(R.id.layout_audio).getVisibility());
    assertFalse(LivePublisher.bCamEnable);
    assertTrue(LivePublisher.bPublishing);
    // No camera is used, so camera switching is disabled.
    assertFalse(a.findViewById(R.id.iv_camera_switch).isEnabled());
  }

  @Test
  public void malformedAddressFailsWithoutGoingLive() {
    // An address the publisher rejects, so no session starts.
    BroadcastActivity a = listEntry("rtmp://127.0.0.1/nostream").get();
    a.findViewById(R.id.iv_publish).performClick();
    choose(R.id.btn_pub_camera);
    assertEquals(R.drawable.start_btn, drawn(a, R.id.iv_publish));
    assertEquals("视频发布失败", ShadowToast.getTextOfLatestToast());
    // When not live, back is consumed and onKeyDown returns true.
    assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
  }

  @Test
  public void controlsDriveThePublisherAndAreSavedOnClose() {
    ActivityController<BroadcastActivity> controller = listEntry(PUB_URL);
    BroadcastActivity a = controller.get();
    // The mic icon starts from the saved config, which says off.
    assertEquals("mic starts as saved: off", R.drawable.mic_off, drawn(a, R.id.iv_mic));

    a.findViewById(R.id.iv_camera_switch).performClick();
    // Camera id 1 is the front camera, where the flash button is disabled; a second click returns
    // to id 0.
    assertEquals(1, LivePublisher.nCameraId);
    assertFalse("no flash on the front camera", a.findViewById(R.id.iv_camera_flash).isEnabled());
    a.findViewById(R.id.iv_camera_switch).performClick();
    assertEquals(0, LivePublisher.nCameraId);

    a.findViewById(R.id.iv_camera_flash).performClick();
    assertTrue(LivePublisher.bFlashEnable);
    assertEquals(R.drawable.flash_on, drawn(a, R.id.iv_camera_flash));

    a.findViewById(R.id.iv_mic).performClick();
    // The mic change goes through posted work, so the looper is idled before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(LivePublisher.bMicEnable);
    assertEquals(R.drawable.mic_on, drawn(a, R.id.iv_mic));

    a.findViewById(R.id.iv_skin_white).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The skin button opens a PopSeekWindow. Its bar, with max 50, is set directly, and the level
    // reaches the publisher through the window's listener.
    SeekBar skin = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sb_white_skin);
    assertEquals(50, skin.getMax());
    skin.setProgress(30);
    assertEquals(30, LivePublisher.nSmoothSkinLevel);

    // Closing the screen saves the control state, which is read back through a fresh
    // MCSBroadcastConfig.
    controller.pause().stop().destroy();
    MCSBroadcastConfig saved = new MCSBroadcastConfig(app);
    assertFalse(saved.IsFrontCamera());
    assertTrue(saved.IsFlashLightOn());
    assertTrue(saved.IsMicOn());
    assertEquals(30, saved.GetWhiteSkinVal());
  }

  /** BroadcastActivity as the login starts it, with the account's largest resolution. */
  static ActivityController<BroadcastActivity> loginEntry() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class)
        .putExtra("Type", "MCS").putExtra("PubURL", "rtmp://push-demo.elrotix.com/live/room1")
        .putExtra("VDBitRate", 1000000).putExtra("VDFPS", 20).putExtra("MaxOutResolution", "1280*720");
    return Robolectric.buildActivity(BroadcastActivity.class, intent).setup();
  }

  /** Settings opened from the broadcast screen, definition chosen in DefinitionActivity, confirmed back. */
  static void chooseDefinition(BroadcastActivity a, int row) {
    a.findViewById(R.id.iv_broadcast_setting).performClick();
    ShadowActivity.IntentForResult toSettings = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(SettingActivity.class.getName(), toSettings.intent.getComponent().getClassName());
    // The settings screen gets the account cap and the current definition.
    assertEquals("1280*720", toSettings.intent.getStringExtra("MaxResolution"));
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings.intent).setup().get();

    settings.findViewById(R.id.layout_setting_definition).performClick();
    ShadowActivity.IntentForResult toDefinition = shadowOf(settings).getNextStartedActivityForResult();
    // DefinitionActivity starts from the definition that the settings screen was given.
    assertEquals(toSettings.intent.getStringExtra("Definition"), toDefinition.intent.getStringExtra("Definition"));
    DefinitionActivity definition = Robolectric.buildActivity(DefinitionActivity.class, toDefinition.intent).setup().get();
    definition.findViewById(row).performClick();
    definition.findViewById(R.id.id_confirm).performClick();
    // Results are passed back in order, the definition screen's to the settings screen and then
    // the settings screen's to the broadcast screen, as the system would do.
    shadowOf(settings).receiveResult(toDefinition.intent, shadowOf(definition).getResultCode(), shadowOf(definition).getResultIntent());

    settings.findViewById(R.id.id_confirm).performClick();
    assertTrue(settings.isFinishing());
    shadowOf(a).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
  }

  @Test
  public void settingsSaveADefinitionUpToTheAccountsMaximum() {
    ActivityController<BroadcastActivity> controller = loginEntry();
    // 720p is within the 1280*720 cap and 1080p is above it; the saved width below stays 1280.
    chooseDefinition(controller.get(), R.id.layout_720p);
    chooseDefinition(controller.get(), R.id.layout_1080p);
    controller.pause().stop().destroy();
    assertEquals(1280, (int) new MCSBroadcastConfig(app).GetResolution().first);

    BroadcastActivity a = loginEntry().get();
    // A new login-started screen publishes with the saved definition, plus the bitrate and frame
    // rate from its intent.
    a.findViewById(R.id.iv_publish).performClick();
    assertEquals("the saved definition is published", 1280, LivePublisher.nVideoWidth);
    assertEquals(1000000, LivePublisher.nVideoBitRate);
    assertEquals(20, LivePublisher.nVideoFPS);
    // Settings are only available on screens started by the login.
    assertFalse("a list entry has no settings", listEntry(PUB_URL).get().findViewById(R.id.iv_broadcast_setting).isEnabled());
  }

  @Test
  public void rotationLaysTheControlsOutAndBack() {
    ActivityController<BroadcastActivity> controller = listEntry(PUB_URL);
    BroadcastActivity a = controller.get();
    LinearLayout controls = a.findViewById(R.id.layout_controls);
    View frame = a.findViewById(R.id.layout_control_frame);
    // In portrait, the control frame is a bar of this height across the screen.
    int barHeight = (int) a.getResources().getDimension(R.dimen.activity_broadcast_pub_height);
    assertEquals(barHeight, frame.getLayoutParams().height);

    RuntimeEnvironment.setQualifiers("+land");
    // The landscape configuration is passed in; getting the same activity instance back shows the
    // change was handled without recreating it.
    controller.configurationChange(a.getResources().getConfiguration());
    assertSame("handled in place", a, controller.get());
    assertEquals(LinearLayout.VERTICAL, controls.getOrientation());
    assertEquals(barHeight, frame.getLayoutParams().width);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);

    RuntimeEnvironment.setQualifiers("+port");
    controller.configurationChange(a.getResources().getConfiguration());
    assertEquals(LinearLayout.HORIZONTAL, controls.getOrientation());
    assertEquals(barHeight, frame.getLayoutParams().height);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);

    // With the camera denied, the new screen waits on the permission step and is rotated there.
    // Once the permission is granted and the screen resumed, its controls must already follow
    // landscape.
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
    ActivityController<BroadcastActivity> asking = listEntry(PUB_URL);
    RuntimeEnvironment.setQualifiers("+land");
    asking.configurationChange(a.getResources().getConfiguration());
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    asking.pause().resume();
    assertEquals("rotated on the permission screen", LinearLayout.VERTICAL,
        ((LinearLayout) asking.get().findViewById(R.id.layout_controls)).getOrientation());
  }
}
