/*
 * Both directions rebuild the same AES key from a SHA-256 digest of a fixed text, run AES in ECB
 * mode with PKCS5 padding, and move between UTF-8 text and Base64; any exception, a null or
 * malformed input included, ends as null.
 */
package com.ixriRia.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the admin password and the secrets of the settings tables. The same text always gives
 * the same Base64 text (ConfigUtil compares it, also in SQL), and decrypt gives the plain text
 * back. null means failure.
 */
public class SHA {

	private static final String CIPHER = "AES/ECB/PKCS5Padding";

	/**
	 * The 32-byte digest gives an AES-256 key, and it is recomputed on every call.
	 */
	private static SecretKeySpec key() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("ixriRia settings".getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			// With no IV, equal inputs give equal outputs; padding rounds up to 16-byte blocks, so
			// 5 bytes become 16 bytes and 24 Base64 characters, and exactly 16 bytes become 32
			// bytes and 44 characters.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
