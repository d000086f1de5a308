package pt.opensoft.mail;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.validator.EmailValidator;
import org.jdom.JDOMException;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.StringUtil;

/**
 * Static helpers that send plain or template-based mail; template recipients come as one string
 * split on MAIL_TO_SEPARATOR.
 */
public class EmailUtil {
    /**
     * For example, the string "a;b" yields the two entries "a" and "b".
     */
    public static final String MAIL_TO_SEPARATOR = ";";

    public static boolean isValid(String userEnteredEmailString) {
        return EmailValidator.getInstance().isValid(userEnteredEmailString);
    }

    /**
     * Sends email using the given parameters. Will send without a subject, using the email addresses as names
     * @param smtpServer Name of the smtp server
     * @param mailFrom the email address of the sender
     * @param mailTo the email address of the receiver
     * @param message the message to be sent
     * @return true if succeeded, false otherwise
     */
    public static boolean sendEmail(String smtpServer, String mailFrom, String mailTo, String message, Logger logger) {
        // Without names, each address doubles as its own display name and the subject is left
        // unset.
        return sendEmail(smtpServer, mailFrom, mailFrom, mailTo, mailTo, null, message, logger);
    }

    /**
     * Sends email using the given parameters.
     * @param smtpServer Name of the smtp server
     * @param mailFrom the email address of the sender
     * @param nameFrom the display name of the sender
     * @param mailTo the email address of the receiver
     * @param nameTo the display name of the receiver
     * @param subject the subject of the sent mail
     * @param message the message to be sent
     * @return true if succeeded, false otherwise
     */
    public static boolean sendEmail(String smtpServer, String mailFrom, String nameFrom, String mailTo, String nameTo,
            String subject, String message, Logger logger) {
        SimpleEmail email = new SimpleEmail(smtpServer);
        // Any failure while building or sending is logged and reported as false, so this method
        // never throws to the caller.
        try {
            email.addTo(mailTo, nameTo);
            email.setFrom(mailFrom, nameFrom);
            // A null subject leaves the subject header unset.
            if (subject != null) {
                email.setSubject(subject);
            }
            email.setMsg(message);
            email.send();
        } catch (Exception e) {
            logger.error("Error sending mail: " + e);
            return false;
        }
        logger.finest("Sent mail to " + mailTo);
        return true;
    }

    /**
     * Returns false when the template cannot be loaded or is disabled, since getTemplate maps both
     * to null; send failures still throw.
     */
    public static boolean sendEmailWithTemplate(String smtpServer, String mailsTo, String templateId, String templateFilePrefix,
            File templateFooter, Map map, Logger logger) throws Exception {
        Template template = getTemplate(templateId, templateFilePrefix, templateFooter, logger);
        if (template == null) {
            return false;
        }
        return sendEmailWithTemplate(smtpServer, mailsTo, template, map, logger);
    }

    /**
     * Sends email using the given parameters.
     * @param smtpServer Name of the smtp server
     * @param mailsTo list of emails that receive the mail as receivers (multiple mails must be separated by ;)
     * @param template the template to be used
     * @param map the map to replace within the template
     * @return true if succeeded, false otherwise
     */
    public static boolean sendEmailWithTemplate(String smtpServer, String mailsTo, Template template, Map map, Logger logger)
            throws Exception {
        TemplateEmail email = new TemplateEmail(smtpServer);
        // With an empty recipient string nothing is sent, yet the method still returns true.
        if (!StringUtil.isEmpty(mailsTo)) {
            List mailToList = ListUtil.toList(mailsTo, MAIL_TO_SEPARATOR);
            Iterator iter = mailToList.iterator();
            while (iter.hasNext()) {
                String mailTo = (String) iter.next();
                email.addTo(mailTo);
            }

            // Template and context are set only after all recipients are added, and send runs
            // last.
            email.setTemplate(template);
            email.setContext(map);
            email.send();
            logger.finest("Sent mail (template=" + template.getId() + ") to " + mailToList);
        }
        return true;
    }

    /**
     * Sends email using the given parameters.
     * @param smtpServer Name of the smtp server
     * @param mailsTo list of emails that receive the mail as receivers (multiple mails must be separated by ;)
     * @param mailsCC list of emails that receive the mail as carbon copies (multiple mails must be separated by ;)
     * @param mailsBCC list of emails that receive the mail as blind carbon copies (multiple mails must be separated by ;)
     * @param template the template to be used
     * @param map the map to replace within the template
     * @return true if succeeded, false otherwise
     */
    public static boolean sendEmailWithTemplate(String smtpServer, String mailsTo, String mailsCC, String mailsBCC,
            Template template, Map map, Logger logger) throws Exception {
        TemplateEmail email = new TemplateEmail(smtpServer);
        // CC and BCC are only read inside this block, so without To addresses no mail goes out
        // even if CC or BCC are given.
        if (!StringUtil.isEmpty(mailsTo)) {
            List mailToList = ListUtil.toList(mailsTo, MAIL_TO_SEPARATOR);
            Iterator iter = mailToList.iterator();
            while (iter.hasNext()) {
                String mailTo = (String) iter.next();
                email.addTo(mailTo);
            }

            List mailCCList = ListUtil.toList(mailsCC, MAIL_TO_SEPARATOR);
            // A null list from ListUtil, as for an absent CC string, is skipped.
            if (mailCCList != null) {
                for (Iterator iter1 = mailCCList.iterator(); iter1.hasNext();) {
                    // CC and BCC entries are added with an empty display name.
                    email.addCc((String) iter1.next(), "");
                }
            }

            List mailBCCList = ListUtil.toList(mailsBCC, MAIL_TO_SEPARATOR);
            if (mailBCCList != null) {
                for (Iterator iter1 = mailBCCList.iterator(); iter1.hasNext();) {
                    email.addBcc((String) iter1.next(), "");
                }
            }

            email.setTemplate(template);
            email.setContext(map);
            email.send();
            logger.finest("Sent mail (template=" + template.getId() + ") to: " + mailToList + " cc: " + mailCCList + " bcc: "
                    + mailsBCC);
        }
        return true;
    }

    /**
     * Sends email using the given parameters.
     * @param smtpServer Name of the smtp server
     * @param mailsTo list of emails that receive the mail as receivers (multiple mails must be separated by ;)
     * @param template the template to be used
     * @param map the map to replace within the template
     * @return true if succeeded, false otherwise
     */
    public static boolean sendEmailWithTemplateAndFullContext(String smtpServer, String mailsTo, Template template, Map map,
            Logger logger) throws Exception {
        // Delegates with no CC and no BCC.
        return sendEmailWithTemplateAndFullContext(smtpServer, mailsTo, null, null, template, map, logger);
    }

    /**
     * Sends email using the given parameters, with full context usage (property map)
     * @param smtpServer Name of the smtp server
     * @param mailsTo list of emails that receive the mail as receivers (multiple mails must be separated by ;)
     * @param mailsCC list of emails that receive the mail as carbon copies (multiple mails must be separated by ;)
     * @param mailsBCC list of emails that receive the mail as blind carbon copies (multiple mails must be separated by ;)
     * @param template the template to be used
     * @param map the map to replace within the template
     * @return true if succeeded, false otherwise
     */
    public static boolean sendEmailWithTemplateAndFullContext(String smtpServer, String mailsTo, String mailsCC, String mailsBCC,
            Template template, Map map, Logger logger) throws Exception {
        TemplateEmail email = new TemplateEmail(smtpServer);
        if (!StringUtil.isEmpty(mailsTo)) {
            List mailToList = ListUtil.toList(mailsTo, MAIL_TO_SEPARATOR);
            Iterator iter = mailToList.iterator();
            while (iter.hasNext()) {
                email.addTo((String) iter.next());
            }

            List mailCCList = ListUtil.toList(mailsCC, MAIL_TO_SEPARATOR);
            if (mailCCList != null) {
                for (Iterator iter1 = mailCCList.iterator(); iter1.hasNext();) {
                    email.addCc((String) iter1.next(), "");
                }
            }

            List mailBCCList = ListUtil.toList(mailsBCC, MAIL_TO_SEPARATOR);
            if (mailBCCList != null) {
                for (Iterator iter1 = mailBCCList.iterator(); iter1.hasNext();) {
                    email.addBcc((String) iter1.next(), "");
                }
            }

            email.setTemplate(template);
            email.setContext(map);
            // Same as sendEmailWithTemplate except for the send call, which uses
            // sendWithFullContext.
            email.sendWithFullContext();
            logger.finest("Sent mail (template=" + template.getId() + ") to: " + mailToList + " cc: " + mailCCList + " bcc: "
                    + mailsBCC);
        }
        return true;
    }

    /**
     * Get defined mail to send
     */
    public static Template getTemplate(String templateId, String templateFilePrefix, Logger logger) {
        return getTemplate(templateId, templateFilePrefix, null, logger);
    }

    /**
     * Get defined mail to send
     */
    public static Template getTemplate(String templateId, String templateFilePrefix, File templateFooter, Logger logger) {
        Template template = null;
        // Any exception while loading, including parse errors, is logged and turned into null, so
        // callers cannot tell a failed load from a disabled template.
        try {
            template = TemplateFactory.instance().getEmailTemplate(templateId, templateFilePrefix, templateFooter);
            // A disabled template is reported as null, same as a load failure.
            if (template.isEnabled()) {
                return template;
            }
            return null;
        } catch (Exception e) {
            logger.error("Error loading template", e);
            return null;
        }
    }

    /**
     * Get defined mail to send
     */
    public static Template getTemplate(String templateId, String templateFilePrefix, File templateFooter, Logger logger,
            String codePage) {
        Template template = null;
        try {
            // Unlike the variant without codePage, only IOException and JDOMException are caught
            // here; other runtime exceptions reach the caller.
            template = TemplateFactory.instance().getEmailTemplate(templateId, templateFilePrefix, templateFooter, codePage);
            if (template.isEnabled()) {
                return template;
            }
            return null;
        } catch (IOException e) {
            logger.error("Error loading template", e);
            return null;
        } catch (JDOMException e) {
            logger.error("Error parsing template", e);
            return null;
        }
    }
}
