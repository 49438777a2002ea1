/*
 * Posts a status bar notification through NotificationHelper, using the stored integration
 * setting, after boot and on an app-specific update broadcast. A third app action is accepted but
 * does nothing.
 */
package com.tordaro.smartpassword.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.util.Logger;
import app.util.NotificationHelper;

public class StatusBarReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("StatusBarReceiver", "SmartPassword", "onReceive()");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String action = intent.getAction();
        if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // The setting is stored as a string and parsed, so a non-numeric value throws
            // NumberFormatException. The default is "0".
            int iconType = Integer.parseInt(prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
            // At boot, a negative setting skips the notification. The update action below sends
            // whatever value is stored.
            if(iconType >= 0) {
                // Create the notification
                NotificationHelper.sendNotification(context, iconType);
            } // iconType
        } else if("com.tordaro.smartpassword.UPDATE_STATUSBAR_INTEGRATION".equals(action)) {
            int iconType = Integer.parseInt(prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));

            // Create the notification
            NotificationHelper.sendNotification(context, iconType);
        } else if("com.tordaro.smartpassword.START_QS".equals(action)) {
            // nothing to do for this action
        }
    }
}
