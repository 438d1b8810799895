/*
 * Finds every mail folder under ./MailFileZip, reads the saved header lines back from body.txt,
 * and rebuilds a multipart message whose first part is text.txt and whose other parts are the
 * remaining files of the folder. All messages go out over one SMTP connection, logged in with the
 * external account. The first failure of any kind stops the run and returns false, with the mails
 * sent before it staying sent.
 */
package com.ixriRia.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSend {

	/**
	 * Sends each mail saved under ./MailFileZip (a folder with the body.txt and text.txt that
	 * MailImap wrote, and the attachments) from the external to the internal address, over SMTP
	 * with SSL. The original sender is the From name and the Reply-To, and the original subject
	 * and time are kept.
	 */
	public static boolean sendDir(String externalEmail, String password, String internalEmail, String host,
			String port) {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
		// The socket-factory settings and ssl.enable make the connection start in SSL at the given
		// port, with no fallback to a plain socket.
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		props.put("mail.smtp.socketFactory.port", port);
		props.setProperty("mail.smtp.ssl.enable", "true");
		Session session = Session.getInstance(props);

		List<Path> mails;
		try (Stream<Path> walk = Files.walk(Paths.get("./MailFileZip"))) {
			// Any folder at any depth that holds a body.txt counts as one mail; a missing
			// ./MailFileZip throws from the walk and ends the call with false.
			mails = walk.filter(p -> p.getFileName().toString().equals("body.txt")).map(Path::getParent)
					.collect(Collectors.toList());
		} catch (IOException e) {
			System.out.println("No mails to send " + e);
			return false;
		}
		// try-with-resources closes the transport on success and on every failure.
		try (Transport transport = session.getTransport("smtp")) {
			transport.connect(host, externalEmail, password);
			for (Path dir : mails) {
				Map<String, String> body = new HashMap<String, String>();
				for (String line : Files.readAllLines(dir.resolve("body.txt"))) {
					int sep = line.indexOf(": ");
					if (sep > 0) {
						// putIfAbsent keeps the first value of each name, so lines of the mail
						// text that happen to contain ": " cannot replace sender, subject or time,
						// which body.txt writes first.
						body.putIfAbsent(line.substring(0, sep), line.substring(sep + 2));
					}
				}
				MimeMessage message = new MimeMessage(session);
				message.setFrom(new InternetAddress(externalEmail, body.get("sender")));
				message.setReplyTo(InternetAddress.parse(body.get("sender")));
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(internalEmail));
				message.setSubject(body.get("subject"));
				// Timestamp.valueOf throws IllegalArgumentException for a missing or malformed
				// time, which the catch below turns into false.
				message.setSentDate(Timestamp.valueOf(body.get("time")));
				MimeMultipart content = new MimeMultipart();
				MimeBodyPart text = new MimeBodyPart();
				text.setText(new String(Files.readAllBytes(dir.resolve("text.txt"))));
				content.addBodyPart(text);
				// Every file other than the two saved text files is attached, in listing order.
				for (File file : dir.toFile().listFiles()) {
					if (!file.getName().equals("body.txt") && !file.getName().equals("text.txt")) {
						MimeBodyPart attachment = new MimeBodyPart();
						attachment.attachFile(file);
						content.addBodyPart(attachment);
					}
				}
				message.setContent(content);
				transport.sendMessage(message, message.getAllRecipients());
				System.out.println("Sent to " + internalEmail + ": " + body.get("sender") + " " + body.get("time") + " "
						+ body.get("subject"));
			}
		} catch (MessagingException | IOException | IllegalArgumentException e) {
			System.out.println("Sending mail failed: " + e);
			return false;
		}
		return true;
	}
}
