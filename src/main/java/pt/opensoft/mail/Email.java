package pt.opensoft.mail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

/**
 * E-mail enviado por SMTP (javax.mail). O servidor é o indicado no construtor; as restantes propriedades
 * "mail.smtp.*" (por exemplo a porta, mail.smtp.port) vêm das propriedades do sistema.
 * As subclasses definem como o texto da mensagem é posto no e-mail (setMsg).
 */
public abstract class Email {

	protected MimeMessage _message;
	protected String _charset;
	protected List _replyTo = new ArrayList();

	public Email() {
		this(null);
	}

	/**
	 * @param hostName o servidor SMTP
	 */
	public Email(String hostName) {
		// System properties serve as defaults, so any mail.smtp.* set there applies. Only the host
		// is set here, and only when one is given.
		Properties properties = new Properties(System.getProperties());
		if (hostName != null) {
			properties.setProperty("mail.smtp.host", hostName);
		}
		// Session.getInstance makes a new session for each e-mail rather than sharing the default
		// one.
		_message = new MimeMessage(Session.getInstance(properties));
	}

	public Email addTo(String email) throws MessagingException {
		return addTo(email, null);
	}

	public Email addTo(String email, String name) throws MessagingException {
		_message.addRecipient(RecipientType.TO, getAddress(email, name));
		return this;
	}

	public Email addCc(String email, String name) throws MessagingException {
		_message.addRecipient(RecipientType.CC, getAddress(email, name));
		return this;
	}

	public Email addBcc(String email, String name) throws MessagingException {
		_message.addRecipient(RecipientType.BCC, getAddress(email, name));
		return this;
	}

	public Email setFrom(String email, String name) throws MessagingException {
		_message.setFrom(getAddress(email, name));
		return this;
	}

	public Email addReplyTo(String email, String name) throws MessagingException {
		_replyTo.add(getAddress(email, name));
		return this;
	}

	public Email setSubject(String subject) throws MessagingException {
		// _charset is read at this call, so setCharset must come before setSubject. A null charset
		// leaves the javax.mail default.
		_message.setSubject(subject, _charset);
		return this;
	}

	/**
	 * Define o texto da mensagem.
	 */
	public abstract Email setMsg(String msg) throws MessagingException;

	/**
	 * O charset do conteúdo e dos nomes definidos a seguir.
	 */
	public Email setCharset(String charset) {
		_charset = charset;
		return this;
	}

	public Email setContent(Object content, String mimeType) throws MessagingException {
		// "text/plain" with charset UTF-8 gives "text/plain; charset=UTF-8". Without a charset the
		// type is used unchanged.
		_message.setContent(content, _charset == null ? mimeType : mimeType + "; charset=" + _charset);
		return this;
	}

	public void send() throws MessagingException {
		// Reply-to addresses are collected in call order and set on the message only here, at send
		// time.
		if (!_replyTo.isEmpty()) {
			_message.setReplyTo((Address[]) _replyTo.toArray(new Address[_replyTo.size()]));
		}
		// DateTime is passed where a java.util.Date is expected. A new sent date is set on every
		// send.
		_message.setSentDate(new DateTime());
		Transport.send(_message);
	}

	protected InternetAddress getAddress(String email, String name) throws MessagingException {
		// Without a name, the text is parsed as a whole address. With a name, the name is encoded
		// in the _charset set at the time of this call.
		if (StringUtil.isEmpty(name)) {
			return new InternetAddress(email);
		}
		try {
			return new InternetAddress(email, name, _charset);
		} catch (UnsupportedEncodingException e) {
			throw new MessagingException("invalid charset " + _charset, e);
		}
	}
}
