/*
 * Drives a crash through the app's own startup. It sets an account and a last action, then lets an
 * exception escape a worker thread. A second init() and a LoginActivity start then make the app
 * send the saved record and its dump to the test server. Counting the server's lines shows each is
 * sent once, and the dump file holds the exception and the action. A second test uploads no file
 * and waits for the error listener.
 */
package com.elrotix.mcsandroid;

import static org.junit.Assert.*;

import android.app.Application;
import com.elrotix.mcsandroid.activity.LoginActivity;
import com.elrotix.mcsandroid.http.HttpException;
import com.elrotix.mcsandroid.http.Request;
import com.elrotix.mcsandroid.http.file.FileUploadTask;
import com.elrotix.mcsandroid.utils.bug.ActionWatcher;
import com.elrotix.mcsandroid.utils.bug.BugReport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash is saved, and sent with its dump file at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
  Application app;
  @Rule public final Hosts.ServerRule server = new Hosts.ServerRule();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  @Test
  public void crashIsSavedThenPostedOnceWithItsDump() throws Exception {
    ((MCSApplication) app).init();
    BugReport.setMCSAccount("demo");
    ActionWatcher.UpdateAction("iv_publish", "begin");
    // The exception escapes the thread, so the uncaught-exception handling set up by init() sees
    // it. The join makes the crash complete before the next start.
    Thread worker = new Thread(() -> {
      throw new IllegalStateException("encoder gone");
    });
    worker.start();
    worker.join();

    ((MCSApplication) app).init();
    Robolectric.buildActivity(LoginActivity.class).setup();
    Hosts.until("crash record and dump", 5000,
        () -> server.count("crash ", "\"Account\":\"demo\"", "iv_publish") == 1 && server.count("dump dump_") == 1);
    // The second space-separated field of the dump line is the file name the server stored under
    // target/mcs-dumps.
    String dump = server.received().stream().filter(l -> l.startsWith("dump ")).findFirst().get().split(" ")[1];
    String sent = new String(Files.readAllBytes(Paths.get("target/mcs-dumps", dump)));
    assertTrue(sent.contains("IllegalStateException: encoder gone"));
    assertTrue(sent.contains("iv_publish"));

    // A second login start must not resend. The sleep, followed by a wait whose condition is true
    // at once, lets posted work run on the main looper before counting.
    Robolectric.buildActivity(LoginActivity.class).setup();
    Thread.sleep(300);
    Hosts.until("nothing more", 100, () -> true);
    assertEquals("the record is posted once", 1, server.count("crash "));
    assertEquals(1, server.count("dump "));
  }

  @Test
  public void failedUploadReachesTheErrorListener() {
    AtomicReference<HttpException> error = new AtomicReference<>();
    // No file is given, and the error message is expected to name test.log.
    Request.getInstance().postTask(new FileUploadTask(app.getString(R.string.mcs_dump_upload_url), null,
        response -> fail("no file, no upload"), error::set));
    Hosts.until("error", 5000, () -> error.get() != null);
    assertTrue(error.get().getMessage().contains("test.log"));
  }
}
