/*
 * Turns dates into text in an order the user picked or one derived from the device region.
 * getDatePattern and getDateTimePattern read the same preference code. Code "0" defers to
 * getRegionDateCode. Codes "1", "2" and "3" give month-first, day-first and year-first. formatDate
 * uses Joda-Time through parseDate to print a Date in that pattern. getBestDatePattern and
 * getModifiedDate ignore the preference and ask the platform for the locale's pattern.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public abstract class DateFormatUtils {
    /**
     * The Date is written as yyyy/MM/dd in the default time zone, dropping the time. parseDate
     * rebuilds it as midnight, and the result is printed in the preferred pattern. With code "2",
     * text of the form yyyy/MM/dd comes out as dd/MM/yyyy.
     */
    public static String formatDate(Context context, Date aValue) {
        SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy/MM/dd");
        return parseDate(context, tempFormat.format(aValue)).toString(getDatePattern(context));
    }
    
    /**
     * Expects aValue as yyyy/MM/dd. It appends midnight, parses, reprints in the date pattern,
     * then parses that with the matching date-time pattern; the two patterns come from separate
     * reads of the same preference. On any parse failure the stack trace is printed and the
     * current instant is returned rather than null.
     */
    public static DateTime parseDate(Context context, String aValue) {
        DateTime rValue;
        rValue = DateTime.now();
        try {
            String tempDate = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").parseDateTime(
                    aValue + " 00:00:00")
                    .toString(getDatePattern(context));
            rValue = DateTimeFormat.forPattern(getDateTimePattern(context)).parseDateTime(
                    tempDate + " 00:00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rValue;
    }
    
    public static String getDatePattern(Context context) {
        String rValue = "";
        SharedPreferences tempPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Stored as a string; a missing key reads as "0", the follow-the-region setting.
        String tempResult = tempPreferences.getString(
                "PREFERENCE_DATE_FORMAT", "0");
        // Both branches map codes the same way. getRegionDateCode only returns "1", "2" or "3", so
        // the final else in each branch only catches unexpected stored values, which fall back to
        // MM/dd/yyyy.
        if (tempResult.equals("0")) {
            rValue = "";
            tempResult = getRegionDateCode(context);
            if (tempResult.equals("1")) {
                rValue = "MM/dd/yyyy";
            } else if (tempResult.equals("2")) {
                rValue = "dd/MM/yyyy";
            } else if (tempResult.equals("3")) {
                rValue = "yyyy/MM/dd";
            } else {
                rValue = "MM/dd/yyyy";
            }
        } else {
            if (tempResult.equals("1")) {
                rValue = "MM/dd/yyyy";
            } else if (tempResult.equals("2")) {
                rValue = "dd/MM/yyyy";
            } else if (tempResult.equals("3")) {
                rValue = "yyyy/MM/dd";
            } else {
                rValue = "MM/dd/yyyy";
            }
        }
        return rValue;
    }
    
    /**
     * Same code-to-order mapping as getDatePattern, with HH:mm:ss appended. parseDate depends on
     * the two staying in step, since it prints with one and parses with the other.
     */
    public static String getDateTimePattern(Context context) {
        String rValue = "";
        SharedPreferences tempPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String tempResult = tempPreferences.getString(
                "PREFERENCE_DATE_FORMAT", "0");
        if (tempResult.equals("0")) {
            rValue = "";
            tempResult = getRegionDateCode(context);
            if (tempResult.equals("1")) {
                rValue = "MM/dd/yyyy HH:mm:ss";
            } else if (tempResult.equals("2")) {
                rValue = "dd/MM/yyyy HH:mm:ss";
            } else if (tempResult.equals("3")) {
                rValue = "yyyy/MM/dd HH:mm:ss";
            } else {
                rValue = "MM/dd/yyyy HH:mm:ss";
            }
        } else {
            if (tempResult.equals("1")) {
                rValue = "MM/dd/yyyy HH:mm:ss";
            } else if (tempResult.equals("2")) {
                rValue = "dd/MM/yyyy HH:mm:ss";
            } else if (tempResult.equals("3")) {
                rValue = "yyyy/MM/dd HH:mm:ss";
            } else {
                rValue = "MM/dd/yyyy HH:mm:ss";
            }
        }
        return rValue;
    }

    /**
     * Checks the country of the configured locale, upper-cased. The first list yields "3" (year
     * first) and the second "1" (month first). Any other country, including an empty one, yields
     * "2" (day first).
     */
    public static String getRegionDateCode(Context context) {
        String rValue = "";
        String regionCode = context.getResources().getConfiguration().locale
                .getCountry().toUpperCase();
        if (regionCode.equals("CN") || regionCode.equals("JP")
                || regionCode.equals("KR") || regionCode.equals("TW")
                || regionCode.equals("MO") || regionCode.equals("LT")
                || regionCode.equals("DK") || regionCode.equals("MN")
                || regionCode.equals("NP") || regionCode.equals("LV")
                || regionCode.equals("HU") || regionCode.equals("SE")
                || regionCode.equals("ZA")) {
            rValue = "3";
        } else if (regionCode.equals("US") || regionCode.equals("CA")
                || regionCode.equals("PH") || regionCode.equals("FM")
                || regionCode.equals("PW")) {
            rValue = "1";
        } else {
            rValue = "2";
        }
        return rValue;
    }
    
    /**
     * Lets the platform reorder the month, day and year fields of the skeleton into the locale's
     * customary pattern and separators.
     */
    public static String getBestDatePattern(Locale aLocale) {
		return DateFormat.getBestDateTimePattern(aLocale, "MM/dd/yyyy");
	}

    /**
     * aValue is epoch milliseconds, formatted with the locale-derived pattern in the default time
     * zone; the stored date preference is not consulted. The log calls do nothing unless logging
     * is enabled.
     */
    public static String getModifiedDate(Locale aLocale, long aValue) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(getBestDatePattern(aLocale));
		Logger.logInfo("DateUtils", "SmartPassword", "getModifiedDate() - dateFormat.toLocalizedPattern() : " + dateFormat.toLocalizedPattern());
		Logger.logInfo("DateUtils", "SmartPassword", "getModifiedDate() - dateFormat.getDateFormatSymbols() : " + dateFormat.getDateFormatSymbols());
		Logger.logInfo("DateUtils", "SmartPassword", "getModifiedDate() - dateFormat.toPattern() : " + dateFormat.toPattern());
		Logger.logInfo("DateUtils", "SmartPassword", "getModifiedDate() - dateFormat.getNumberFormat() : " + dateFormat.getNumberFormat());
		
		return dateFormat.format(new Date(aValue));
	}

}
