// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not used here.
// Written from the app's callers: a plain service with the hook the app overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push token service. Nothing refreshes tokens here.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the push token changes.
     */
    public void onTokenRefresh() {
    }
}
