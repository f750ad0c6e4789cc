// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not
// used here. Written from the app's callers: a plain service with the hook the app overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push message service. Nothing delivers messages here.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for a received push message.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
