package pt.opensoft.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Constrói um documento JDOM, juntando os erros e avisos do parser.
 */
public class XmlBuilder implements ErrorHandler {

    protected SAXBuilder builder;
    protected Document document;
    /**
     * Holds one parse at a time, since this object is also the parser's error handler; parses
     * running together would mix their errors.
     */
    protected List errors;

    public XmlBuilder() {
        this(false);
    }

    /**
     * @param validate se o documento é validado pelo seu DTD ou schema
     */
    public XmlBuilder(final boolean validate) {
        builder = new SAXBuilder(validate);
        // Warnings and recoverable errors are collected instead of ending the parse.
        builder.setErrorHandler(this);
    }

    /**
     * @return os erros e avisos (SAXParseException) encontrados, vazia se não houver
     * @throws JDOMException se o documento não for bem formado
     */
    public List parse(final Reader reader) throws JDOMException, IOException {
        // A new list for each parse, so a list returned earlier is not changed by later ones.
        errors = new ArrayList();
        // If build throws, document keeps the previous result.
        document = builder.build(reader);
        return errors;
    }

    public List parse(final InputStream in) throws JDOMException, IOException {
        errors = new ArrayList();
        document = builder.build(in);
        return errors;
    }

    public Document getDocument() {
        return document;
    }

    public void warning(final SAXParseException e) {
        errors.add(e);
    }

    public void error(final SAXParseException e) {
        errors.add(e);
    }

    public void fatalError(final SAXParseException e) throws SAXParseException {
        // Recorded, then rethrown so the parse stops.
        errors.add(e);
        throw e;
    }
}
