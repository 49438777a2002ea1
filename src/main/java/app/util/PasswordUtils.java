/*
 * Rates password strength, formats an estimated crack time, and generates passwords containing
 * each requested character class. getPasswordStrength scores by class variety and length.
 * scaleHackTime divides a raw value by a fixed constant, and getPasswordHackTimeStr turns a time
 * in seconds into a rounded amount with a unit. getRecursiveRandomStringV2 calls
 * PasswordGenerator.generate repeatedly and checks each result with containsAnyChar.
 */
package app.util;

import android.content.Context;

import com.tordaro.smartpassword.R;

import java.text.NumberFormat;

import generator.PasswordGenerator;

public abstract class PasswordUtils {
	/**
	 * Each class present adds 25. A length bonus then follows, with six bands: up to 10, 11-12,
	 * 13-14, 15-16, 17-18, and 19 or more. Four classes add 25 per band, three add 20, two add 15,
	 * and zero or one add 10 per band after the first. "Abcdef12" has three classes and length 8,
	 * so it scores 75 + 20 = 95. The maximum is 250, not 100.
	 */
	public static int getPasswordStrength(String aValue){

		String lowerCase = ".*[a-z]+.*";
		String upperCase = ".*[A-Z]+.*";
		String digit = ".*[\\d]+.*";
		// Only these eleven symbols count as a symbol; characters such as - or _ add nothing.
		String symbol = ".*[`!@#$%^&*()]+.*";

		String[] expression = {lowerCase, upperCase, digit, symbol};

		int join = 0;

		int passwordPercentageStrength = 0;

		if(aValue.matches(expression[0])){
			join++;
			passwordPercentageStrength = 25;
		} else {
			passwordPercentageStrength = 0;
		}
		if(aValue.matches(expression[1])){
			join++;
			passwordPercentageStrength = passwordPercentageStrength + 25;
		}
		if(aValue.matches(expression[2])){
			join++;
			passwordPercentageStrength = passwordPercentageStrength + 25;
		}
		if(aValue.matches(expression[3])){
			join++;
			passwordPercentageStrength = passwordPercentageStrength + 25;
		}

		Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - passwordPercentageStrength1  : " + passwordPercentageStrength);
		Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - join  : " + join);

		// join can only be 0 to 4, so these tests reduce to join == 3, join == 2 and join == 4,
		// with 0 or 1 going to the final else.
		if(join <= 3 && join > 2){
			Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - here3");
			if(aValue.length() <= 10){

				passwordPercentageStrength += 20;
			} else if(aValue.length() > 10 && aValue.length() <= 12){
				passwordPercentageStrength += 40;
			} else if(aValue.length() > 12 && aValue.length() <= 14){
				passwordPercentageStrength += 60;
			} else if(aValue.length() > 14 && aValue.length() <= 16){
				passwordPercentageStrength += 80;
			} else if(aValue.length() > 16 && aValue.length() <= 18){
				passwordPercentageStrength += 100;
			} else if(aValue.length() >= 19){
				passwordPercentageStrength += 120;
			}
		} else if(join <= 2 && join > 1){
			Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - here2");
			if(aValue.length() <= 10){

				passwordPercentageStrength += 15;
			} else if(aValue.length() > 10 && aValue.length() <= 12){
				passwordPercentageStrength += 30;
			} else if(aValue.length() > 12 && aValue.length() <= 14){
				passwordPercentageStrength += 45;
			} else if(aValue.length() > 14 && aValue.length() <= 16){
				passwordPercentageStrength += 60;
			} else if(aValue.length() > 16 && aValue.length() <= 18){
				passwordPercentageStrength += 75;
			} else if(aValue.length() >= 19){
				passwordPercentageStrength += 90;
			}
		} else if(join > 3) {
			Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - here4");
			if(aValue.length() <= 10){
				passwordPercentageStrength += 25;
			} else if(aValue.length() > 10 && aValue.length() <= 12){
				passwordPercentageStrength += 50;
			} else if(aValue.length() > 12 && aValue.length() <= 14){
				passwordPercentageStrength += 75;
			}  else if(aValue.length() > 14 && aValue.length() <= 16){
				passwordPercentageStrength += 100;
			} else if(aValue.length() > 16 && aValue.length() <= 18){
				passwordPercentageStrength += 125;
			} else if(aValue.length() >= 19){
				passwordPercentageStrength += 150;
			}
		}else{
			Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - here1");
			if(aValue.length() <= 10){

				passwordPercentageStrength += 0;
			} else if(aValue.length() > 10 && aValue.length() <= 12){
				passwordPercentageStrength += 10;
			} else if(aValue.length() > 12 && aValue.length() <= 14){
				passwordPercentageStrength += 20;
			}  else if(aValue.length() > 14 && aValue.length() <= 16){
				passwordPercentageStrength += 30;
			} else if(aValue.length() > 16 && aValue.length() <= 18){
				passwordPercentageStrength += 40;
			} else if(aValue.length() >= 19){
				passwordPercentageStrength += 50;
			}
		}

		Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - passwordPercentageStrength2  : " + passwordPercentageStrength);
		return passwordPercentageStrength;
	}

	/**
	 * Returns true as soon as any character of data occurs in pwd; empty data returns false. A
	 * null pwd throws once data is not empty.
	 */
	public static boolean containsAnyChar(String data, String pwd){
		for(int i=0;i<data.length();i++) {
			Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - getCheckInclude() - i, data.charAt(i), data  : " + i + ", " + data.charAt(i) + ", " + data);
			if(pwd.contains(data.charAt(i)+"")){
				return true;
			}
		}

		return false;
	}

	public static String getPasswordHackTimeStr(double aTime, Context context) {
		Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck getPasswordHackTimeStr() - passwordHackTime  : " + aTime);
		// Formats whole numbers with the locale's grouping, since fraction digits are forced to
		// zero. For example, 0.0004 s falls in the microsecond band and prints as 400 followed by
		// the text_microseconds string.
		NumberFormat numberFormat = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setMinimumFractionDigits(0);

		// aTime is in seconds; pick the largest fitting unit
		String rStr;
		if (aTime < 1.0e-06) {
			rStr = numberFormat.format(aTime * 1.0e09) + " " + context.getString(R.string.text_nanoseconds);
		} else if (aTime >= 1.0e-06 && aTime < 0.001) {
			rStr = numberFormat.format(aTime * 1.0e06) + " " + context.getString(R.string.text_microseconds);
		} else if (aTime >= 0.001 && aTime < 1.0) {
			rStr = numberFormat.format(aTime * 1000.0) + " " + context.getString(R.string.text_milliseconds);
		} else if (aTime >= 1.0 && aTime < 60.0) {
			rStr = numberFormat.format(aTime) + " " + context.getString(R.string.text_seconds);
		} else if (aTime >= 60.0 && aTime < 3600.0) {
			rStr = numberFormat.format(aTime / 60.0) + " " + context.getString(R.string.text_minutes);
		} else if (aTime >= 3600.0 && aTime < 86400.0) {
			rStr = numberFormat.format(aTime / 3600.0) + " " + context.getString(R.string.text_hours);
		} else if (aTime >= 86400.0 && aTime < 7776000.0) {
			rStr = numberFormat.format(aTime / 86400.0) + " " + context.getString(R.string.text_days);
		} else if (aTime >= 7776000.0 && aTime < 31536000.0) {
			rStr = numberFormat.format(aTime / 2592000.0) + " " + context.getString(R.string.text_months);
		} else {
			rStr = numberFormat.format(aTime / 31536000.0) + " " + context.getString(R.string.text_years);
		}
		return rStr;
	}
	
	/**
	 * Divides by the fixed 5.5e10, so a value of 1.1e11 gives 2.0.
	 */
	public static double scaleHackTime(double aVal) {
		return aVal / 55000000000.0;
	}
	
	/**
	 * digits, upper, lower and symbols require a digit, uppercase, lowercase and a listed symbol
	 * respectively. A null flag throws on unboxing.
	 */
	public static String getRecursiveRandomStringV2(Boolean digits, Boolean upper, Boolean lower, Boolean symbols, int len, String myWord, int radio) {
		// len, myWord and radio pass straight through to PasswordGenerator.generate; this method
		// only checks which character classes the result contains.
		Logger.logInfo("PasswordUtils", "SmartPassword", "getRecursiveRandomStringV2 - digits  : " + digits);
		Logger.logInfo("PasswordUtils", "SmartPassword", "getRecursiveRandomStringV2 - upper  : " + upper);
		Logger.logInfo("PasswordUtils", "SmartPassword", "getRecursiveRandomStringV2 - lower  : " + lower);
		Logger.logInfo("PasswordUtils", "SmartPassword", "getRecursiveRandomStringV2 - symbols  : " + symbols);
		Logger.logInfo("PasswordUtils", "SmartPassword", "getRecursiveRandomStringV2 - len  : " + len);
		Logger.logInfo("PasswordUtils", "SmartPassword", "getRecursiveRandomStringV2 - myWord  : " + myWord);
		Logger.logInfo("PasswordUtils", "SmartPassword", "getRecursiveRandomStringV2 - radio  : " + radio);

		// Retry until every requested character class is present, keeping the last attempt otherwise
		String getPwdStr = "";
		// i runs from 0 through 20, so there are at most 21 attempts. If no attempt has every
		// requested class, the 21st result is returned as is. With all four flags false the first
		// result is accepted.
		for(int i=0;i<=20;i++) {
			getPwdStr = PasswordGenerator.generate(digits,upper,lower,symbols,len,myWord,radio);
			Logger.logInfo("PasswordUtils", "SmartPassword", "pwdcheck - getRecursiveRandomString() - i  : " + i);
			// The symbol check uses the same eleven characters as getPasswordStrength's symbol
			// class, so an accepted password earns the 25 points for each class that was
			// requested.
			if((!digits || containsAnyChar("0123456789", getPwdStr))
					&& (!upper || containsAnyChar("ABCDEFGHIJKLMNOPQRSTUVWXYZ", getPwdStr))
					&& (!lower || containsAnyChar("abcdefghijklmnopqrstuvwxyz", getPwdStr))
					&& (!symbols || containsAnyChar("`!@#$%^&*()", getPwdStr))){

				break;
			}

		}

		return getPwdStr;
	}

}
