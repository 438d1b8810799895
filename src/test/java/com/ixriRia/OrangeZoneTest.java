package com.ixriRia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ixriRia.config.ZippingAes256;
import com.ixriRia.service.CryptoUtils;

import stubs.StubServers;

class OrangeZoneTest {

	@BeforeEach
	void settings() throws Exception {
		ProgramRun.freshSettings();
		// red-out is the local folder option b reads; the other three locations are paths on the
		// SFTP host.
		ProgramRun.setting("ORANGEZONE", "redFileLocation", "red-out", false);
		ProgramRun.setting("ORANGEZONE", "outPutFileLocation", "/outbox", false);
		ProgramRun.setting("ORANGEZONE", "sanitizedFileLocation", "/sanitized", false);
		ProgramRun.setting("ORANGEZONE", "greenFileLocation", "/green", false);
		ProgramRun.setting("ORANGEZONE", "encryptionInput", "redkey", true);
		ProgramRun.setting("ORANGEZONE", "encryptionOutput", "orangekey", true);
	}

	/**
	 * side is the suffix of the SFTP rows, O for the output host and G for the green host.
	 */
	private static void host(StubServers stubs, String side) throws Exception {
		ProgramRun.setting("SFTP", "SFTPHOST" + side, "127.0.0.1", false);
		ProgramRun.setting("SFTP", "SFTPPORT" + side, "" + stubs.sftp.getPort(), false);
		ProgramRun.setting("SFTP", "SFTPUSER" + side, "orange", false);
		ProgramRun.setting("SFTP", "SFTPPASS" + side, "orangepass", true);
	}

	/** Puts a red zone output, the zip encrypted with the red key, into the red file location. */
	private static void redOutput(String key) throws Exception {
		// The folder is removed first because the rename below needs red-out to be absent; after
		// the rename, encryptedZip no longer exists for the next call.
		ZippingAes256.deleteDirectory(new File("red-out"));
		Files.writeString(Paths.get("mails.zip"), "the zipped mails");
		assertTrue(CryptoUtils.encrypt(key, new File("mails.zip")));
		assertTrue(new File("encryptedZip").renameTo(new File("red-out")));
	}

	@Test
	void optionBSendsTheDecryptedRedFilesOnceAndKeepsThemOnAWrongKeyOrAFailedTransfer() throws Exception {
		try (StubServers stubs = ProgramRun.stubs()) {
			host(stubs, "O");
			redOutput("another key");
			// The red file is encrypted with a different key than the stored input key, so
			// decryption fails and nothing may be sent.
			ProgramRun.main("b", "j");
			assertEquals(1, new File("red-out").list().length, "a wrong input key keeps the red files");
			assertFalse(new File("sftp-root/outbox").exists());

			// The correct key is now in place, but the changed SFTP password makes the transfer
			// fail after decryption.
			redOutput("redkey");
			ProgramRun.setting("SFTP", "SFTPPASSO", "wrong", true);
			ProgramRun.main("b", "j");
			assertEquals(1, new File("red-out").list().length, "a failed transfer keeps the red files");

			host(stubs, "O");
			ProgramRun.main("b", "j");
			File[] sent = new File("sftp-root/outbox").listFiles();
			assertEquals(1, sent.length);
			// The sent file holds the plain zip content, so option b decrypts before sending.
			assertEquals("the zipped mails", Files.readString(sent[0].toPath()));
			assertFalse(new File("red-out").exists());

			// Only the file is removed, so outbox still exists and list() below returns an empty
			// array rather than null.
			sent[0].delete();
			ProgramRun.main("b", "j");
			assertEquals(0, new File("sftp-root/outbox").list().length, "nothing new, nothing sent");
		}
	}

	@Test
	void optionCEncryptsTheSanitizedFilesForTheGreenHostOnce() throws Exception {
		try (StubServers stubs = ProgramRun.stubs()) {
			host(stubs, "O");
			host(stubs, "G");
			new File("sftp-root/sanitized").mkdirs();
			Files.writeString(Paths.get("sftp-root/sanitized/mails.zip"), "sanitized mails");
			ProgramRun.main("c", "j");
			// The source on the host is emptied, which shows the file was moved, not copied.
			assertEquals(0, new File("sftp-root/sanitized").list().length);
			assertTrue(CryptoUtils.decryptDIR("orangekey", new File("sftp-root/green"), new File("check")));
			assertEquals("sanitized mails", Files.readString(Paths.get("check/mails.zip")));

			// The green copy carries the plain name plus .enc, without a per-run number.
			new File("sftp-root/green/mails.zip.enc").delete();
			ProgramRun.main("c", "j");
			assertEquals(0, new File("sftp-root/green").list().length, "nothing new, nothing sent");
		}
	}
}
