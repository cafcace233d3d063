package com.ralvivan.speedtest.unifytools.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the screen's permissions and reports the outcome through its PermissionInterface.
 */
public class PermissionHelper {

    private Activity activity;
    private PermissionInterface permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        this.activity = activity;
        this.permissionInterface = permissionInterface;
    }

    /**
     * Success at once when all are held; otherwise the system asks for those still missing.
     */
    public void requestPermissions() {
        String[] denied = PermissionUtil.getDeniedPermissions(activity, permissionInterface.getPermissions());
        if (denied.length == 0) {
            permissionInterface.requestPermissionsSuccess();
        } else {
            activity.requestPermissions(denied, permissionInterface.getPermissionsRequestCode());
        }
    }

    /**
     * @return false if the result belongs to another request code
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            permissionInterface.requestPermissionsSuccess();
        } else {
            permissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
