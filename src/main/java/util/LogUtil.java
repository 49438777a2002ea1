/*
 * Writes one error line tagged aDefTag, with the calling class, the exception's message and its
 * stack trace. A null message shows as the word null.
 */
package util;

import android.util.Log;

/**
 * The error call that app.util.Logger lacks, in its message form. Unlike Logger, it always logs.
 */
public abstract class LogUtil {
	public static void error(String aCallClass, String aDefTag, Exception e) {
		Log.e(aDefTag, aDefTag + " > " + aCallClass + "  >>  " + e.getMessage(), e);
	}
}
