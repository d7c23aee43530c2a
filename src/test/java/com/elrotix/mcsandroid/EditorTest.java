/*
 * Exercises the broadcast entry editor and the name/URL editor it opens for result, with Wi-Fi on
 * and the test server running. Each field edit follows the same steps: capture the started intent,
 * build ContentEditActivity from it with confirm(), then feed its result back with receiveResult.
 * The definition, bitrate and frame-rate choices are reached through the latest popup window. The
 * URL editor's domain check is judged by server lines and the result intent. A registered domain
 * gets the server's ingest host, an unknown one gets a warning, the app's own domain sends no
 * request, and no network gives a toast.
 */
package com.elrotix.mcsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elrotix.mcsandroid.activity.BroadcastEditActivity;
import com.elrotix.mcsandroid.activity.ContentEditActivity;
import com.elrotix.mcsandroid.view.PopWarningWindow;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The entry editor, its name / URL editor and the domain check. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
  Application app;
  @Rule public final Hosts.ServerRule server = new Hosts.ServerRule();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Hosts.wifiOn(app);
  }

  /** The name / URL editor as BroadcastEditActivity opens it, with the text typed and confirmed. */
  static ContentEditActivity confirm(Intent asked, String typed) {
    // setup() runs create, start and resume, so the views exist before the text is set.
    ContentEditActivity editor = Robolectric.buildActivity(ContentEditActivity.class, asked).setup().get();
    ((EditText) editor.findViewById(R.id.ed_broadcast_url)).setText(typed);
    // The confirm click is what sets the result and finishes. Where a server answer is needed,
    // tests wait on isFinishing afterwards.
    editor.findViewById(R.id.id_confirm).performClick();
    return editor;
  }

  /**
   * Rows are checked as the strings they display, such as "1000Kb/s".
   */
  static String text(BroadcastEditActivity edit, int id) {
    return ((TextView) edit.findViewById(id)).getText().toString();
  }

  @Test
  public void editorReturnsTheEntryBuiltThroughItsPopupsAndEditors() {
    BroadcastEditActivity edit = Robolectric.buildActivity(BroadcastEditActivity.class,
        new Intent(app, BroadcastEditActivity.class).putExtra("Title", "new")).setup().get();

    edit.findViewById(R.id.layout_broad_cast_name).performClick();
    // The click only records a started intent. getNextStartedActivityForResult removes it, so each
    // intent must be read in the order started.
    ShadowActivity.IntentForResult askName = shadowOf(edit).getNextStartedActivityForResult();
    ContentEditActivity name = confirm(askName.intent, "Morning");
    assertTrue(name.isFinishing());
    // Passing back the original request intent with the editor's code and data lets the entry
    // editor match the result and fill the name row.
    shadowOf(edit).receiveResult(askName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

    edit.findViewById(R.id.layout_broad_cast_url).performClick();
    ShadowActivity.IntentForResult askUrl = shadowOf(edit).getNextStartedActivityForResult();
    assertEquals(app.getString(R.string.RtmpPrefix), askUrl.intent.getStringExtra("Hint"));
    ContentEditActivity url = confirm(askUrl.intent, "push.elrotix.com/live/m");
    shadowOf(edit).receiveResult(askUrl.intent, shadowOf(url).getResultCode(), shadowOf(url).getResultIntent());
    edit.findViewById(R.id.layout_broad_cast_name).performClick();
    // Reopening a row carries its current value as "Content", which proves the returned result was
    // stored.
    assertEquals("opened again on the edit", "Morning", shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("Content"));
    edit.findViewById(R.id.layout_broad_cast_url).performClick();
    assertEquals("push.elrotix.com/live/m", shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("Content"));

    edit.findViewById(R.id.layout_broadcast_definition).performClick();
    PopupWindow pop = shadowOf(app).getLatestPopupWindow();
    RadioGroup choices = pop.getContentView().findViewById(R.id.rg_definition);
    // Child 2 is checked by default. Choosing child 3 closes the popup, and the result later
    // reports 720P with 1000Kb/s, so the chosen definition also sets the bitrate row.
    assertTrue("540P is marked", ((RadioButton) choices.getChildAt(2)).isChecked());
    choices.getChildAt(3).performClick();
    assertFalse(pop.isShowing());
    assertEquals("1000Kb/s", text(edit, R.id.tv_broadcast_bitrate));

    // Toggling audio here is what makes IsAudio true in the result.
    edit.findViewById(R.id.toggle_audio).performClick();
    edit.findViewById(R.id.id_confirm).performClick();
    assertTrue(edit.isFinishing());
    assertEquals(BroadcastEditActivity.BROADCAST_LIST_ITEM_SET_RESULT, shadowOf(edit).getResultCode());
    Intent result = shadowOf(edit).getResultIntent();
    assertEquals("Morning", result.getStringExtra("Name"));
    assertEquals("rtmp://push.elrotix.com/live/m", result.getStringExtra("URL"));
    assertEquals("rtmp://push.elrotix.com/live/m", result.getStringExtra("RealURL"));
    assertEquals("720P", result.getStringExtra("Definition"));
    assertEquals("1000Kb/s", result.getStringExtra("BitRate"));
    assertEquals("15FPS", result.getStringExtra("FPS"));
    assertTrue(result.getBooleanExtra("IsAudio", false));
    // Pos is 0 for an editor opened with Title "new".
    assertEquals(0, result.getIntExtra("Pos", -1));
  }

  @Test
  public void bitrateAndFpsSlidersSetTheirRows() {
    BroadcastEditActivity edit = Robolectric.buildActivity(BroadcastEditActivity.class,
        new Intent(app, BroadcastEditActivity.class).putExtra("BitRate", 600).putExtra("FPS", 10)).setup().get();
    assertEquals("600Kb/s", text(edit, R.id.tv_broadcast_bitrate));
    edit.findViewById(R.id.layout_broadcast_bitrate).performClick();
    SeekBar slider = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sb_param);
    // The slider's progress is one less than the value, so 600 sits at 599. At maximum the row
    // reads 2000Kb/s, and progress 0 on the fps slider gives 1FPS.
    assertEquals(600, slider.getProgress() + 1);
    slider.setProgress(slider.getMax());
    assertEquals("2000Kb/s", text(edit, R.id.tv_broadcast_bitrate));

    edit.findViewById(R.id.layout_broadcast_fps).performClick();
    slider = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sb_param);
    slider.setProgress(0);
    assertEquals("the lowest frame rate is 1", "1FPS", text(edit, R.id.tv_broadcast_fps));

    BroadcastEditActivity qr = Robolectric.buildActivity(BroadcastEditActivity.class,
        new Intent(app, BroadcastEditActivity.class).putExtra("BitRate", 2500)).setup().get();
    // A value above the slider's 2000 top, passed in the intent, is shown unchanged.
    assertEquals("a QR entry of 2500 Kb/s keeps it", "2500Kb/s", text(qr, R.id.tv_broadcast_bitrate));
  }

  @Test
  public void defaultOrEmptyNameAndUrlAreRefused() {
    BroadcastEditActivity edit = Robolectric.buildActivity(BroadcastEditActivity.class,
        new Intent(app, BroadcastEditActivity.class).putExtra("Title", "new")).setup().get();
    // Three confirms meet three checks in order: the default name, then a set name with the
    // default URL, then an empty URL. Each shows its own toast, and none finishes or sets a
    // result.
    edit.findViewById(R.id.id_confirm).performClick();
    assertEquals(app.getString(R.string.invalid_broadcast_name), ShadowToast.getTextOfLatestToast());
    ((TextView) edit.findViewById(R.id.tv_broadcast_name)).setText("Morning");
    edit.findViewById(R.id.id_confirm).performClick();
    assertEquals(app.getString(R.string.invalid_broadcast_url), ShadowToast.getTextOfLatestToast());
    ((TextView) edit.findViewById(R.id.tv_broadcast_url)).setText("");
    edit.findViewById(R.id.id_confirm).performClick();
    assertEquals(app.getString(R.string.empty_broadcast_url), ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());
    assertNull(shadowOf(edit).getResultIntent());
  }

  /**
   * The URL editor as the entry editor opens it, recognised by its RTMP-prefix hint.
   */
  static Intent urlEditor(Application app) {
    return new Intent(app, ContentEditActivity.class).putExtra("Hint", app.getString(R.string.RtmpPrefix));
  }

  @Test
  public void registeredDomainGetsTheServersIngestHost() {
    ContentEditActivity editor = confirm(urlEditor(app), "push.partner.tv/live/m");
    // The domain check runs as a request on another thread. until() runs the main looper so the
    // callback can finish the editor.
    Hosts.until("domain check", 5000, editor::isFinishing);
    Intent result = shadowOf(editor).getResultIntent();
    assertEquals("rtmp://push.partner.tv/live/m", result.getStringExtra("URL"));
    // URL keeps the typed text with the prefix, while RealURL carries the host and port from the
    // server's answer. Exactly one domain request is logged.
    assertEquals("rtmp://ingest.partner.tv:1935/live/m", result.getStringExtra("RealURL"));
    assertEquals(1, server.count("domain push.partner.tv 100"));
  }

  @Test
  public void unknownDomainShowsTheWarningAndReturnsNothing() {
    ContentEditActivity editor = confirm(urlEditor(app), "cdn.unknown.tv/live/m");
    // The warning appears as a PopWarningWindow, and the editor stays open with no result.
    Hosts.until("warning", 5000, () -> shadowOf(app).getLatestPopupWindow() instanceof PopWarningWindow);
    assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    assertFalse(editor.isFinishing());
    assertNull(shadowOf(editor).getResultIntent());
  }

  @Test
  public void ownDomainIsKeptWithoutRequestAndNoNetworkIsRefused() throws Exception {
    // A host under elrotix.com returns at once, with RealURL equal to the URL.
    ContentEditActivity own = confirm(urlEditor(app), "a.elrotix.com/live/m");
    assertEquals("rtmp://a.elrotix.com/live/m", shadowOf(own).getResultIntent().getStringExtra("RealURL"));

    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With Wi-Fi disconnected (mobile is already off from setUp), the check refuses before any
    // request. The sleep gives a stray request time to appear as a server line.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, Hosts.network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
    ContentEditActivity offline = confirm(urlEditor(app), "push.partner.tv/live/m");
    assertEquals("当前无网络连接,请检查网络", ShadowToast.getTextOfLatestToast());
    assertFalse(offline.isFinishing());
    Thread.sleep(200);
    assertEquals(0, server.count("domain"));
  }
}
