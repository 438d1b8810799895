package com.ixriRia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.ixriRia.config.ConfigUtil;

class SettingsTest {

	private static ConfigUtil connected() {
		ConfigUtil config = new ConfigUtil();
		assertTrue(config.setConnection());
		return config;
	}

	@Test
	void adminPasswordIsStoredEncryptedAndOnlyTheNewOneOpensAfterAChange() throws Exception {
		ProgramRun.freshSettings();
		ConfigUtil config = connected();
		assertTrue(config.checkPass("admin"));
		assertFalse(config.checkPass("wrong"));
		assertFalse(config.setAdminPass("second"), "the first password stays");
		assertFalse(config.updateAdminPass("new", "wrong"));
		assertTrue(config.updateAdminPass("new", "admin"));
		config.disconnect();

		try (Connection db = DriverManager.getConnection("jdbc:h2:file:./data/demo", "sa", "password");
				ResultSet row = db.createStatement().executeQuery("select PASSWORD from ADMINPASS")) {
			assertTrue(row.next());
			assertFalse(row.getString(1).contains("new"));
		}
		ConfigUtil restarted = connected();
		assertFalse(restarted.checkPass("admin"));
		assertTrue(restarted.checkPass("new"));
		restarted.disconnect();
	}

	@Test
	void zoneSettingsAreStoredAndOptionMPrintsThemMaskedAfterARestart() throws Exception {
		ProgramRun.freshSettings();
		ConfigUtil config = connected();
		ProgramRun.typing(config::updateConfigureRedZone, "c", "red-out", "d", "Alice@Example.com, bob@example.com",
				"e", "red@localhost", "f", "127.0.0.1", "g", "3993", "h");
		ProgramRun.typing(config::updateConfigureOrangeZone, "a", "red-out", "b", "/outbox", "c", "/green", "f",
				"127.0.0.1", "g", "2222", "h", "orange", "j", "localhost", "k", "2223", "l", "sanitizer", "n",
				"/sanitized", "o");
		ProgramRun.typing(config::updateConfigureGreenZone, "a", "green-in", "c", "external@localhost", "e",
				"internal@localhost", "f", "127.0.0.1", "g", "3465", "h");
		config.disconnect();
		ProgramRun.setting("REDZONE", "ReceiverEmailPass", "redpass", true);
		ProgramRun.setting("GREENZONE", "encryptionInputKey", "greenkey", true);

		String out = ProgramRun.main("m", "j");
		assertTrue(out.contains("RedZone [ReceiverEmailPass=entered, outPutFilePath=red-out, encryptionOutputKey=null, "
				+ "emailId=red@localhost, host=127.0.0.1, port=3993, emailList={"), out);
		assertTrue(out.contains("alice@example.com=null") && out.contains("bob@example.com=null"), out);
		assertTrue(out.contains("OrangeZone [outPutFileLocation=/outbox, redFileLocation=red-out, greenFileLocation=/green, "
				+ "SanitizedFileLocation=/sanitized"), out);
		assertTrue(out.contains("GreenZone [inputFileLocation=green-in, internalEmail=internal@localhost, externalEmail="
				+ "external@localhost, emailPassword=null, encryptionInputKey=entered, host=127.0.0.1, port=3465]"), out);
		assertTrue(out.contains("SFTPGreenZone [SFTPHOST=127.0.0.1, SFTPPORT=2222, SFTPUSER=orange, SFTPPASS=null]"), out);
		assertTrue(out.contains("SFTPOutputOrange [SFTPHOST=localhost, SFTPPORT=2223, SFTPUSER=sanitizer"), out);
		assertFalse(out.contains("redpass") || out.contains("greenkey"));
	}
}
