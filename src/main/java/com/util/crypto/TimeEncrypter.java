package com.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text together with an expiry time, so that it can be appended to a URL. The result
 * is Base64 URL-safe without padding of: a random 16-byte IV followed by the AES/CBC/PKCS5Padding
 * cipher text of "expiry seconds\ntext".
 */
public class TimeEncrypter {

	private static final String PASSPHRASE = "prirolix slot machine subscriber key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/** The text with an expiry time of now + seconds, encrypted and URL-safe. */
	public String Encrypt(String text, int seconds) {
		long expiry = System.currentTimeMillis() / 1000 + seconds;
		String plain = expiry + "\n" + text;
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

			byte[] all = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(all);
		} catch (GeneralSecurityException e) {
			// Cannot happen with the fixed algorithm and key size.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The text of data made by Encrypt, or null when data cannot be read or has expired.
	 */
	public static String Decrypt(String data) {
		if (data == null)
			return null;
		try {
			byte[] all = Base64.getUrlDecoder().decode(data);
			if (all.length < IV_LENGTH * 2)
				return null;

			byte[] iv = Arrays.copyOfRange(all, 0, IV_LENGTH);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] plainBytes = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
			String plain = new String(plainBytes, StandardCharsets.UTF_8);

			int newline = plain.indexOf('\n');
			if (newline < 0)
				return null;
			long expiry = Long.parseLong(plain.substring(0, newline));
			if (System.currentTimeMillis() / 1000 > expiry)
				return null;
			return plain.substring(newline + 1);
		} catch (IllegalArgumentException e) {
			// bad Base64, or an expiry that is not a number (NumberFormatException)
			return null;
		} catch (GeneralSecurityException e) {
			// bad padding or length
			return null;
		}
	}

	/** The AES key: the first 16 bytes of the SHA-256 of the passphrase. */
	private static SecretKeySpec key() throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(PASSPHRASE.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
