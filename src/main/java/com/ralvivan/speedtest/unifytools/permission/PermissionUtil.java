/*
 * Finds which permissions the app still lacks and shows the user a plain notice about them.
 */
package com.ralvivan.speedtest.unifytools.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Those of the permissions the app does not hold yet.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty array when every permission is held, which PermissionHelper takes as success.
        return denied.toArray(new String[0]);
    }

    /**
     * Tells the user which permissions the app still lacks.
     */
    public static void PermissionDialog(Context context, String message) {
        // The positive button has no listener, so a click only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }
}
