// Stand-in for the EasyPermissions library (com.mukesh.permissions), which no registry serves here.
// Written from the app's callers; only the members the app uses.
package com.mukesh.permissions;

import java.util.List;

/**
 * Told of the answer to a permission request.
 */
public interface OnPermissionListener {

    /**
     * The permissions granted in this answer; called when at least one was.
     */
    void onPermissionsGranted(List<String> permissions);

    /**
     * The permissions denied in this answer; called when at least one was.
     */
    void onPermissionsDenied(List<String> permissions);

    /**
     * Every requested permission was granted.
     */
    void onAllPermissionsGranted(List<String> permissions);
}
