/*
 * Covers app start: the splash in LaunchActivity, the PermissionsActivity it opens, and the backup
 * agent named in the manifest. The splash runs twice. First, without the two permissions, it opens
 * the permission page and sends a first-launch record once. Then, with them granted, it waits
 * about 3 s, opens login and takes the device id. The permission tests drive PermissionsActivity
 * directly. Already-granted permissions close it with PERMISSION_GRANTED, and a denial shows a
 * help dialog whose buttons either close everything or open this app's settings page.
 */
package com.elrotix.mcsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import com.elrotix.mcsandroid.activity.LoginActivity;
import com.elrotix.mcsandroid.permission.PermissionsActivity;
import com.elrotix.mcsandroid.utils.DeviceUtils;
import com.ixrerix.device.backup.SimpleBackupAgent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The splash, the permission page and the backup agent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  /**
   * The two permissions the splash asks for, in the order the page receives and requests them.
   */
  static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
  Application app;
  @Rule public final Hosts.ServerRule server = new Hosts.ServerRule();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  @Test
  public void firstStartSendsLaunchRecordAsksPermissionsThenOpensLogin() {
    LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    Intent permission = shadowOf(first).getNextStartedActivity();
    assertEquals(PermissionsActivity.class.getName(), permission.getComponent().getClassName());
    assertArrayEquals(PERMISSIONS, permission.getStringArrayExtra(PermissionsActivity.EXTRA_PERMISSION));
    Hosts.until("first-launch record", 5000, () -> server.count("/record/launch", "MCSAppFtLaunch") == 1);
    // The first-launch flag is read after the record is posted. A later start leaves it false.
    assertTrue(((MCSApplication) app).isFirstLaunch());

    shadowOf(app).grantPermissions(PERMISSIONS);
    // This splash is destroyed right after setup, before its delay ends, and is checked below to
    // have opened nothing.
    ActivityController<LaunchActivity> left = Robolectric.buildActivity(LaunchActivity.class).setup();
    left.pause().stop().destroy();
    LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    assertTrue(MCSApplication.getAndroidID().startsWith("MCS"));
    // The id taken by init() must equal DeviceUtils.GainDeviceUID and start with "MCS".
    assertEquals("init() took this device's id", DeviceUtils.GainDeviceUID(app), MCSApplication.getAndroidID());
    assertNull("the splash stays 3 s", shadowOf(second).getNextStartedActivity());
    // Waits past the 3 s splash while running the main looper, so the delayed start of login
    // fires.
    Hosts.until("login screen", 6000, second::isFinishing);
    assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    assertNull("a splash left before its 3 s opens no login", shadowOf(left.get()).getNextStartedActivity());
    assertFalse(((MCSApplication) app).isFirstLaunch());
    assertEquals("a second start sends no launch record", 1, server.count("MCSAppFtLaunch"));
  }

  @Test
  public void permissionPageClosesWithResultWhenAllGranted() {
    shadowOf(app).grantPermissions(PERMISSIONS);
    PermissionsActivity page = Robolectric.buildActivity(PermissionsActivity.class,
        new Intent(app, PermissionsActivity.class).putExtra(PermissionsActivity.EXTRA_PERMISSION, PERMISSIONS)).setup().get();
    assertTrue(page.isFinishing());
    assertEquals(PermissionsActivity.PERMISSION_GRANTED, shadowOf(page).getResultCode());
  }

  @Test
  public void deniedPermissionShowsHelpWhoseQuitClosesAllAndSettingsOpensThisApp() {
    ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
    Intent asked = shadowOf(launch.get()).getNextStartedActivity();
    PermissionsActivity left = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
    // Pressing back before any answer leaves with PERMISSION_DENIED.
    left.onBackPressed();
    assertEquals("left without a grant", PermissionsActivity.PERMISSION_DENIED, shadowOf(left).getResultCode());
    PermissionsActivity page = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
    // A fresh page requests the same permissions in the same order.
    assertArrayEquals(PERMISSIONS, shadowOf(page).getLastRequestedPermission().requestedPermissions);

    // One denial among the results is enough for the help dialog to show.
    page.onRequestPermissionsResult(0, PERMISSIONS,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(help.isShowing());
    // The negative button closes the page with PERMISSION_DENIED and also finishes the
    // LaunchActivity that opened it. The idle runs what the click posted.
    help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(PermissionsActivity.PERMISSION_DENIED, shadowOf(page).getResultCode());
    assertTrue(page.isFinishing());
    assertTrue(launch.get().isFinishing());

    page.onRequestPermissionsResult(0, PERMISSIONS,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    // Clears earlier starts, so the next intent read is the one from the positive button.
    shadowOf(page).clearNextStartedActivities();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent settings = shadowOf(page).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // The settings page opens on this app's details through a package: URI.
    assertEquals("package:com.elrotix.mcsandroid", settings.getDataString());
  }

  @Test
  public void backupAgentIsNamedInTheManifest() {
    assertEquals(SimpleBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
  }
}
