/*
 * Checks the settings screen, the two restore-defaults screens and the app's broadcast receiver
 * under Robolectric, all through the SharedPreferences that AppHost.preferences() returns. Each
 * test seeds that store with commit before it starts a screen, so the values are written before
 * the screen reads them. It then acts on the UI or sends a broadcast and reads the store back. The
 * status-bar setting is followed into the NotificationManager: "2" must leave notification id 1
 * posted and "0" must leave none, and both the switch test and the receiver test check this the
 * same way.
 */
package com.tordaro.smartpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.smartpassword.activity.RestoreDefaultsDialog;
import com.tordaro.smartpassword.activity.RestoreDefaultsDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Settings page, restoring defaults, the status-bar notification and its receiver. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The channel id the posted notification must carry, compared as a plain string with
     * notification.getChannelId().
     */
    private static final String CHANNEL = "strChannelMsgSmartPasswordID01";

    private static NotificationManager manager() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The Robolectric shadow records what was posted; getNotification(id) gives null when nothing
     * with that id is showing, and the tests read that null as "cancelled".
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** The ongoing notification: id 1 on the app's channel, opening MainActivity. */
    private static void assertNotificationPosted() {
        Notification notification = notifications().getNotification(1);
        assertNotNull(notification);
        // The channel must also be registered with the manager, not only named on the
        // notification, so posting without first creating the channel fails here.
        assertNotNull(manager().getNotificationChannel(notification.getChannelId()));
        assertEquals(CHANNEL, notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The shadow exposes the Intent inside the content PendingIntent, so the tap target can be
        // checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void settingsShowStoredValuesAndStatusBarSwitchPostsNotification() throws Exception {
        // These values differ from what restoring defaults gives (true, true, "S1"), so the page
        // showing them proves it reads stored values rather than its own defaults.
        AppHost.preferences().edit().putBoolean("PREFERENCE_AUTO_BACKUP", false)
                .putBoolean("PREFERENCE_SIMPLE_VIEW", false).putString("PREFERENCE_SORT", "S4").commit();
        MainActivity main = AppHost.startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageSetting).performClick();
        // The click replaces the fragment in frame_container; idling runs that transaction, so
        // findFragmentById finds the page instead of null.
        AppHost.idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat)
                main.getSupportFragmentManager().findFragmentById(R.id.frame_container);

        SwitchPreferenceCompat autoBackup = page.findPreference("PREFERENCE_AUTO_BACKUP");
        SwitchPreferenceCompat simpleView = page.findPreference("PREFERENCE_SIMPLE_VIEW");
        ListPreference sort = page.findPreference("PREFERENCE_SORT");
        ListPreference statusBar = page.findPreference("PREFERENCE_STATUSBAR_INTEGRATION");
        assertFalse(autoBackup.isChecked());
        assertFalse(simpleView.isChecked());
        assertEquals("S4", sort.getValue());
        // The status-bar setting was not seeded, so the page shows "0" and nothing is posted yet.
        assertEquals("0", statusBar.getValue());
        assertNull(notifications().getNotification(1));

        autoBackup.setChecked(true);
        sort.setValue("S2");
        // Reading back through AppHost.preferences(), with no idle in between, checks that the
        // page writes to this same store straight away.
        SharedPreferences preferences = AppHost.preferences();
        assertTrue(preferences.getBoolean("PREFERENCE_AUTO_BACKUP", false));
        assertEquals("S2", preferences.getString("PREFERENCE_SORT", ""));

        // Choosing "2" posts the notification at once, without idling, and choosing "0" below
        // cancels it again.
        statusBar.setValue("2");
        assertEquals("2", preferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", ""));
        assertNotificationPosted();
        statusBar.setValue("0");
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void restoreDefaultsByEitherScreen() {
        Class<?>[] screens = {RestoreDefaultsDialog.class, RestoreDefaultsDialogActivity.class};
        // Button ids for each screen, in the order of screens: [i][0] cancels and [i][1] confirms.
        int[][] buttons = {{R.id.btnCancel, R.id.btnOk}, {R.id.button_cancel, R.id.button_confirm}};
        SharedPreferences preferences = AppHost.preferences();
        for (int i = 0; i < screens.length; i++) {
            // Reseeded on every pass, because the previous screen's OK restored the defaults and
            // the cancel check would otherwise see "S1".
            preferences.edit().putString("PREFERENCE_SORT", "S5").putString("PREFERENCE_DATE_FORMAT", "3")
                    .putBoolean("PREFERENCE_SIMPLE_VIEW", false).putString("PREFERENCE_STATUSBAR_INTEGRATION", "2")
                    .putBoolean("PREFERENCE_AUTO_BACKUP", false).putLong("PREFERENCE_DO_NOT_OPEN_DATE", 99L).commit();
            Activity cancel = AppHost.start(new Intent(AppHost.app(), screens[i]));
            cancel.findViewById(buttons[i][0]).performClick();
            assertTrue(cancel.isFinishing());
            assertEquals("S5", preferences.getString("PREFERENCE_SORT", ""));
            assertEquals(99L, preferences.getLong("PREFERENCE_DO_NOT_OPEN_DATE", 0));

            // A new instance, since the one used for cancel has finished.
            Activity ok = AppHost.start(new Intent(AppHost.app(), screens[i]));
            ok.findViewById(buttons[i][1]).performClick();
            assertTrue(ok.isFinishing());
            assertEquals("S1", preferences.getString("PREFERENCE_SORT", ""));
            assertEquals("0", preferences.getString("PREFERENCE_DATE_FORMAT", ""));
            assertTrue(preferences.getBoolean("PREFERENCE_SIMPLE_VIEW", false));
            assertEquals("0", preferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", ""));
            assertTrue(preferences.getBoolean("PREFERENCE_AUTO_BACKUP", false));
            // The fallback of -1 tells a stored 0 apart from a removed key, so this checks that
            // the date is reset to 0, not deleted.
            assertEquals(0L, preferences.getLong("PREFERENCE_DO_NOT_OPEN_DATE", -1));
        }
    }

    @Test
    public void receiverPostsOrCancelsAsTheSettingSays() {
        Context app = AppHost.app();
        SharedPreferences preferences = AppHost.preferences();
        String update = "com.tordaro.smartpassword.UPDATE_STATUSBAR_INTEGRATION";

        preferences.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "2").commit();
        // setPackage limits the broadcast to this app's receivers; idling delivers it before the
        // notification is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppHost.idle();
        assertNotificationPosted();

        preferences.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "0").commit();
        // Only the preference changes between broadcasts, so the receiver must read the setting
        // again on each update action.
        app.sendBroadcast(new Intent(update).setPackage(app.getPackageName()));
        AppHost.idle();
        assertNull(notifications().getNotification(1));

        preferences.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "2").commit();
        app.sendBroadcast(new Intent(update).setPackage(app.getPackageName()));
        AppHost.idle();
        assertNotificationPosted();
    }
}
