/*
 * Stands in as an SMTP handler that answers every command with a success reply and discards all
 * message data, so the server can run without delivering anything.
 */
package pt.opensoft.mail;

import pt.opensoft.logging.Logger;

public class FakeSMTPServerHandler implements SMTPServerHandler {

    public String getName() {
        return "FakeSMTPServer";
    }

    public void setLogger(Logger logger) {

    }

    /**
     * A null domain comes from a bare HELO, EHLO or HELLO, which gets the greeting without a name.
     */
    public String hello(String domain) throws SMTPException {
        if (domain == null) {
            return "250 welcome";
        }
        return "250 welcome " + domain;
    }

    public String from(String from) throws SMTPException {
        return "250 ready to receive mail from " + from;
    }

    public String to(String to) throws SMTPException {
        return "250 ready to receive mail to " + to;
    }

    public void startData() throws SMTPException {

    }

    public void writeData(String line) throws SMTPException {

    }

    public void endData() throws SMTPException {

    }

    public String quit() throws SMTPException {
        return "221 good bye";
    }
}
