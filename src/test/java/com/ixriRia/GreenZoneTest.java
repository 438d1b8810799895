package com.ixriRia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

import com.ixriRia.Model.Demomail;
import com.ixriRia.config.ZippingAes256;
import com.ixriRia.service.CryptoUtils;

import stubs.StubServers;

class GreenZoneTest {

	@Test
	void optionDResendsTheMailsToTheInternalAddressAndNothingOnAWrongKey() throws Exception {
		ProgramRun.freshSettings();
		try (StubServers stubs = ProgramRun.stubs()) {
			// a mail as the red zone saves it, zipped and encrypted by the orange zone
			Demomail mail = new Demomail("alice@example.com", "Report attached", null, Timestamp.valueOf("2026-12-01 10:15:00"));
			mail.setAttachments(", report.txt");
			// Colons in the time are written as '=' in the folder name, and body.txt, text.txt and
			// the attachment sit together, as MailSend expects.
			File folder = new File("newZip/alice@example.com/2026-12-01 10=15=00.0");
			folder.mkdirs();
			Files.writeString(folder.toPath().resolve("body.txt"), mail.toString());
			Files.writeString(folder.toPath().resolve("text.txt"), "See the report.");
			Files.writeString(folder.toPath().resolve("report.txt"), "Quarterly numbers: 42");
			ZippingAes256.createFileZip();
			new File("SanitizedFile").mkdirs();
			assertTrue(new File("ixririaEmail.zip").renameTo(new File("SanitizedFile/ixririaEmail.zip")));
			// encryptDIR names the output ixririaEmail.zip.enc inside encryptedZip, which the
			// green input location setting points to.
			assertTrue(CryptoUtils.encryptDIR("orangekey", new File("SanitizedFile")));
			ProgramRun.setting("GREENZONE", "inputFileLocation", "encryptedZip", false);
			ProgramRun.setting("GREENZONE", "encryptionInputKey", "wrongkey", true);
			ProgramRun.setting("GREENZONE", "externalEmail", "external@localhost", false);
			ProgramRun.setting("GREENZONE", "emailPassword", "extpass", true);
			ProgramRun.setting("GREENZONE", "internalEmail", "internal@localhost", false);
			ProgramRun.setting("GREENZONE", "host", "127.0.0.1", false);
			ProgramRun.setting("GREENZONE", "port", "" + stubs.mail.getSmtps().getPort(), false);

			// The failed run must leave the encrypted file in place, because the next run with the
			// right key reads the same file.
			assertTrue(ProgramRun.main("d", "j").contains("Invalid Encryption Key"));
			assertEquals(0, stubs.mail.getReceivedMessages().length);

			// Only the key row changes between the runs, so the successful second run shows that
			// the wrong key alone blocked the first.
			ProgramRun.setting("GREENZONE", "encryptionInputKey", "orangekey", true);
			ProgramRun.main("d", "j");
			MimeMessage[] received = stubs.mail.getReceivedMessages();
			assertEquals(1, received.length);
			MimeMessage resent = received[0];
			assertEquals("internal@localhost", resent.getAllRecipients()[0].toString());
			assertEquals("Report attached", resent.getSubject());
			assertEquals("alice@example.com", resent.getReplyTo()[0].toString());
			assertEquals(Timestamp.valueOf("2026-12-01 10:15:00").getTime(), resent.getSentDate().getTime());
			// Part order follows MailSend: text.txt first, then the attachment with its file name
			// kept.
			MimeMultipart parts = (MimeMultipart) resent.getContent();
			assertEquals("See the report.", parts.getBodyPart(0).getContent());
			assertEquals("report.txt", parts.getBodyPart(1).getFileName());
			assertEquals("Quarterly numbers: 42", parts.getBodyPart(1).getContent());
		}
	}

	@Test
	void hiddenOptionSDecryptsWithTheFixedKey() throws Exception {
		ProgramRun.freshSettings();
		Files.writeString(Paths.get("mails.zip"), "zip");
		assertTrue(CryptoUtils.encrypt("okay", new File("mails.zip")));
		new File("D:").mkdirs();
		// The file carries a per-run name and the renamed folder holds only it, so listFiles()[0]
		// below is the single decrypted output.
		assertTrue(new File("encryptedZip").renameTo(new File("D:/incrypted")));
		ProgramRun.main("s", "j");
		assertEquals("zip", Files.readString(new File("RedFileDecrypted").listFiles()[0].toPath()));
	}
}
