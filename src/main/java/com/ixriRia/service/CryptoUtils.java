/*
 * A file is encrypted by drawing a fresh random salt and IV, deriving the AES key with PBKDF2 from
 * the key text and that salt, and writing salt, IV and GCM output in one file. Decryption reads
 * the salt and IV back from the front of the file to rebuild the same cipher. encrypt handles one
 * file with a per-run name, encryptDIR a whole folder with fixed names, and both write into
 * ./encryptedZip.
 */
package com.ixriRia.service;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encryption of the files that move between the zones. A file is salt, IV and AES/GCM
 * output; the key comes from the key text and the salt, and GCM's tag makes a wrong key fail
 * instead of giving garbage.
 */
public class CryptoUtils {

	private static final String SUFFIX = ".enc";
	/**
	 * These sizes fix the file layout: bytes 0 to 15 are the salt, 16 to 27 the IV, and the rest
	 * the ciphertext with its 16-byte tag, so a 3-byte input gives a 47-byte file.
	 */
	private static final int SALT = 16, IV = 12;
	private static final File ENCRYPTED_DIR = new File("./encryptedZip");

	private static Cipher cipher(int mode, String key, byte[] salt, byte[] iv) throws GeneralSecurityException {
		// 65536 PBKDF2-HMAC-SHA256 rounds give a 256-bit key; the same key text and salt always
		// give the same key.
		PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt, 65536, 256);
		byte[] aesKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	private static void encryptFile(String key, File file, File target) throws GeneralSecurityException, IOException {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT], iv = new byte[IV];
		random.nextBytes(salt);
		random.nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key, salt, iv).doFinal(Files.readAllBytes(file.toPath()));
		target.getParentFile().mkdirs();
		// One buffer sized to the three parts keeps them in the order decryptDIR slices them back
		// out.
		Files.write(target.toPath(), ByteBuffer.allocate(SALT + IV + data.length).put(salt).put(iv).put(data).array());
	}

	/**
	 * Encrypts the file into ./encryptedZip, under a name of its own for each run, so that a later
	 * run does not overwrite a file still waiting in the output location.
	 */
	public static boolean encrypt(String key, File file) {
		// The regex matches the last extension or the end of the name, so mails.zip becomes
		// mails-<millis>.zip, archive.tar.gz becomes archive.tar-<millis>.gz, and a name with no
		// dot gets -<millis> appended.
		String name = file.getName().replaceFirst("(\\.[^.]*)?$", "-" + System.currentTimeMillis() + "$1");
		try {
			encryptFile(key, file, new File(ENCRYPTED_DIR, name + SUFFIX));
			return true;
		} catch (GeneralSecurityException | IOException e) {
			System.out.println("Encryption failed " + e);
			return false;
		}
	}

	/**
	 * Encrypts each file of inputDir into ./encryptedZip.
	 */
	public static boolean encryptDIR(String key, File inputDir) {
		File[] files = inputDir.listFiles(File::isFile);
		if (files == null) {
			System.out.println("No folder " + inputDir);
			return false;
		}
		try {
			for (File file : files) {
				// Names here are the plain name plus .enc, so a later run with the same file names
				// replaces the earlier outputs; the first failure stops the loop and leaves the
				// files already written.
				encryptFile(key, file, new File(ENCRYPTED_DIR, file.getName() + SUFFIX));
			}
			return true;
		} catch (GeneralSecurityException | IOException e) {
			System.out.println("Encryption failed " + e);
			return false;
		}
	}

	/**
	 * Decrypts each file of inputDir into outputDir. False on a missing folder or a wrong key.
	 */
	public static boolean decryptDIR(String key, File inputDir, File outputDir) {
		File[] files = inputDir.listFiles(File::isFile);
		if (files == null) {
			System.out.println("No folder " + inputDir);
			return false;
		}
		outputDir.mkdirs();
		for (File file : files) {
			try {
				byte[] data = Files.readAllBytes(file.toPath());
				// A file shorter than 28 bytes cannot hold a salt and IV, so it fails like a wrong
				// key instead of throwing on the slicing below.
				if (data.length < SALT + IV) {
					throw new GeneralSecurityException("too short");
				}
				byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, SALT),
						Arrays.copyOfRange(data, SALT, SALT + IV)).doFinal(data, SALT + IV, data.length - SALT - IV);
				// Only a trailing .enc is removed, so mails.zip.enc is written back as mails.zip
				// and other names stay as they are.
				String name = file.getName().endsWith(SUFFIX) ? file.getName().substring(0, file.getName().length() - SUFFIX.length()) : file.getName();
				Files.write(new File(outputDir, name).toPath(), plain);
			} catch (GeneralSecurityException | IOException e) {
				System.out.println("Cannot decrypt " + file.getName());
				// The first failing file ends the run with false; files decrypted before it stay
				// in outputDir.
				return false;
			}
		}
		return true;
	}
}
