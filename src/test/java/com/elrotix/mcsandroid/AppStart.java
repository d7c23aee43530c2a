/*
 * Runs the app's first start end to end under Robolectric and prints what the login screen shows.
 * The test server and MQTT broker are started first and stopped in finally, whatever happens.
 * LaunchActivity's first started intent is taken as the permission page; the permissions it
 * requests are granted on the shadow application, and the launch screen is paused and resumed as
 * after returning from that page. Once LaunchActivity is finishing, its next started intent builds
 * LoginActivity, whose visible text is walked and printed by print.
 */
package com.elrotix.mcsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.elrotix.mcsandroid.activity.LoginActivity;
import com.elrotix.mcsandroid.permission.PermissionsActivity;
import io.moquette.broker.Server;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.McsServer;

/**
 * The app's start in its host (README: mvn -B -ntp test -Dtest=AppStart): the MCS server stand-in
 * and the MQTT broker, then LaunchActivity at a first start; the permissions its page asks for are
 * granted, the splash passes, and the login screen it reaches is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    McsServer server = Hosts.startServer(app);
    Server broker = Hosts.startBroker(app, "YOUR_DMS_PUB_KEY", "YOUR_DMS_SUB_KEY");
    try {
      ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
      Intent asked = shadowOf(launch.get()).getNextStartedActivity();
      // The permission page's intent carries the requested list under EXTRA_PERMISSION, and
      // exactly that list is granted.
      String[] permissions = asked.getStringArrayExtra(PermissionsActivity.EXTRA_PERMISSION);
      System.out.println("permission page asks for " + Arrays.toString(permissions) + ": granted");
      shadowOf(app).grantPermissions(permissions);
      Robolectric.buildActivity(PermissionsActivity.class, asked).setup();
      // Pausing and resuming stands for coming back from the permission page.
      launch.pause().resume();

      Hosts.until("the splash to pass", 6000, () -> launch.get().isFinishing());
      // This is the intent LaunchActivity started once its splash ended; buildActivity passes its
      // extras on to LoginActivity.
      Intent next = shadowOf(launch.get()).getNextStartedActivity();
      LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
      System.out.println("screen: " + login.getClass().getSimpleName());
      print(login.getWindow().getDecorView());
    } finally {
      // The broker stops first, then the server, the reverse of their start.
      broker.stopServer();
      server.stop();
    }
  }

  static void print(View view) {
    // Only a visible TextView prints, Buttons included since they extend TextView. A hint is added
    // only for an EditText that has one.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      TextView text = (TextView) view;
      String hint = view instanceof EditText && text.getHint() != null ? " (hint: " + text.getHint() + ")" : "";
      System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
    } else if (view instanceof ViewGroup) {
      // Children are walked depth-first in child order, so printed lines follow the layout's
      // order.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
  }
}
