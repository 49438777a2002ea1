/*
 * Builds the folder paths the app stores files under. The static fields fix a folder tree on
 * shared external storage. Each getter picks, by the running Android release, either that tree or
 * the same subfolder under the app's private files directory. The two hash lists are plain
 * constants; nothing in this class reads them.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppConfig extends Application {
	public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

	/**
	 * Five upper-case hex strings in a mutable ArrayList, so entries can be added or removed at
	 * run time; primaryHashes repeats only the first of them.
	 */
	public static final List knownHashes = new ArrayList(Arrays.asList(
			"B3EEABB8EE11C2BE770B684D95219ECB",
			"B587D920075D167446766C93F442BC8F",
			"B25A719789CD14D493BBE81B5D5BD475",
			"8B1C14BDA096E2F3AD10673695D1D1CB",
			"3F72D6964F6CD803917BD1AA4A137D65"));

	public static final List primaryHashes = new ArrayList(Arrays.asList(
			"B3EEABB8EE11C2BE770B684D95219ECB"));

	/**
	 * Resolved once, when the class is first loaded; every path field below is built from this
	 * value by string concatenation, so the fields never follow later changes to the storage
	 * location.
	 */
	public static final String externalStorage = Environment.getExternalStorageDirectory().toString();

	public static final String appDir = externalStorage + "/SmartPassword";
	public static final String tmpDir = appDir + "/tmp";
	public static final String imgDir = appDir + "/img";

	public static final String backupDir = appDir + "/backup";
	
	public AppConfig() {
	}

	// Below Android 10 the shared external storage is used, otherwise the app's private files directory
	public static String getDataDir(Context context) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
			return appDir;
		} else {
			return context.getFilesDir().toString();
		}
	}
	/**
	 * Same Android 10 split as getDataDir: below Q it returns the fixed backupDir constant,
	 * otherwise "/backup" is appended to the private files directory, so a files directory of
	 * /x/files gives /x/files/backup.
	 */
	public static String getBackupDir(Context context) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
			return backupDir;
		} else {
			return context.getFilesDir().toString() + "/backup";
		}
	}
	public static String getImgDir(Context context) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
			return imgDir;
		} else {
			return context.getFilesDir().toString() + "/img";
		}
	}
	public static String getTmpDir(Context context) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
			return tmpDir;
		} else {
			return context.getFilesDir().toString() + "/tmp";
		}
	}

	/**
	 * Returns one fixed path whatever the SDK level; context is not read.
	 */
	public static String getDatabasePath(Context context) {
		return "/data/com.tordaro.smartpassword/databases/SmartPassword.db";
	}
	
}
