package com.elrotix.mcsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.Surface;
import cn.nodemedia.LivePublisher;
import com.elrotix.mcsandroid.activity.BroadcastActivity;
import com.elrotix.mcsandroid.media.MediaManager;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** Screen publish through SrsPublisher, ScreenRecorder, the encoder and the RTMP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPublishTest {
  Application app;
  @Rule public final Hosts.ServerRule server = new Hosts.ServerRule();
  final List<MediaFormat> configured = new ArrayList<>();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Hosts.readyForBroadcast(app);
    // the host's encoder: turns each queued input into an "encoded" buffer, remembers its format and,
    // like a device's AVC encoder, gives its output format the SPS and PPS
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
        new ShadowMediaCodec.CodecConfig.Codec() {
          @Override
          public void process(ByteBuffer in, ByteBuffer out) {
            out.put(in);
          }

          @Override
          public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            configured.add(format);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f}));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x68, (byte) 0xce}));
          }
        }));
  }

  /** What the system's consent screen hands back: an Intent holding a media projection token. */
  static Intent consent() {
    Binder binder = new Binder();
    IInterface token = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
        new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "asBinder": return binder;
            case "canProjectVideo":
            case "canProjectAudio":
            case "isValid": return true;
            case "canProjectSecureVideo": return false;
            case "applyVirtualDisplayFlags": return args[0];
            case "getTaskId": return -1;
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            default: return null;
          }
        });
    binder.attachInterface(token, "android.media.projection.IMediaProjection");
    return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) binder);
  }

  static BroadcastActivity publishScreen(String pubUrl) {
    return screen(BroadcastTest.listEntry(pubUrl).get());
  }

  static BroadcastActivity screen(BroadcastActivity a) {
    a.findViewById(R.id.iv_publish).performClick();
    BroadcastTest.choose(R.id.btn_pub_screen);
    ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
    shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, consent());
    shadowOf(Looper.getMainLooper()).idle();
    return a;
  }

  @Test
  public void screenGoesLiveSendsEncodedBuffersAndStops() throws Exception {
    ActivityController<BroadcastActivity> controller = BroadcastTest.listEntry(BroadcastTest.PUB_URL);
    BroadcastActivity a = screen(controller.get());
    assertEquals("portrait publishes the short side as width", 720, configured.get(0).getInteger(MediaFormat.KEY_WIDTH));
    assertEquals(1280, configured.get(0).getInteger(MediaFormat.KEY_HEIGHT));
    assertEquals(1000000, configured.get(0).getInteger(MediaFormat.KEY_BIT_RATE));
    assertEquals(20, configured.get(0).getInteger(MediaFormat.KEY_FRAME_RATE));
    assertEquals(R.drawable.stop_btn, BroadcastTest.drawn(a, R.id.iv_publish));
    assertTrue(shadowOf(a).isTaskMovedToBack());

    Object publisher = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "MediaManager_"), "mSrsPublisher_");
    Object rtmp = ReflectionHelpers.getField(publisher, "mRtmpPublisher");
    MediaCodec encoder = ReflectionHelpers.getField(publisher, "mEncoder");
    int in = encoder.dequeueInputBuffer(0);
    encoder.getInputBuffer(in).put(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3});
    encoder.queueInputBuffer(in, 0, 8, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
    AtomicInteger sent = ReflectionHelpers.getField(rtmp, "nVideoFrames");
    Hosts.until("SPS / PPS and the encoded frame sent", 3000, () -> sent.get() == 2);

    a.findViewById(R.id.iv_publish).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.drawable.start_btn, BroadcastTest.drawn(a, R.id.iv_publish));
    Hosts.until("publish record", 5000, () -> server.count("MCSAppPub", "live\\/test") == 1);

    screen(a);
    assertNotNull("a second screen publish keeps the layout's own views", a.findViewById(R.id.layout_audio));
    ((MediaManager) ReflectionHelpers.getField(a, "MediaManager_")).startPreview(false);
    assertTrue("the camera preview starts again", LivePublisher.bPreview);
    controller.pause().stop().destroy();
    assertNull("leaving stops the screen publish", ReflectionHelpers.getField(publisher, "mRecorder"));
    assertNull(ReflectionHelpers.getField(publisher, "mRtmpPublisher"));
  }

  @Test
  public void malformedAddressTakesTheFailureBranch() {
    BroadcastActivity a = publishScreen("rtmp://127.0.0.1/live");
    assertEquals(R.drawable.start_btn, BroadcastTest.drawn(a, R.id.iv_publish));
    assertFalse(shadowOf(a).isTaskMovedToBack());
    assertFalse(((MediaManager) ReflectionHelpers.getField(a, "MediaManager_")).isOnPublish());
  }
}
