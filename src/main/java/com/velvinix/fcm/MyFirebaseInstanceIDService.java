package com.velvinix.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Only defers to the base class; nothing app-specific happens on token refresh.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
