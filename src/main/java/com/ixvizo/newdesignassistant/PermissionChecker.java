package com.ixvizo.newdesignassistant;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime-permission lookups against one stored context. Each public method checks a single
 * manifest permission through checkPermission and only reports whether it is granted now; nothing
 * is requested here.
 */
public class PermissionChecker {

    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    private boolean checkPermission(String permission) {
        // Any result other than PERMISSION_GRANTED, including denied, counts as not granted.
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPhoneStatePermission() {
        return checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean hasWriteStoragePermission() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasCallPermission() {
        return checkPermission(Manifest.permission.CALL_PHONE);
    }

    public boolean isCameraGranted() {
        return checkPermission(Manifest.permission.CAMERA);
    }

    public boolean isAccountsGranted() {
        return checkPermission(Manifest.permission.GET_ACCOUNTS);
    }

}
