/*
 * Tells whether any permission in a list is still denied to the app, using
 * ContextCompat.checkSelfPermission against the application context.
 */
package com.elrotix.mcsandroid.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private final Context mContext;

    /**
     * 构造函数，可以接受ApplicationContext。
     *
     * @param context application context
     */
    public PermissionChecker(Context context) {
        // Keeps only the application context, so the checker does not hold on to a passed-in
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断传入的多个权限中是否有权限系统没有授予的。
     *
     * @param permissions 多个权限
     * @return true-有未授予的权限，false-所有权限都已被授予。
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission. An empty list returns false, meaning nothing is
        // missing.
        for (String permission : permissions) {
            if (lackPermission(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否缺少权限
     *
     * @param permission 权限
     * @return true-缺少，false-未缺少
     */
    private boolean lackPermission(String permission) {
        // Any status other than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
