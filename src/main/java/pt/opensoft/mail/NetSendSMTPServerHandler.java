/*
 * Turns each SMTP message into a Windows net send popup for every recipient. The dispatcher drives
 * it in order: from and to set the envelope, startData resets the body buffer, writeData parses
 * header lines up to the first blank line and buffers the rest, and endData builds the popup text
 * from the parsed headers and runs one NetSend command per recipient. Its state lives in instance
 * fields shared across these calls, so the server creates one instance per connection.
 */
package pt.opensoft.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import pt.opensoft.io.ReadUtil;
import pt.opensoft.logging.Logger;
import pt.opensoft.system.windows.NetSend;
import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class NetSendSMTPServerHandler implements SMTPServerHandler {

	private String id;
	private InternetAddress from;
	private InternetAddress replyTo;
	private InternetAddress[] to;
	private DateTime date;
	private String subject;
	private String mimeVersion;
	private StringBuffer data;
	private String contentType;
	private String contentCharset;
	private String contentTransferEncoding;
    private Logger logger;
	/**
	 * False while header lines are being read; the first empty line sets it, and every later line
	 * is body text.
	 */
	private boolean inBody;

	public String getName() {
		return "NetSendSMTPServer";
	}

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

	public String hello(String domain) {
		if(domain == null) {
			return "250 welcome";
		}
		return "250 welcome " + domain;
	}

	public String from(String from) throws SMTPException {
		try {
			InternetAddress[] addresses = InternetAddress.parse(from);
			if(addresses == null || addresses.length == 0) {
				throw new SMTPException("From is required");
			} else if(addresses.length > 1) {
				throw new SMTPException("Multiple from addresses not allowed");
			}
			this.from = addresses[0];
			// Reassigns the parameter so the reply echoes only the bare address, without any
			// display name.
			from = addresses[0].getAddress();
		} catch(Exception e) {
			throw new SMTPException(e);
		}
		return "250 mail from " + from;
	}

	public String to(String to) throws SMTPException {
		try {
			// Replaced rather than added to on each RCPT TO, and overwritten again by a To header
			// if the message has one, so endData sends to the last list set.
			this.to = InternetAddress.parse(to);
		} catch(Exception e) {
			throw new SMTPException(e);
		}
		return "250 mail to " + to;
	}

	public void startData() throws SMTPException {
		// Must run before writeData, which appends to this buffer; a fresh buffer per DATA keeps
		// the body of an earlier message out.
		data = new StringBuffer();
		inBody = false;
	}

	public void writeData(String line) throws SMTPException {
		try {
			if(inBody) {
				data.append(line).append("\n");
			} else if(line.length() == 0) {
				inBody = true;
			} else if(line.startsWith("Message-ID: ")) {
				id = line.substring(12);
			} else if(line.startsWith("Date: ")) {
				String dateValue = line.substring(6);
				// A trailing parenthesised comment is cut off because the English-locale pattern
				// expects only day name, date, time and a numeric zone.
				if(dateValue.indexOf("(") != -1) {
					dateValue = dateValue.substring(0, dateValue.indexOf("("));
				}
				date = new DateTime(new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", new Locale("en", "US")).parse(dateValue.trim()));
			} else if(line.startsWith("From: ")) {
				InternetAddress[] addresses = InternetAddress.parse(line.substring(6));
				if(addresses == null || addresses.length == 0) {
					throw new SMTPException("From is required");
				} else if(addresses.length > 1) {
					throw new SMTPException("Multiple from addresses not allowed");
				}
				from = addresses[0];
			} else if(line.startsWith("Reply-To: ")) {
				InternetAddress[] addresses = InternetAddress.parse(line.substring(10));
				if(addresses == null || addresses.length == 0) {
					throw new SMTPException("Reply-To is required");
				} else if(addresses.length > 1) {
					throw new SMTPException("Multiple Reply-To addresses not allowed");
				}
				replyTo = addresses[0];
			} else if(line.startsWith("To: ")) {
				InternetAddress[] addresses = InternetAddress.parse(line.substring(4));
				if(addresses == null || addresses.length == 0) {
					throw new SMTPException("At least one to address is required");
				}
				to = addresses;
			} else if(line.startsWith("Subject: ")) {
				subject = MimeUtility.decodeText(line.substring(9));
			} else if(line.startsWith("Mime-Version: ")) {
				mimeVersion = line.substring(14);
			} else if(line.startsWith("Content-Type: ")) {
				contentType = line.substring(14);
				if(contentType.indexOf("charset=") != -1) {
					// Adding 8 skips "charset=" itself, so everything after it, including any
					// quotes or further parameters, becomes the charset.
					contentCharset = contentType.substring(contentType.indexOf("charset=")+8);
				}
			} else if(line.startsWith("Content-Transfer-Encoding: ")) {
				contentTransferEncoding = line.substring(27);
			}
		} catch(Exception e) {
			throw new SMTPException(e);
		}
	}

	public void endData() throws SMTPException {
		try {
			// The recipient list must already be set by RCPT TO or a To header; the machine name
			// for each command is the address text before the @.
			for(int i=0; i<to.length; i++) {
				String computer = to[i].getAddress();
				computer = computer.substring(0, computer.indexOf("@"));
				NetSend cmd = new NetSend(computer);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					cmd.setOutputStream(baos);
					// Output and error output share one buffer, which is logged after the command
					// runs.
					cmd.setErrorStream(baos);

					cmd.append("From: " + getFromString());
					if(date != null) {
						cmd.append("     Date: " + date.formatDateTime());
					}
					cmd.newLine();
					cmd.append("To: " + getToString(), true);

					if(subject != null) {
						cmd.append("Subject: " + subject, true);
					}
					cmd.newLine();
					cmd.append(getDataString(), true);

					cmd.execute();
				} finally {
					baos.close();
				}
				logger.info(ByteUtil.toString(baos.toByteArray()).trim());
			}
		} catch(Exception e) {
			throw new SMTPException(e);
		}
	}

	public String quit() {
		return "221 good bye";
	}

	private String getFromString() {
		if (from.getPersonal() == null) {
			return "<"+from.getAddress()+">";
		}
		return from.getPersonal() + " <"+from.getAddress()+">";
	}

	private String getToString() {
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<to.length; i++) {
			if (to[i].getPersonal() != null) {
				buffer.append(to[i].getPersonal()).append(" ");
			}
			buffer.append("<").append(to[i].getAddress()).append(">");
		}
		return buffer.toString();
	}

	private String getDataString() throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(StringUtil.toByteArray(data.toString().trim()));
		try {
			// Without a Content-Transfer-Encoding header the trimmed body is read as is; otherwise
			// it is decoded with that encoding through MimeUtility.
			return ReadUtil.read(contentTransferEncoding == null ? in : MimeUtility.decode(in, contentTransferEncoding));
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws Exception {
		EmailUtil.sendEmail("localhost", "sender@mail.example", "Sistema de Avalia\u00e7\u00f5es",
				"recipient@mail.example", "Recipient Name", "Fichas de Avalia\u00e7\u00e3o por apreciar",
				"Existem neste SF 5 fichas de avalia\u00e7\u00e3o por apreciar \u00e0 mais de 5 dias.",
				Logger.getDefault().getWrapper());
	}
}
