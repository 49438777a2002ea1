/*
 * Turns text into Base64 ciphertext and back with AES. Both public methods build a fresh Cipher
 * through cipher(), so no cipher state is shared between calls or between threads. encrypt takes
 * the text's UTF-8 bytes, encrypts them and Base64-encodes the result; decrypt undoes the same
 * steps in reverse order.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with the app's own key and IV, so the same text always gives the same
 * output and a restored backup decrypts on any install. The output is Base64 without line breaks,
 * so it holds no quote and can stand in SQL text.
 */
public abstract class CryptoUtil {
	private static final String KEY = "SmartPasswordTordaroAes256Key!!!";
	private static final String IV = "SmartPasswordIv!";

	/**
	 * init checks the sizes: the key string's UTF-8 bytes must be 16, 24 or 32 bytes long for AES,
	 * and the IV must be 16 bytes for CBC. Changing either string's length makes init throw.
	 */
	private static Cipher cipher(int mode) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

	public static String encrypt(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// A null text throws NullPointerException at getBytes, before any cipher work.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// Input must be Base64 without line breaks, as encrypt writes it. Decoded bytes whose
		// length is not a multiple of 16 throw IllegalBlockSizeException, and a bad last block
		// usually throws BadPaddingException.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
