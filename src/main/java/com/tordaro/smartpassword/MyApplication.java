/*
 * Tracks whether the app is in front by counting started activities through lifecycle callbacks
 * that the application registers on itself in onCreate. onActivityStarted and onActivityStopped
 * are the only writers of the count and of appStatus; the other callbacks are empty. getAppStatus
 * reads the value last set by those two methods.
 */
package com.tordaro.smartpassword;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.util.Logger;
import app.util.NotificationHelper;

/**
 * The application class. It counts the started activities so the screens can tell, in onResume,
 * that the app came back after all of its activities had stopped.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

	/**
	 * FOREGROUND on a cold start and while the user moves between screens, BACKGROUND when no
	 * activity is started, and RETURNED_TO_FOREGROUND when one starts again after that. The next
	 * activity started (the relaunched launch activity) sets FOREGROUND again.
	 */
	public enum AppStatus {
		BACKGROUND,
		RETURNED_TO_FOREGROUND,
		FOREGROUND
	}

	private AppStatus appStatus = AppStatus.FOREGROUND;

	/**
	 * Number of activities between onStart and onStop. Lifecycle callbacks run on the main thread,
	 * so this plain int needs no locking.
	 */
	private int startedActivities = 0;

	@Override
	public void onCreate() {
		Logger.logInfo("MyApplication", "SmartPassword", "onCreate()");
		super.onCreate();

		// Registered before any activity starts, so the count sees every onStart and onStop from
		// the first screen on. Registering later would miss starts, and the stops that follow
		// could drive the count below zero.
		registerActivityLifecycleCallbacks(this);

		NotificationHelper.createChannel(this);
	}

	// The running application, whatever instance it is called on.
	public MyApplication get(Context context) {
		return (MyApplication) context.getApplicationContext();
	}

	public AppStatus getAppStatus() {
		return appStatus;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The post-increment tests the old count, so 0 means this is the only started activity.
		// Example: every screen stops (count 0, BACKGROUND); the user returns, and that start
		// gives RETURNED_TO_FOREGROUND with count 1. Any later start, at any count, sets
		// FOREGROUND.
		if (startedActivities++ == 0 && appStatus == AppStatus.BACKGROUND) {
			appStatus = AppStatus.RETURNED_TO_FOREGROUND;
		} else {
			appStatus = AppStatus.FOREGROUND;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// A screen stopped only to be recreated (e.g. on rotation) does not send the app to the
		// background.
		if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
			appStatus = AppStatus.BACKGROUND;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
