package com.ralvivan.speedtest.unifytools.permission;

/**
 * What a screen tells PermissionHelper: the permissions it needs, the request code, and what to do
 * once they are granted or refused.
 */
public interface PermissionInterface {

    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
