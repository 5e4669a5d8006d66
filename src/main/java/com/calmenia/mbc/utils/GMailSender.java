/*
 * Sends one plain-text message per call through an SMTP session built from the smtp_host and
 * smtp_port resources, with authentication and STARTTLS. The credentials given at construction
 * reach the session through an Authenticator when the server asks for them. sendMail is
 * synchronized, so concurrent sends on one instance run one after another.
 */
package com.calmenia.mbc.utils;

import android.content.Context;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text e-mail over SMTP (JavaMail), authenticated with the given account. The
 * server is set by the string resources smtp_host and smtp_port.
 */
public class GMailSender
{
    private final String user;
    private final String password;

    public GMailSender(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    /**
     * recipients may hold several addresses separated by commas. Throws on any failure.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception
    {
        Context context = MbcApplication.getAppContext();
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", context.getString(R.string.smtp_host));
        props.setProperty("mail.smtp.port", context.getString(R.string.smtp_port));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.starttls.enable", "true");
        // Connect and read each give up after 30 s; JavaMail's defaults never time out, so a
        // stalled server could block the caller forever.
        props.setProperty("mail.smtp.connectiontimeout", "30000");
        props.setProperty("mail.smtp.timeout", "30000");

        // getInstance builds a new session on each call, so every send uses the properties set
        // just above.
        Session session = Session.getInstance(props, new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication(user, password);
            }
        });

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse splits the comma-separated list; a malformed address throws before
        // anything is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        // Transport.send connects, sends and closes; any failure propagates to the caller as a
        // MessagingException.
        Transport.send(message);
    }
}
