/*
 * Drives BroadcastListActivity for its two list types, RTMP and QRCODE, with Robolectric shadows
 * in place of the other screens. Started intents are read back from the shadow activity, and
 * results are fed in with receiveResult. The RTMP test adds an entry through an editor result,
 * rebuilds the activity to see it stored, edits it through the long-press popup, taps it to start
 * broadcasting, and deletes it. The QR tests open the real scanner, feed it NV21 camera frames
 * built with ZXing, and pass its result back to the list.
 */
package com.elrotix.mcsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.elrotix.mcsandroid.activity.BroadcastActivity;
import com.elrotix.mcsandroid.activity.BroadcastEditActivity;
import com.elrotix.mcsandroid.activity.BroadcastListActivity;
import com.elrotix.mcsandroid.qrcode.QRCodeActivityCapture;
import com.elrotix.mcsandroid.utils.MCSBroadStruct;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The RTMP list, with the entry editor's results, and the QR list with its scanner. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastListTest {
  Application app;
  /**
   * JUnit runs this rule around each test, so every test has the server the QR address is fetched
   * from.
   */
  @Rule public final Hosts.ServerRule server = new Hosts.ServerRule();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  static ActivityController<BroadcastListActivity> list(String type) {
    // The Type extra picks the list kind, and setup() runs the activity from create through
    // resume.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastListActivity.class).putExtra("Type", type);
    return Robolectric.buildActivity(BroadcastListActivity.class, intent).setup();
  }

  static ListView rows(BroadcastListActivity list) {
    ListView view = list.findViewById(R.id.broadcast_list);
    // populateItems lays the adapter's rows out as child views, so getChildAt works on the
    // returned list.
    shadowOf(view).populateItems();
    return view;
  }

  static Intent editorResult(String name, String url, int pos) {
    // Mimics the editor's reply. BitRate and FPS come as labelled strings (1000Kb/s, 20FPS), which
    // the list is later checked to keep as the numbers 1000 and 20. Pos names the row that an edit
    // replaces.
    return new Intent().putExtra("Name", name).putExtra("URL", url).putExtra("RealURL", url)
        .putExtra("Definition", "720P").putExtra("BitRate", "1000Kb/s").putExtra("FPS", "20FPS")
        .putExtra("IsAudio", false).putExtra("Pos", pos);
  }

  static void choose(int buttonId) {
    // Only the most recent popup is used, and the assert catches a button pressed on a popup that
    // never opened or had already closed.
    PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(pop.isShowing());
    pop.getContentView().findViewById(buttonId).performClick();
  }

  /** A finger held down past the long-press timeout, then lifted. */
  static void longPress(View row) {
    long now = SystemClock.uptimeMillis();
    row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    // Advancing the main looper past the long-press timeout runs the view's pending long-press
    // check while the finger is still down. The extra 100 ms keeps the check clear of the
    // boundary.
    shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
    now = SystemClock.uptimeMillis();
    row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    // Flushes whatever the up event posted, such as a click, so the caller can check that nothing
    // was started.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void addKeepEditDeleteAndStartAnEntry() {
    ActivityController<BroadcastListActivity> controller = list("RTMP");
    BroadcastListActivity list = controller.get();
    // On the RTMP list, the confirm button adds an entry by starting the editor for a result.
    list.findViewById(R.id.id_confirm).performClick();
    ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
    assertEquals(BroadcastEditActivity.class.getName(), add.intent.getComponent().getClassName());
    // The editor's reply is handed back as if it had finished with BROADCAST_LIST_ITEM_SET_RESULT.
    shadowOf(list).receiveResult(add.intent, BroadcastEditActivity.BROADCAST_LIST_ITEM_SET_RESULT,
        editorResult("Morning", "rtmp://push.partner.tv/live/m", 0));
    assertEquals(1, rows(list).getCount());
    // The activity is destroyed and rebuilt, so the next checks pass only if the entry was stored
    // rather than just held in memory.
    controller.destroy();

    list = list("RTMP").get();
    ListView rows = rows(list);
    MCSBroadStruct kept = (MCSBroadStruct) rows.getAdapter().getItem(0);
    assertEquals("Morning", kept.GetName());
    // The labelled strings 1000Kb/s and 20FPS from the result have become 1000 and 20.
    assertEquals(1000, kept.GetBitRate());
    assertEquals(20, kept.GetFPS());

    // Cleared so that the null check below sees only what the long press started.
    shadowOf(app).clearNextStartedActivities();
    longPress(rows.getChildAt(0));
    assertNull("a long press is no tap", shadowOf(list).getNextStartedActivity());
    choose(R.id.btn_pop_edit);
    ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
    assertEquals(BroadcastEditActivity.class.getName(), edit.intent.getComponent().getClassName());
    // The edit request names row 0 and carries that row's current values.
    assertEquals(0, edit.intent.getIntExtra("Pos", -1));
    assertEquals("Morning", edit.intent.getStringExtra("Name"));
    shadowOf(list).receiveResult(edit.intent, BroadcastEditActivity.BROADCAST_LIST_ITEM_SET_RESULT,
        editorResult("Evening", "rtmp://push.partner.tv/live/e", 0));
    rows = rows(list);
    // Still one row, because a result with Pos 0 replaces that row instead of adding a new one.
    assertEquals(1, rows.getCount());
    assertEquals("Evening", ((MCSBroadStruct) rows.getAdapter().getItem(0)).GetName());

    rows.getChildAt(0).performClick();
    Intent start = shadowOf(list).getNextStartedActivity();
    assertEquals(BroadcastActivity.class.getName(), start.getComponent().getClassName());
    // A tapped row starts BroadcastActivity with the by-list type string, and the entry's URL as
    // PubURL.
    assertEquals(app.getString(R.string.enter_broadcast_by_list), start.getStringExtra("Type"));
    assertEquals("rtmp://push.partner.tv/live/e", start.getStringExtra("PubURL"));

    // performLongClick reaches the same popup as the held touch, without the timed touch events.
    rows.getChildAt(0).performLongClick();
    choose(R.id.btn_pop_delete);
    // Idled so that work posted by the delete runs before the rows are counted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, rows(list).getCount());
  }

  /** The scanner, opened from the QR list, sees a camera frame holding text; its answer goes back to the list. */
  static void scan(BroadcastListActivity list, String text) throws Exception {
    // On the QR list, the same confirm button opens the scanner for a result.
    list.findViewById(R.id.id_confirm).performClick();
    ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
    assertEquals(QRCodeActivityCapture.class.getName(), asked.intent.getComponent().getClassName());
    // Granted before the scanner is built, so it can open the camera.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    QRCodeActivityCapture scanner = Robolectric.buildActivity(QRCodeActivityCapture.class, asked.intent).setup().get();
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.sv_qrcode_preview)).getFakeSurfaceHolder();
    // The fake holder never creates a surface by itself, so each registered callback is told one
    // was created. That is what opens the camera and starts the preview checked below.
    for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
    // No getter exposes the camera, so the field is read by name.
    Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
    assertTrue(shadowOf(camera).isPreviewing());
    Camera.Size size = camera.getParameters().getPreviewSize();
    // An all-zero frame of NV21 size, width*height*3/2 bytes. For example, 640x480 gives 307200
    // luminance bytes plus 153600 chroma bytes, 460800 in all.
    shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    assertFalse("a frame without a code is skipped", scanner.isFinishing());
    // A frame holding the code makes the scanner finish, release the camera and return RESULT_OK.
    shadowOf(camera).invokePreviewCallback(nv21WithQr(text, size.width, size.height));
    assertTrue(scanner.isFinishing());
    assertTrue("the camera is released", shadowOf(camera).isReleased());
    assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    // The scanner's result intent is handed to the list exactly as returned.
    shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
  }

  /** An NV21 preview frame (luminance plane, then neutral chroma) with a QR code on white. */
  static byte[] nv21WithQr(String text, int width, int height) throws Exception {
    // The square code is sized to three quarters of the frame height, for example 360x360 for a
    // frame 480 high.
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height * 3 / 4, height * 3 / 4);
    byte[] frame = new byte[width * height * 3 / 2];
    // Filling everything with 128 leaves the chroma bytes after the luminance plane neutral, so
    // the frame has no color.
    Arrays.fill(frame, (byte) 128);
    // The centering offsets use the matrix's actual size; a 360 code in a 640x480 frame starts at
    // x 140, y 60.
    int ox = (width - code.getWidth()) / 2, oy = (height - code.getHeight()) / 2;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Inside the code's square, a set module is black; everything outside it is white.
        boolean black = x >= ox && y >= oy && x - ox < code.getWidth() && y - oy < code.getHeight() && code.get(x - ox, y - oy);
        // 16 and 235 are the video-range luminance levels for black and white, and only the first
        // width*height bytes are written.
        frame[y * width + x] = (byte) (black ? 16 : 235);
      }
    }
    return frame;
  }

  @Test
  public void scannedHttpAddressAddsTheServersBroadcast() throws Exception {
    BroadcastListActivity list = list("QRCODE").get();
    scan(list, "http://127.0.0.1:" + Uri.parse(app.getString(R.string.mcs_login_url)).getPort() + "/qr/room7");
    // The list fetches the address in the background, so the row is polled for.
    Hosts.until("QR entry", 5000, () -> rows(list).getCount() == 1);
    MCSBroadStruct entry = (MCSBroadStruct) rows(list).getAdapter().getItem(0);
    assertEquals("Evening News", entry.GetName());
    // The real URL and stream settings come from the server's answer, not from the scanned text.
    assertEquals("rtmp://push.partner.tv/live/room7", entry.GetRealURL());
    assertEquals("720P", entry.GetDefinition());
    assertEquals(25, entry.GetFPS());
    assertEquals("kept in Kb/s like the RTMP entries", 1000, entry.GetBitRate());
    // A freshly built list activity shows the row too, so the entry was stored.
    assertEquals(1, rows(list("QRCODE").get()).getCount());
  }

  @Test
  public void scannedPlainTextIsRefused() throws Exception {
    BroadcastListActivity list = list("QRCODE").get();
    scan(list, "hello there");
    // Text that is not an address is refused with the invalid-result toast and adds no row.
    assertEquals(app.getString(R.string.invalid_qr_result), ShadowToast.getTextOfLatestToast());
    assertEquals(0, rows(list).getCount());
  }
}
