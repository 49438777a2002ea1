package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tordaro.smartpassword.R;

public abstract class AppLauncher {
	
	public static void openUninstaller(Context context) {
		Intent launchIntent = new Intent();
		// The explicit component must match an installed, reachable activity exactly. Otherwise
		// startActivity throws, for example ActivityNotFoundException or SecurityException, and
		// the helper moves on to the market intent.
		launchIntent.setClassName("com.james.SmartUninstaller", "com.james.SmartUninstaller.AppBaseActivity");

		Uri uri = Uri.parse("market://details?id=com.james.SmartUninstaller");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
		// the application context; without it such a start can throw and would be treated as a
		// failed launch.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Order matters: the installed app is tried first and the market page second, and a
		// failure of the market intent is swallowed without any message.
		startActivityOrMarket (context, launchIntent, goToMarket);
	}

	public static void shareApp(Context context) {
		try {
			// The shared text is the bracketed app name, a blank line, the first recommend string
			// joined directly to this package name, another blank line, then the second recommend
			// string.
			String appName = "[ " + context.getString(R.string.app_name) + " ]";
	        String packageDownloadString = context.getString(R.string.link_text_app_recommend_01) + context.getPackageName();
	        String appText = appName + "\n\n" + packageDownloadString + "\n\n" + context.getString(R.string.link_text_app_recommend_02);
			Intent recommendAppIntent = new Intent(Intent.ACTION_SEND);
			recommendAppIntent.addCategory(Intent.CATEGORY_DEFAULT);
			recommendAppIntent.putExtra(Intent.EXTRA_TEXT, appText);
			recommendAppIntent.setType("text/plain");
			// Wrapped in a chooser titled by link_menu_share; any exception from building or
			// starting it is caught and ignored, so the user sees nothing if it fails.
			context.startActivity(Intent.createChooser(recommendAppIntent, context.getString(R.string.link_menu_share)));
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Three candidates are tried in this order: the Pro build, the free build, then the free
	 * build's market page. startFirstAvailable stops at the first one that starts.
	 */
	public static void openCurrencyConverter(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.tordaro.SmartAllCurrencyConverterPro", "com.tordaro.SmartAllCurrencyConverterPro.CurrencyConverter");

		Intent launchIntentFree = new Intent();
		launchIntentFree.setClassName("com.tordaro.SmartAllCurrencyConverter", "com.tordaro.SmartAllCurrencyConverter.CurrencyConverter");

		Uri uri = Uri.parse("market://details?id=com.tordaro.SmartAllCurrencyConverter");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntentFree.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The market intent is last, so the "Not found Activity!" toast appears only when neither
		// build is installed and the market intent also fails.
		startFirstAvailable (context, launchIntent, launchIntentFree, goToMarket);
	}
	
	/**
	 * Goes through startFirstAvailable, so a toast appears when both intents fail, unlike the
	 * startActivityOrMarket callers.
	 */
	public static void openFileManager(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.tordaro.SmartFileManager", "com.tordaro.SmartFileManager.FileManager");

		Uri uri = Uri.parse("market://details?id=com.tordaro.SmartFileManager");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startFirstAvailable(context, launchIntent, goToMarket);
	}
	
	public static void openMetalDetector(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.tordaro.smartmetaldetector", "com.tordaro.smartmetaldetector.MainActivity");

		Uri uri = Uri.parse("market://details?id=com.tordaro.smartmetaldetector");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket (context, launchIntent, goToMarket);
	}
	
	public static void openSmartPassword(Context context) {
		Intent launchIntent = new Intent();
		// Targets this app's own package and IntroActivity, with the same market fallback as the
		// other launchers.
		launchIntent.setClassName("com.tordaro.smartpassword", "com.tordaro.smartpassword.activity.IntroActivity");

		Uri uri = Uri.parse("market://details?id=com.tordaro.smartpassword");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket (context, launchIntent, goToMarket);
	}
	
	public static void openPoliceSiren(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.james.PoliceSiren", "com.james.PoliceSiren.PoliceSiren");

		Uri uri = Uri.parse("market://details?id=com.james.PoliceSiren");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket (context, launchIntent, goToMarket);
	}
	
	public static void openQuickSettings(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.tordaro.SmartQuickSettings", "com.tordaro.SmartQuickSettings.MainActivity");

		Uri uri = Uri.parse("market://details?id=com.tordaro.SmartQuickSettings");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket(context, launchIntent, goToMarket);
	}
	
	public static void openCalculator(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.james.SmartCalculator", "com.james.SmartCalculator.MainActivity");

		Uri uri = Uri.parse("market://details?id=com.james.SmartCalculator");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket(context, launchIntent, goToMarket);
	}
	
	public static void openNotepad(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.james.SmartNotepad", "com.james.SmartNotepad.NoteList");

		Uri uri = Uri.parse("market://details?id=com.james.SmartNotepad");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket(context, launchIntent, goToMarket);
	}
	
	public static void openSoundMeter(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.tordaro.smartsoundmeter", "com.tordaro.smartsoundmeter.MainActivity");

		Uri uri = Uri.parse("market://details?id=com.tordaro.smartsoundmeter");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket(context, launchIntent, goToMarket);
	}
	
	public static void openTranslate(Context context) {
		Intent launchIntent = new Intent();
		launchIntent.setClassName("com.james.GGTranslate", "com.james.GGTranslate.TranslateActivity");

		Uri uri = Uri.parse("market://details?id=com.james.GGTranslate");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityOrMarket(context, launchIntent, goToMarket);
	}

	// Starts the first intent, falling back to the second (the market page) on failure
	public static void startActivityOrMarket(Context context, Intent... intents) {
		Logger.logInfo("SmartAppsUtils", "SmartPassword", "CommonUtils > startActivityOrMarket()");
		// theIndex is post-incremented inside the first call, so both catch blocks read
		// intents[1]. Intents after the second are never tried. With fewer than two intents the
		// retry throws ArrayIndexOutOfBoundsException, which its inner catch swallows.
		int theIndex = 0;

		try {
			context.startActivity(intents[theIndex++]);
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(intents[theIndex]);
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
			try {
				context.startActivity(intents[theIndex]);
			} catch (Exception ex2) {
			}
		}
	}
	
	/**
	 * Tries intents in array order and returns true at the first that starts. The toast shows only
	 * when the last intent throws, and false is returned. With no intents the loop never runs, so
	 * it returns false with no toast.
	 */
	public static boolean startFirstAvailable(Context context, Intent... intents) {
		Logger.logInfo("SmartAppsUtils", "SmartPassword", "CommonUtils > startActivitySafety2()");
		for (int i = 0; i < intents.length; i++) {
			try {
				context.startActivity(intents[i]);
				return true;
			} catch (Exception ex) {
				if (i == intents.length - 1) {
					Toast.makeText(context, "Not found Activity!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return false;
	}

}
