/*
 * Cancels every notification this app has posted, through the system notification manager, and
 * keeps no state of its own.
 */
package com.BraraDex.activity;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /** Clears the app's notifications. */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
