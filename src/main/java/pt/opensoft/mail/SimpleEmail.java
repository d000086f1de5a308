/*
 * Plain-text email whose setMsg sets the charset to ISO-8859-1 and the body as text/plain,
 * returning this for chaining.
 */
package pt.opensoft.mail;

import javax.mail.MessagingException;

public class SimpleEmail extends Email {

    public SimpleEmail() {
        super();
    }

    public SimpleEmail(String hostName) {
        super(hostName);
    }

    @Override
    public Email setMsg(String msg) throws MessagingException {
        setCharset("ISO-8859-1");
        setContent(msg, "text/plain");
        return this;
    }

}
