/*
 * Creates the app's notification channel and shows or removes one ongoing notification that opens
 * MainActivity when tapped. createChannel registers a group and a low-importance channel that
 * sendNotification later builds against, so on API 26+ it has to run first for the notification to
 * appear. Both public methods reach the system NotificationManager through getManager and catch
 * and ignore any exception, so callers never see a failure.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;

public abstract class NotificationHelper {


	public static void createChannel(Context context) {
		Logger.logDebug("TordaRoNotificationManager", "SmartPassword", "createChannel()");

		// Notification channels and groups exist only from API 26, so older devices skip setup
		// entirely.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		try {
			String strGroupID = "SmartPassword01";
			String strGroupName = "SmartPassword01";
			// Must equal the channel id used in sendNotification; on API 26+ a notification posted
			// to a channel that was never created is not shown.
			String strChannelID = "strChannelMsgSmartPasswordID01";
			String strChannelName = context.getString(R.string.app_name);

			NotificationChannelGroup objChannelGroup = new NotificationChannelGroup(strGroupID, strGroupName);

			getManager(context).createNotificationChannelGroup(objChannelGroup);

			int iImportance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel objChannel = new NotificationChannel(strChannelID, strChannelName, iImportance);

			objChannel.setDescription(context.getString(R.string.notification_message));
			objChannel.setGroup(strGroupID);
			objChannel.setLightColor(Color.GREEN);
			objChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
			objChannel.setShowBadge(false);

			// Running this again with the same id updates the existing channel rather than adding
			// a second one.
			getManager(context).createNotificationChannel(objChannel);

		} catch (Exception ex) {
		}    
	}

	private static NotificationManager getManager(Context context) {

		Logger.logInfo("TordaRoNotificationManager", "SmartPassword", "getManager()");

		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}



	public static void sendNotification(Context context, int status) {
		Logger.logInfo("TordaRoNotificationManager", "SmartPassword", "sendNotificationForNotiLink() - status :" + status);

		try {
			int iNotiID = 1;
			String strChannelID = "strChannelMsgSmartPasswordID01";
			NotificationCompat.Builder objBuilder = new NotificationCompat.Builder(context, strChannelID);
			Intent intent = new Intent(context, MainActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// The cast keeps only the low 32 bits of the millisecond clock, so each call gets a
			// different request code and its own PendingIntent.
			int requestID = (int) System.currentTimeMillis();
			PendingIntent pendingIntent = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_MUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			objBuilder.setContentTitle(context.getString(R.string.app_name))
			.setContentText(context.getString(R.string.notification_message))
			.setDefaults(34)
			.setAutoCancel(false)
			.setSmallIcon(R.drawable.link_icon_password72)
			.setOngoing(true)
			.setWhen(0)
			.setOnlyAlertOnce(true)
			.setContentIntent(pendingIntent);

			// A status of 0 removes notification 1; any other value posts it or replaces the one
			// already shown under id 1.
			if (status == 0) {
				getManager(context).cancel(iNotiID);
			} else {
				getManager(context).notify(iNotiID, objBuilder.build());
			}

		} catch (Exception ex) {
		}
	}




}
