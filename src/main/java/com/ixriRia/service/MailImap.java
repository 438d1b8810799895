/*
 * Fetches mail over SSL IMAP from a chosen set of senders and stores each new message under
 * ./newZip/<sender>/<sent time>/. recieve builds a search from the sender-to-date map, drops
 * messages whose sent time is not later than the stored date, takes plain text through
 * getTextFromMimeMultipart, saves attachments to paths checked by attachmentTarget and hands body
 * and text to writeBody. The number of stored mails goes into the shared static
 * ixriRia.mailsRecieved.
 */
package com.ixriRia.service;

import com.ixriRia.Model.Demomail;
import com.ixriRia.ixriRia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.FromTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

public class MailImap {

	/**
	 * retrieving the emails from mail server
	 * @parameter {userName}{password} of mail
	 * @return success
	 * */
	public static boolean recieve(HashMap<String, Date> emailList, String userName, String password, String host,
			String port) {

		// Counts matched messages dropped as already seen; if every match is dropped the method
		// returns false before ixriRia.mailsRecieved is set.
		int repeated = 0;

		Properties props = new Properties();

		// The connection uses SSL only, with no fallback to a plain socket, and the same port
		// string serves the socket factory and IMAP.
		props.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.imap.socketFactory.fallback", "false");
		props.put("mail.imap.socketFactory.port", port);
		props.put("mail.imap.port", port);
		props.put("mail.imap.host", host);
		props.put("mail.imap.protocol", "imaps");
		props.setProperty("mail.imap.ssl.enable", "true");
		props.put("mail.imap.auth.plain.disable", "true");

		Session session = Session.getInstance(props);

		// Login with imap
		Store store = null;
		try {
			store = session.getStore("imap");
			// A failed login throws, which the outer catch turns into a false return.
			store.connect(host, userName, password);
			System.out.println("Connected");

			// Open the inbox in read-write mode.
			Folder inbox = store.getFolder("INBOX");
			// Read-write mode is needed for close(true) to expunge.
			inbox.open(Folder.READ_WRITE);

			// One search term per sender, restricted to mails sent on or after the stored date
			SearchTerm[] senderTerms = new SearchTerm[emailList.size()];
			int i = 0;
			for (Map.Entry<String, Date> e : emailList.entrySet()) {
				// A null date means every mail from that sender is wanted.
				if (e.getValue() == null)
					senderTerms[i] = new FromTerm(new InternetAddress(e.getKey()));
				else {
					// The search term gets its own copy, so it does not share the Date object held
					// in the map.
					Date cDate = new Date();
					cDate.setTime(e.getValue().getTime());
					senderTerms[i] = new AndTerm(new FromTerm(new InternetAddress(e.getKey())),
							new SentDateTerm(ComparisonTerm.GE, cDate));
				}
				i++;
			}

			// A message matches if any one sender term matches.
			SearchTerm searchTerm = new OrTerm(senderTerms);

			// Get a list of messages from the server which match search
			// criteria.
			Message[] messages = inbox.search(searchTerm);

			if (messages.length == 0) {

				ixriRia.mailsRecieved = 0;
				return false;
			}

			Demomail dMail;

			File file;
			Path mailBodyPath, mailTextPath;
			File emailText;

			// Get detailed information about each message.
			for (Message message : messages) {
				if (message != null) {
					Date sentDate = message.getSentDate();
					// a mail without a Date header keeps the time the server received it
					if (sentDate == null)
						sentDate = message.getReceivedDate();
					
					String mail = emailSplit(message.getFrom()[0].toString().toLowerCase());
					System.out.println(mail);
					if (emailList.containsKey(mail) && emailList.get(mail) != null) {
						// IMAP searches by sent date compare whole days, so earlier mails from the
						// stored day come back; here a stored 10:00 drops a mail sent at 09:30 or
						// at exactly 10:00.
						if (emailList.get(mail).getTime() >= sentDate.getTime()) {
							repeated++;
							if (repeated == messages.length)
								return false;
							continue;
						}
					}

					// Timestamp.toString gives hh:mm:ss, and every use below turns the colons into
					// '=' for the folder name, e.g. hh=mm=ss.
					Timestamp sqlTS = new Timestamp(sentDate.getTime());

					dMail = new Demomail(mail, message.getSubject(), null, sqlTS);

					System.out.println(dMail.getSender() + ":" + dMail.getTime());

					// the sender names a folder under ./newZip, so one that leads out of it is skipped
					if (attachmentTarget("./newZip", dMail.getSender() + "/"
							+ dMail.getTime().toString().replace(':', '=')) == null) {
						System.out.println("Skipping mail from " + dMail.getSender());
						continue;
					}

					file = new File("./newZip/" + dMail.getSender() + "/"
							+ dMail.getTime().toString().replace(':', '=') + "/body.txt");
					// Creates the sender and timestamp folders before writeBody writes into them.
					file.getParentFile().mkdirs();

					emailText = new File("./newZip/" + dMail.getSender() + "/"
							+ dMail.getTime().toString().replace(':', '=') + "/text.txt");

					mailBodyPath = Paths.get("./newZip/" + dMail.getSender() + "/"
							+ dMail.getTime().toString().replace(':', '=') + "/body.txt");
					mailTextPath = Paths.get("./newZip/" + dMail.getSender() + "/"
							+ dMail.getTime().toString().replace(':', '=') + "/text.txt");

					parseAddresses(message.getRecipients(Message.RecipientType.TO));
					parseAddresses(message.getRecipients(Message.RecipientType.CC));

					String contentType = message.getContentType();
					String messageContent = "";

					if (contentType.contains("multipart")) {
						// content may contain attachments
						MimeMultipart multipart = (MimeMultipart) message.getContent();

						// case for mimeMultiPart
						messageContent = getTextFromMimeMultipart(multipart);
						dMail.setText(messageContent);

						// TO save attachments
						try {
							Multipart multiPart = (Multipart) message.getContent();

							for (int partCount = 0; partCount < multiPart.getCount(); partCount++) {
								MimeBodyPart part = (MimeBodyPart) multiPart.getBodyPart(partCount);
								// Only parts marked as attachments are saved; inline parts are
								// not.
								if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
									System.out.println("SavingAttachment" + message.getSentDate());
									// String.valueOf in attachmentTarget turns a missing file name
									// into "null" rather than throwing.
									File attachment = attachmentTarget("./newZip/" + dMail.getSender() + "/"
											+ dMail.getTime().toString().replace(':', '='), part.getFileName());
									if (attachment == null) {
										System.out.println("Skipping attachment " + part.getFileName());
										continue;
									}
									part.saveFile(attachment);
									dMail.setAttachments(dMail.getAttachments() + ", " + part.getFileName());
								}
							}

						} catch (IOException ex) {
							// A failure here ends the attachment loop, but the body and text are
							// still written below.
							System.out.println("IOException");
						} catch (InvalidPathException ex) {
							System.out.println("IOException");
						} catch (MessagingException ex) {
							System.out.println("MessagingException");
						}
					} else if (message.isMimeType("text/plain")) {
						// Other single-part types, such as HTML, leave the text null, and
						// writeBody then writes an empty text.txt.
						dMail.setText((String) message.getContent());
					}

					writeBody(file, mailBodyPath, dMail, emailText, mailTextPath, dMail.getText());

				}
			}

			// Messages skipped for their path are still counted here; only the repeated ones are
			// subtracted.
			ixriRia.mailsRecieved = messages.length - repeated;

			// Close connection
			inbox.close(true); // true = expunges deleted msgs
			store.close();

		} catch (Exception e) {
			System.out.println("Messaging/IOException" + "\n" + e);
			return false;
		} finally {
			// the returns above leave the inbox open; closing the store closes it too
			try {
				if (store != null && store.isConnected())
					store.close();
			} catch (MessagingException e) {
				System.out.println("MessagingException");
			}
		}

		return true;
	}

	/**
	 * Writes the mail's toString to body.txt and the message text to text.txt, printing rather
	 * than throwing on an I/O error.
	 */
	public static void writeBody(File file, Path mailBodyPath, Demomail dMail, File emailText, Path mailTextPath,
			String text) {
		try {
			file.createNewFile();
			// The text is cleared before toString so body.txt holds only the other fields; that is
			// why the text comes in as a separate argument.
			dMail.setText(null);
			Files.write(mailBodyPath, dMail.toString().getBytes());
			emailText.createNewFile();
			Files.write(mailTextPath, text == null ? new byte[0] : text.getBytes());
		} catch (IOException e) {
			System.out.println("Error in writing body of email" + e);
		}
	}

	
	/**
	 * Resolves fileName inside dir and returns null when the result is dir itself or lies outside
	 * it.
	 */
	private static File attachmentTarget(String dir, String fileName) {
		Path base = Paths.get(dir).toAbsolutePath().normalize();
		Path target = base.resolve(String.valueOf(fileName)).normalize();
		// With base /w/newZip, "../x" becomes /w/x and an absolute name such as /tmp/x replaces
		// the base, so both fail startsWith; an empty name equals base.
		if (target.equals(base) || !target.startsWith(base))
			return null;
		return target.toFile();
	}

	/**
	 * Takes the text between the first "<" and the next ">"; without a ">" everything after "<" is
	 * returned.
	 */
	public static String emailSplit(String s) {
		// a bare address has no "<...>" part
		if (!s.contains("<"))
			return s.trim();
		String email = s.split("<")[1];
		email = email.split(">")[0];
		return email;
	}

	/**
	 * Joins the addresses with ", " and returns "" for a null or empty array.
	 */
	private static String parseAddresses(Address[] address) {
		String listAddress = "";

		if (address != null) {
			for (int i = 0; i < address.length; i++) {
				listAddress += address[i].toString() + ", ";
			}
		}
		if (listAddress.length() > 1) {
			// Removes the trailing ", " left by the loop.
			listAddress = listAddress.substring(0, listAddress.length() - 2);
		}

		return listAddress;
	}

	/**
	 * Walks the parts in order and returns at once on a top-level text/plain part; nested
	 * multiparts are searched recursively and their text appended.
	 */
	public static String getTextFromMimeMultipart(MimeMultipart mimeMultipart) {
		String result = "";

		try {
			int count = mimeMultipart.getCount();
			for (int i = 0; i < count; i++) {
				BodyPart bodyPart = mimeMultipart.getBodyPart(i);
				if (bodyPart.isMimeType("text/plain")) {
					result = result + bodyPart.getContent();
					// stop at the first plain-text part
					return result;
				} else if (bodyPart.getContent() instanceof MimeMultipart) {
					// A return inside the recursive call ends only that call, so the outer loop
					// goes on and can append text from later parts.
					result = result + getTextFromMimeMultipart((MimeMultipart) bodyPart.getContent());
				}
			}

		} catch (Exception e) {
			// On an error the text gathered so far is returned.
			System.out.println("Messaging/IO Error");
		}
		return result;
	}

}
