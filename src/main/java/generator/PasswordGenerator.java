/*
 * Builds a random password from chosen character sets with SecureRandom, optionally joined to a
 * fixed word.
 */
package generator;

import java.security.SecureRandom;

public abstract class PasswordGenerator {
	/**
	 * Returns length characters. placement is the index of the checked radio button: 1 puts word
	 * at the head, 2 at the tail, and any other value leaves it out. The word counts toward length;
	 * the rest is drawn from the ticked sets, the symbols being the eleven that
	 * PasswordUtils checks.
	 */
	public static String generate(Boolean digits, Boolean upper, Boolean lower, Boolean symbols, int length, String word, int placement) {
		String chars = "";
		if (digits) chars += "0123456789";
		if (upper) chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (lower) chars += "abcdefghijklmnopqrstuvwxyz";
		if (symbols) chars += "`!@#$%^&*()";

		// Clearing the word here makes the loop below fill the whole length with random
		// characters.
		if (placement != 1 && placement != 2) {
			word = "";
		}

		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		// Starting at word.length() leaves room for the word: a length of 10 with a 4-character
		// word draws 6 characters, and a word at least as long as length draws none. With no set
		// ticked and characters still to draw, nextInt(0) throws IllegalArgumentException.
		for (int i = word.length(); i < length; i++) {
			password.append(chars.charAt(random.nextInt(chars.length())));
		}

		if (placement == 1) {
			return word + password;
		}
		return password + word;
	}
}
