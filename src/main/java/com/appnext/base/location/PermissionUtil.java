/*
 * Reports whether a runtime permission is granted to the context by comparing the support
 * library's check with PERMISSION_GRANTED.
 */
package com.appnext.base.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks for LocationProvider.
 */
class PermissionUtil {

    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
