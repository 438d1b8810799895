package com.ixriRia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

import com.ixriRia.config.ConfigUtil;
import com.ixriRia.config.ZippingAes256;
import com.ixriRia.service.CryptoUtils;

import stubs.StubServers;

class RedZoneTest {

	private static int sent = 0;

	private static MimeMessage mail(String from, String subject, String text, MimeBodyPart attachment) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(from);
		message.setRecipients(MimeMessage.RecipientType.TO, "red@localhost");
		message.setSubject(subject);
		message.setSentDate(new Date(System.currentTimeMillis() - 60000 * ++sent));
		if (attachment == null) {
			message.setText(text);
		} else {
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text);
			message.setContent(new MimeMultipart(body, attachment));
		}
		return message;
	}

	@Test
	void optionADownloadsTheListedSenderOnceAndEncryptsTheZipIntoTheOutputLocation() throws Exception {
		ProgramRun.freshSettings();
		try (StubServers stubs = ProgramRun.stubs()) {
			MimeBodyPart report = new MimeBodyPart();
			report.setText("Quarterly numbers: 42");
			report.setFileName("report.txt");
			report.setDisposition(MimeBodyPart.ATTACHMENT);
			for (MimeMessage message : new MimeMessage[] { mail("Alice <alice@example.com>", "Plain hello", "Hello, plain text.", null),
					mail("alice@example.com", "Report attached", "See the report.", report),
					mail("bob@example.com", "Not listed", "Bob's mail.", null) }) {
				stubs.mail.getUserManager().getUser("red@localhost").deliver(message);
			}
			ConfigUtil config = new ConfigUtil();
			config.setConnection();
			config.emailList("alice@example.com");
			config.disconnect();
			ProgramRun.setting("REDZONE", "ReceiverEmailPass", "redpass", true);
			ProgramRun.setting("REDZONE", "encryptionOutputKey", "redkey", true);
			ProgramRun.setting("REDZONE", "outPutFilePath", "red-out", false);
			ProgramRun.setting("REDZONE", "userId", "red@localhost", false);
			ProgramRun.setting("REDZONE", "host", "127.0.0.1", false);
			ProgramRun.setting("REDZONE", "port", "" + stubs.mail.getImaps().getPort(), false);

			String out = ProgramRun.main("a", "a", "j");

			assertEquals(1, out.split("No New Messages Recieved.", -1).length - 1, out);
			File[] encrypted = new File("red-out").listFiles();
			assertEquals(1, encrypted.length);
			assertFalse(CryptoUtils.decryptDIR("wrong", new File("red-out"), new File("check")));
			assertTrue(CryptoUtils.decryptDIR("redkey", new File("red-out"), new File("check")));
			assertTrue(ZippingAes256.unzipDir("check", "mails"));
			assertFalse(new File("mails/bob@example.com").exists());
			List<Path> folders;
			try (Stream<Path> walk = Files.walk(Paths.get("mails/alice@example.com"), 1)) {
				folders = walk.skip(1).sorted().collect(Collectors.toList());
			}
			assertEquals(2, folders.size());
			String texts = "", bodies = "";
			for (Path folder : folders) {
				texts += Files.readString(folder.resolve("text.txt"));
				bodies += Files.readString(folder.resolve("body.txt"));
			}
			assertTrue(texts.contains("Hello, plain text.") && texts.contains("See the report."), texts);
			assertTrue(bodies.contains("subject: Plain hello") && bodies.contains("attachments: , report.txt"), bodies);
			assertEquals(1, folders.stream().filter(f -> f.resolve("report.txt").toFile().exists()).count());
		}
	}

	@Test
	void aSecondEncryptionKeepsTheFirstAndAMissingFolderDoesNotDecrypt() throws Exception {
		Files.writeString(Paths.get("plain.zip"), "zip");
		assertTrue(CryptoUtils.encrypt("k", new File("plain.zip")));
		Thread.sleep(5);
		assertTrue(CryptoUtils.encrypt("k", new File("plain.zip")));
		assertEquals(2, new File("encryptedZip").listFiles().length);
		assertFalse(CryptoUtils.decryptDIR("k", new File("missing"), new File("out")));
	}
}
