package pt.opensoft.mail;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jdom.JDOMException;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.xml.XmlBuilder;

/**
 * Loads mail templates from classpath resources named prefix + id + ".xml" and wraps the XML root
 * element in a Template or MessageTemplate.
 */
public abstract class AbstractTemplateFactory {

    /**
     * With this prefix, id "welcome" resolves to the resource "mailTemplate_welcome.xml".
     */
    protected static final String DEFAULT_PREFIX = "mailTemplate_";

    /**
     * Returns an email template.
     * @param id template id
     * @return Template
     * @throws IOException
     * @throws JDOMException
     */
    public Template getEmailTemplate(String id) throws IOException, JDOMException {
        return getEmailTemplate(id, DEFAULT_PREFIX, null);
    }

    /**
     * Returns an email template.
     * @param id template id
     * @param templateFilePrefix the file prefix of the template
     * @return Template
     * @throws IOException
     * @throws JDOMException
     */
    public Template getEmailTemplate(String id, String templateFilePrefix) throws IOException, JDOMException {
        return getEmailTemplate(id, templateFilePrefix, null);
    }

    /**
     * Returns an email template.
     * @param id template id
     * @param templateFooter the templateFooter
     * @return Template
     * @throws IOException
     * @throws JDOMException
     */
    public Template getEmailTemplate(String id, String templateFilePrefix, File templateFooter) throws IOException, JDOMException {
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        // The bytes are decoded as ISO-8859-1 before parsing, so the reader's charset applies
        // rather than any encoding named in the XML declaration.
        xmlBuilder.parse(new InputStreamReader(ResourceLoader.getResourceStream(templateFilePrefix + id + ".xml"), "ISO-8859-1"));
        Template template = new Template(xmlBuilder.getDocument().getRootElement());

        // A footer inside the template wins; the file only fills in when the template has none and
        // a file was given.
        if (!template.hasFooter() && templateFooter != null) {
            template.setFooter(FileUtil.readFile(templateFooter));
        }
        return template;
    }

    /**
     * Returns a message template.
     * @param id template id
     * @param templateFilePrefix the file prefix of the template
     * @return Template
     * @throws IOException
     * @throws JDOMException
     */
    public MessageTemplate getMessageTemplate(String id, String templateFilePrefix) throws IOException, JDOMException {
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        xmlBuilder.parse(new InputStreamReader(ResourceLoader.getResourceStream(templateFilePrefix + id + ".xml"), "ISO-8859-1"));
        MessageTemplate template = new MessageTemplate(xmlBuilder.getDocument().getRootElement());
        return template;
    }

    /**
     * Returns an email template using the specified codePage.
     * @param id template id
     * @param templateFilePrefix the file prefix of the template
     * @param templateFooter the templateFooter
     * @param codePage The codePage to be used to load the template
     * @return Template
     * @throws IOException
     * @throws JDOMException
     */
    public Template getEmailTemplate(String id, String templateFilePrefix, File templateFooter, String codePage) throws IOException,
            JDOMException {
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        // codePage is a Java charset name; an unsupported name makes the InputStreamReader
        // constructor throw UnsupportedEncodingException, which is an IOException.
        xmlBuilder.parse(new InputStreamReader(ResourceLoader.getResourceStream(templateFilePrefix + id + ".xml"), codePage));
        Template template = new Template(xmlBuilder.getDocument().getRootElement());

        if (!template.hasFooter() && templateFooter != null) {
            template.setFooter(FileUtil.readFile(templateFooter));
        }
        return template;
    }

    /**
     * Returns a message template.
     * @param id template id
     * @param templateFilePrefix the file prefix of the template
     * @return Template
     * @throws IOException
     * @throws JDOMException
     */
    public MessageTemplate getMessageTemplate(String id, String templateFilePrefix, String codePage) throws IOException, JDOMException {
        // Same loading as the ISO-8859-1 variant, only the charset differs; message templates get
        // no footer handling.
        XmlBuilder xmlBuilder = new XmlBuilder(false);
        xmlBuilder.parse(new InputStreamReader(ResourceLoader.getResourceStream(templateFilePrefix + id + ".xml"), codePage));
        MessageTemplate template = new MessageTemplate(xmlBuilder.getDocument().getRootElement());
        return template;
    }

}
