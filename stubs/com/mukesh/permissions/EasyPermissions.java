// Stand-in for the EasyPermissions library (com.mukesh.permissions), which no registry serves here.
// Written from the app's callers; only the members the app uses.
package com.mukesh.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions for one activity. The activity passes its
 * onRequestPermissionsResult on to {@link #onRequestPermissionsResult(String[], int[])}.
 */
public class EasyPermissions {
    private static final int REQUEST_CODE = 10002;

    private Activity activity;
    private OnPermissionListener listener;

    private EasyPermissions(Builder builder) {
        this.activity = builder.activity;
        this.listener = builder.listener;
    }

    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * Sorts the answer into granted and denied permissions and tells the listener.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (listener == null) {
            return;
        }
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(denied);
        }
        if (!granted.isEmpty() && denied.isEmpty()) {
            listener.onAllPermissionsGranted(granted);
        }
    }

    public static class Builder {
        private Activity activity;
        private OnPermissionListener listener;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder listener(OnPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public EasyPermissions build() {
            return new EasyPermissions(this);
        }
    }
}
