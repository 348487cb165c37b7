/*
 * Wraps an Activity to report whether a runtime permission is missing, treating any failure of the
 * check as missing.
 */
package com.lordara.fido.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionsChecker {

    private final Activity activity;

    public PermissionsChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean lacksPermissions(String permission) {
        try {
            int permissionCheck = activity.checkSelfPermission(permission);
            return permissionCheck != PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return true;
    }
}
