// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not
// used here. Written from the app's callers, which only pass the type along.
package com.google.firebase.messaging;

/**
 * A received push message.
 */
public class RemoteMessage {
}
