package com.dravanix;

import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a forgotten password from the app's mail account (settings eserverurl, eserverport, email,
 * epw) over SMTP. It sends on the calling thread.
 */
public class PasswordRecoveryDialog {

	private final Session session;
	private final String senderAddress;
	private final String senderPassword;

	public PasswordRecoveryDialog(String smtpServer, int port, String senderAddress, String senderPassword) {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.ssl.checkserveridentity", "true");
		this.session = Session.getInstance(props);
		this.senderAddress = senderAddress;
		this.senderPassword = senderPassword;
	}

	/** Sends the mail; a server that can't be reached or refuses it is only logged. */
	public void retrievePassword(String toAddress, String subject, String body) {
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(senderAddress));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
			message.setSubject(subject, "UTF-8");
			message.setText(body, "UTF-8");
			Transport.send(message, senderAddress, senderPassword);
		} catch (MessagingException e) {
			Log.e("PasswordRecovery", "mail not sent: " + e.getMessage());
		}
	}
}
