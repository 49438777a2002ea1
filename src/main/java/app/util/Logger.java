/*
 * Writes debug and info lines to logcat as "tag > caller  >>  message" under the given tag, but
 * only when debugEnabled is true.
 */
package app.util;

import android.util.Log;

public abstract class Logger {
	/**
	 * Private and never assigned in this class; at its default of false both methods return
	 * without logging.
	 */
	private static boolean debugEnabled;
	
	public static void logDebug(String aCallClass, String aDefTag, String aMessage) {
		if (!debugEnabled)
			return;
		Log.d(aDefTag, aDefTag + " > " + aCallClass + "  >>  " + aMessage);
	}
	
	public static void logInfo(String aCallClass, String aDefTag, String aMessage) {
		if (!debugEnabled)
			return;
		Log.i(aDefTag, aDefTag + " > " + aCallClass + "  >>  " + aMessage);
	}
}
