/*
 * Carries one mail from download to body.txt: the constructor fixes sender, subject and time,
 * while the text and the attachment list can be replaced later through the setters.
 */
package com.ixriRia.Model;

import java.sql.Timestamp;

/**
 * One downloaded mail. toString is what body.txt holds: a "name: value" line for each field, which
 * MailSend reads back in the green zone.
 */
public class Demomail {

	private String sender;
	private String subject;
	private String text;
	private Timestamp time;
	private String attachments = "";

	public Demomail(String sender, String subject, String text, Timestamp time) {
		this.sender = sender;
		this.subject = subject;
		this.text = text;
		this.time = time;
	}
	public String getSender() {
		return sender;
	}
	public Timestamp getTime() {
		return time;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getAttachments() {
		return attachments;
	}
	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
	@Override
	public String toString() {
		// A null subject becomes an empty value while a null text prints as null; time uses
		// Timestamp.toString, whose form Timestamp.valueOf parses back, and text comes last so its
		// own lines follow the fixed fields.
		return "sender: " + sender + "\nsubject: " + (subject == null ? "" : subject) + "\ntime: " + time
				+ "\nattachments: " + attachments + "\ntext: " + text + "\n";
	}
}
