/*
 * Screen that asks for the permissions listed in its launching intent and reports
 * PERMISSION_GRANTED or PERMISSION_DENIED as its activity result. onCreate sets the denied result
 * up front. Each onResume uses PermissionChecker to either finish with the granted result or issue
 * the system permission request. When the request returns, either the next onResume confirms
 * everything and finishes, or a dialog offers to quit or open the app's settings page. Both dialog
 * choices end with AppManager.finishAllActivity. The bCheckRequired flag carries state from the
 * request result to the following onResume.
 */
package com.elrotix.mcsandroid.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.utils.bug.AppManager;

/**
 * 请求权限页面.
 */
public class PermissionsActivity extends AppCompatActivity {
    /**
     * Callers put the String[] of permissions under this key, and getPermissions reads it back.
     */
    public static final String EXTRA_PERMISSION = "MCS_PERMISSION"; // 参数的key。
    public static final int PERMISSION_DENIED = 1;
    public static final int PERMISSION_GRANTED = 0;

    /**
     * Request code sent with requestPermissions. onRequestPermissionsResult treats any other code
     * as a refusal.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    /**
     * When false, the next onResume skips its check once and then resets the flag to true.
     */
    private boolean bCheckRequired; // 是否需要系统权限检测
    private PermissionChecker mChecker;
    private static Intent _intent;
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    private static int time = 0;

    public static void startActivityForResult(Activity activity, int requestCode,
                                              String... permission) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _intent = getIntent();
        setContentView(R.layout.activity_permission);
        mChecker = new PermissionChecker(this);
        bCheckRequired = true;
        // 未全部授权就关闭(如按返回键)时, 调用者收到的是拒绝
        setResult(PERMISSION_DENIED);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request result arrives before the activity resumes. After a refusal the flag is
        // false, so this onResume does not re-issue the request underneath the missing-permission
        // dialog.
        if (bCheckRequired) {
            String[] permissions = getPermissions();
            if (mChecker.lacksPermissions(permissions)) {
                requestPermission(permissions); // 请求权限
            } else {
                allPermissionGranted(); // 全部权限都已获取
            }
        } else {
            bCheckRequired = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSION);
    }

    private void requestPermission(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void allPermissionGranted() {
        // Replaces the PERMISSION_DENIED default set in onCreate, so the caller receives 0.
        setResult(PERMISSION_GRANTED);
        finish();
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Returns false on the first denied entry. An empty array yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            // Leaving the flag true lets the next onResume re-check. With nothing missing, that
            // check calls allPermissionGranted, which sets the granted result and finishes.
            bCheckRequired = true;
            hasAllPermissionsGranted(grantResults);
        } else {
            // A refusal, or a result with an unexpected request code, shows the dialog and
            // suppresses the next automatic check.
            bCheckRequired = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Title and message come from string resources. The two buttons either quit or send the
        // user to settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);

        // 退出
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                // Sets the denied result explicitly, finishes this screen, and then calls
                // AppManager.finishAllActivity.
                setResult(PERMISSION_DENIED);
                finish();

                AppManager.finishAllActivity();
            }
        });

        // 设置按钮
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

            // No result is set here, so the default PERMISSION_DENIED stands. The settings screen is
            // started first, and then every activity is closed.
            @Override public void onClick(DialogInterface dialog, int which) {
                startAppSettings();

                AppManager.finishAllActivity();
            }
        });

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this package's own details page, where its permissions are granted.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // For a package named com.example.app, the intent data is package:com.example.app.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }
}
