/*
 * Groups static helpers that share no state. Most of them absorb their own failures instead of
 * throwing: they return a fallback such as "en" or the unchanged input, or they show a toast.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.tordaro.smartpassword.R;

import java.util.Locale;

public abstract class MiscUtils {

	/**
	 * show() is wrapped so that a BadTokenException, raised when the context has no valid window,
	 * is ignored and the unshown dialog is still returned. setContentView follows show() so the
	 * custom layout replaces the one the dialog installs when first shown.
	 */
	public static ProgressDialog createProgressDialog(Context context){
		ProgressDialog dialog = new ProgressDialog(context, R.style.progressDialog);
		try{
			dialog.show();
		}catch (WindowManager.BadTokenException e){

		}

		dialog.setCancelable(true);
		dialog.setContentView(R.layout.progress_dialog);
		return dialog;
	}

	/**
	 * Defaults to "en" if reading the configuration throws; otherwise returns the locale's
	 * language code in lower case.
	 */
	public static String getLanguage(Context context){
		String language = "en";
		try {
			language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
		} catch (Exception e) {

		}
		return language;
	}

	/**
	 * Keys S1 to S8 map to ORDER BY text over CL_TITLE, CL_VIEWDATE, CL_REGDATE and CL_UPDATE,
	 * with odd keys ascending and even keys descending. Any other key gives REG_DATE desc, and a
	 * null key throws.
	 */
	public static String getSortOrder(String order){
		String sort = "REG_DATE desc";
		if(order.equals("S1")){
			sort = "CL_TITLE asc";
		}else if(order.equals("S2")){
			sort = "CL_TITLE desc";
		}else if(order.equals("S3")){
			sort = "CL_VIEWDATE asc";
		}else if(order.equals("S4")){
			sort = "CL_VIEWDATE desc";
		}else if(order.equals("S5")){
			sort = "CL_REGDATE asc";
		}else if(order.equals("S6")){
			sort = "CL_REGDATE desc";
		}else if(order.equals("S7")){
			sort = "CL_UPDATE asc";
		}else if(order.equals("S8")){
			sort = "CL_UPDATE desc";
		}


		return sort;
	}

	/**
	 * Only intents[0] is tried and the rest are ignored. An empty array throws
	 * ArrayIndexOutOfBoundsException, which lands in the generic catch and shows the second toast.
	 */
	public static void startActivitySafely(Context context, Intent... intents) {
		Logger.logInfo("CommonUtils", "SmartPassword", "CommonUtils > startActivitySafety()");

		try {
			context.startActivity(intents[0]);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Not found Activity! 1", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Toast.makeText(context, "Not found Activity! 2", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lower-cases the whole string, then upper-cases its first character, so "hELLO" gives
	 * "Hello". Null or empty input throws in the outer try and is returned as is.
	 */
	public static String capitalize(String input){
		String result  = null;
		try{
			String first = input.toLowerCase().substring(0 , 1);
			try{
				first = first.toUpperCase();
				result = first + input.toLowerCase().substring(1);
			}catch (Exception e){
				result = first;
			}

		}catch (Exception e){
			result = input;
		}

		return result;
	}
}
