/*
 * Relays push events through local broadcasts. A new token is first saved under regId in the
 * ah_firebase preferences, and only then is "registrationComplete" sent. Each data message's
 * "message" entry is passed on in a "pushNotification" broadcast.
 */
package com.BraraDex.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** Hands the push service's token and messages on to MainActivity. */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // commit() writes synchronously, so a receiver of the broadcast below already reads the
        // new token.
        getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("regId", token).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent("pushNotification");
        intent.putExtra("message", remoteMessage.getData().get("message"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
