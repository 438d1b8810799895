package com.ixriRia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

import com.ixriRia.config.ConfigUtil;
import com.ixriRia.config.ZippingAes256;
import com.ixriRia.service.CryptoUtils;

import stubs.StubServers;

class RedZoneTest {

	/**
	 * The counter is shared across calls, so each new mail is dated one minute earlier than the
	 * one before.
	 */
	private static int sent = 0;

	private static MimeMessage mail(String from, String subject, String text, MimeBodyPart attachment) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(from);
		message.setRecipients(MimeMessage.RecipientType.TO, "red@localhost");
		message.setSubject(subject);
		// The first call gives now minus 60000 ms, the second now minus 120000 ms, and so on.
		message.setSentDate(new Date(System.currentTimeMillis() - 60000 * ++sent));
		// Without an attachment the mail is single-part text; with one it is text first, then the
		// attachment.
		if (attachment == null) {
			message.setText(text);
		} else {
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text);
			message.setContent(new MimeMultipart(body, attachment));
		}
		return message;
	}

	/** Puts the mails into the red mailbox by IMAP APPEND. */
	private static void append(StubServers stubs, MimeMessage... messages) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("imaps");
		store.connect("127.0.0.1", stubs.redImapsPort, "red@localhost", "redpass");
		Folder inbox = store.getFolder("INBOX");
		inbox.appendMessages(messages);
		store.close();
	}

	/** Decrypts and unzips what option a left in the red output location; the mail folders of each sender. */
	private static Map<String, List<Path>> downloaded(String outputLocation) throws Exception {
		// Exactly one file is expected, the single encrypted zip of one run.
		assertEquals(1, new File(outputLocation).listFiles().length);
		// The wrong key must fail before the right key is tried, which shows the output is not
		// readable without the red key.
		assertFalse(CryptoUtils.decryptDIR("wrong", new File(outputLocation), new File("check-" + outputLocation)));
		assertTrue(CryptoUtils.decryptDIR("redkey", new File(outputLocation), new File("check-" + outputLocation)));
		assertTrue(ZippingAes256.unzipDir("check-" + outputLocation, "mails-" + outputLocation));
		try (Stream<Path> walk = Files.walk(Paths.get("mails-" + outputLocation), 2)) {
			// A relative walk of depth 2 yields mails-X, mails-X/sender and mails-X/sender/folder;
			// only the three-part paths are mail folders, and index 1 of each is the sender used
			// to group them.
			return walk.filter(p -> p.getNameCount() == 3).sorted()
					.collect(Collectors.groupingBy(p -> p.getName(1).toString()));
		}
	}

	@Test
	void optionADownloadsTheListedSendersAndLaterOnlyTheirNewMailsEncryptedIntoTheOutputLocation() throws Exception {
		ProgramRun.freshSettings();
		try (StubServers stubs = ProgramRun.stubs()) {
			MimeBodyPart report = new MimeBodyPart();
			report.setText("Quarterly numbers: 42");
			report.setFileName("report.txt");
			report.setDisposition(MimeBodyPart.ATTACHMENT);
			append(stubs, mail("Alice <alice@example.com>", "Plain hello", "Hello, plain text.", null),
					mail("alice@example.com", "Report attached", "See the report.", report),
					mail("bob@example.com", "Not listed", "Bob's mail.", null),
					mail("Carol <carol@example.com>", "From carol", "Carol's text.", null));
			ConfigUtil config = new ConfigUtil();
			config.setConnection();
			// Only two of the three senders are listed, and one listed sender appears with a
			// display name, so matching has to use the bare address.
			config.emailList("alice@example.com,carol@example.com");
			config.disconnect();
			ProgramRun.setting("REDZONE", "ReceiverEmailPass", "redpass", true);
			ProgramRun.setting("REDZONE", "encryptionOutputKey", "redkey", true);
			ProgramRun.setting("REDZONE", "outPutFilePath", "red-out", false);
			ProgramRun.setting("REDZONE", "userId", "red@localhost", false);
			ProgramRun.setting("REDZONE", "host", "127.0.0.1", false);
			ProgramRun.setting("REDZONE", "port", "" + stubs.redImapsPort, false);

			ProgramRun.main("a", "j");
			// The first output is renamed away so that the next runs write into an empty red-out.
			assertTrue(new File("red-out").renameTo(new File("first")));
			Map<String, List<Path>> first = downloaded("first");
			assertEquals(Set.of("alice@example.com", "carol@example.com"), first.keySet());
			List<Path> alice = first.get("alice@example.com");
			assertEquals(2, alice.size());
			String texts = "", bodies = "";
			for (Path folder : alice) {
				texts += Files.readString(folder.resolve("text.txt"));
				bodies += Files.readString(folder.resolve("body.txt"));
			}
			assertTrue(texts.contains("Hello, plain text.") && texts.contains("See the report."), texts);
			assertTrue(bodies.contains("subject: Plain hello") && bodies.contains("attachments: , report.txt"), bodies);
			// Only the mail sent with an attachment has report.txt beside its text.
			assertEquals(1, alice.stream().filter(f -> f.resolve("report.txt").toFile().exists()).count());

			// sent after the first download: the second a takes it alone, the third finds nothing new;
			// carol's mail, sent before the first download and delivered late, is not taken
			Thread.sleep(1100);
			MimeMessage later = mail("alice@example.com", "Later", "A later mail.", null);
			// The sleep above puts this date at least a second past the first run, since mail
			// dates carry whole seconds.
			later.setSentDate(new Date());
			append(stubs, later, mail("carol@example.com", "Delayed", "Sent before.", null));
			// The same input runs option a twice before j: the first of these runs takes the later
			// mail and the second finds nothing new.
			String out = ProgramRun.main("a", "a", "j");
			Map<String, List<Path>> second = downloaded("red-out");
			assertEquals(Set.of("alice@example.com"), second.keySet());
			assertEquals(1, second.get("alice@example.com").size());
			assertEquals("A later mail.", Files.readString(second.get("alice@example.com").get(0).resolve("text.txt")));
			// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
			// counts the occurrences, which must be exactly one.
			assertEquals(1, out.split("No New Messages Recieved.", -1).length - 1, out);
			assertFalse(out.contains("Exception"), out);
		}
	}

	@Test
	void aRedOutputLocationThatCannotBeWrittenKeepsTheEncryptedFiles() throws Exception {
		// This test does not call freshSettings, so it clears encryptedZip itself before and
		// after.
		ZippingAes256.deleteDirectory(new File("encryptedZip"));
		new File("encryptedZip").mkdirs();
		Files.writeString(Paths.get("encryptedZip/mails.zip.enc"), "encrypted mails");
		Files.writeString(Paths.get("a-file"), "");
		// a-file is a plain file, so it cannot serve as the output folder, and the encrypted file
		// must stay where it was.
		assertFalse(new ConfigUtil().sendRedZone("a-file"));
		assertTrue(new File("encryptedZip/mails.zip.enc").exists());
		ZippingAes256.deleteDirectory(new File("encryptedZip"));
	}

	@Test
	void aSecondEncryptionKeepsTheFirstAndAMissingFolderDoesNotDecrypt() throws Exception {
		Files.writeString(Paths.get("plain.zip"), "zip");
		assertTrue(CryptoUtils.encrypt("k", new File("plain.zip")));
		// The pause makes the second call read a later currentTimeMillis, so the two names differ
		// and both files remain.
		Thread.sleep(5);
		assertTrue(CryptoUtils.encrypt("k", new File("plain.zip")));
		assertEquals(2, new File("encryptedZip").listFiles().length);
		// A missing input folder returns false before any output is written.
		assertFalse(CryptoUtils.decryptDIR("k", new File("missing"), new File("out")));
	}
}
