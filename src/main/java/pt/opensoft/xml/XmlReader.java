/*
 * Parses XML with SAX and turns each element into an XmlElement, which it hands to an XmlProcessor
 * once at the start tag and again at the end tag. The reader registers itself as content handler
 * and keeps a stack of open elements plus a parallel stack of text buffers, so each element
 * collects only its own character data. Processor failures become ValidationException carrying the
 * element's line and column. The parse overloads feed a File into an InputStream, then a Reader,
 * then an InputSource.
 */
package pt.opensoft.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import pt.opensoft.field.ValidationException;
import pt.opensoft.util.WrappedRuntimeException;

public class XmlReader implements ContentHandler {

    /**
     * Charset used to decode byte input; the encoding in the XML declaration is not consulted,
     * because the parser receives characters rather than bytes.
     */
    public static final String DEFAULT_ENCODING = "ISO8859_1";
    protected XmlProcessor processor;
    protected XMLReader parser;
    protected Locator locator;
    protected Stack elements;
    // SAX separa o conteudo de um elemento em varios append ...
    protected StringBuffer text;
    /**
     * Holds the text buffers of enclosing elements while a child element is open.
     */
    protected Stack texts;

    /**
     * Only this constructor disables external general and parameter entities; a reader passed to
     * the other constructor keeps its own settings. If the parser does not support a feature,
     * setFeature throws WrappedRuntimeException.
     */
    public XmlReader(final XmlProcessor processor) {
        this(processor, new SAXParser());
        // external entities are not resolved by the default parser
        setFeature("http://xml.org/sax/features/external-general-entities", false);
        setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    public XmlReader(final XmlProcessor processor, final XMLReader reader) {
        this.processor = processor;
        parser = reader;
        setContentHandler(this);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void parse(final File file) throws SAXException, IOException {
        final InputStream in = new FileInputStream(file);
        try {
            parse(in);
        } finally {
            in.close();
        }
    }

    public void parse(final InputStream in) throws SAXException, IOException {
        final Reader reader = new InputStreamReader(in, DEFAULT_ENCODING);
        try {
            parse(reader);
        } finally {
            reader.close();
        }
    }

    public void parse(final Reader reader) throws SAXException, IOException {
        final InputSource in = new InputSource(reader);
        parser.parse(in);
    }

    protected void setContentHandler(final ContentHandler handler) {
        parser.setContentHandler(handler);
    }

    protected void setEntityResolver(final EntityResolver resolver) {
        parser.setEntityResolver(resolver);
    }

    protected void setErrorHandler(final ErrorHandler handler) {
        parser.setErrorHandler(handler);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setFeature(final String feature, final boolean value) {
        try {
            parser.setFeature(feature, value);
        } catch (final SAXNotRecognizedException e) {
            throw new WrappedRuntimeException(e);
        } catch (final SAXNotSupportedException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setProperty(final String name, final String value) {
        try {
            parser.setProperty(name, value);
        } catch (final SAXNotRecognizedException e) {
            throw new WrappedRuntimeException(e);
        } catch (final SAXNotSupportedException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setSchema(final String schemas) {
        // Enables validation, including XML Schema with full checking, and passes schemas as the
        // Xerces external-schemaLocation, a whitespace-separated list of pairs of namespace URI
        // and schema location.
        setFeature("http://xml.org/sax/features/validation", true);
        setFeature("http://apache.org/xml/features/validation/schema", true);
        setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
        setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", schemas);
    }

    public void setDocumentLocator(final Locator locator) {
        this.locator = locator;
    }

    public void startDocument() throws SAXException {
        // The stacks are created per document, so the same reader can parse several documents one
        // after another.
        elements = new Stack();
        texts = new Stack();
    }

    public void endDocument() throws SAXException {
        locator = null;
        elements = null;
    }

    public void startPrefixMapping(final String prefix, final String namespace) throws SAXException {
        // em principio este metodo não faz nada
    }

    public void endPrefixMapping(final String prefix) throws SAXException {
        // em principio este metodo não faz nada
    }

    public void startElement(final String namespace, final String name, final String qName, final Attributes attributes) throws SAXException {
        // Line and column are the locator's position when the start tag is reported, and
        // attributes are stored under their local names.
        final XmlElement element = new XmlElement(name, locator.getLineNumber(), locator.getColumnNumber());
        for (int i = 0; i < attributes.getLength(); i++) {
            element.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
        }
        // For <a>foo<b>bar</b>baz</a>, starting b saves a's buffer "foo" here and b collects
        // "bar"; endElement then restores "foo", and a ends with the text "foobaz".
        texts.push(text);
        text = null;
        elements.push(element);
        try {
            processor.startElement(element, element.getLine(), element.getColumn());
        } catch (final ValidationException e) {
            throw e;
        } catch (final SAXException e) {
            throw e;
        } catch (final Exception e) {
            final String message = (e.getLocalizedMessage() == null) ? e.getClass().getName() : e.getLocalizedMessage();
            throw new ValidationException("XML", message, element.getLine(), element.getColumn());
        }
    }

    public void endElement(final String namespace, final String name, final String qName) throws SAXException {
        final XmlElement element = (XmlElement) elements.pop();
        // Compares the local name of the end tag with the element popped from the stack.
        if (!element.getName().equals(name)) {
            throw new IllegalArgumentException(name + " != " + element.getName());
        }
        // An element with no character data keeps null text, which XmlElement.getText reports as
        // an empty string.
        if (text != null) {
            element.setText(text.toString());
            text = null;
        }
        text = (StringBuffer) texts.pop();
        try {
            processor.endElement(element, element.getLine(), element.getColumn());
        } catch (final ValidationException e) {
            throw e;
        } catch (final SAXException e) {
            throw e;
        } catch (final Exception e) {
            final String message = (e.getLocalizedMessage() == null) ? e.getClass().getName() : e.getLocalizedMessage();
            throw new ValidationException("XML", message, element.getLine(), element.getColumn(), e);
        }
    }

    public void characters(final char[] chars, final int off, final int len) throws SAXException {
        if (text == null) {
            text = new StringBuffer(len);
        }
        text.append(chars, off, len);
    }

    /**
     * Whitespace that the parser marks as ignorable is not added to element text.
     */
    public void ignorableWhitespace(final char[] chars, final int off, final int len) throws SAXException {
        // em principio este metodo não faz nada
    }

    public void processingInstruction(final String s, final String s1) throws SAXException {
        // Any processing instruction in the document stops the parse with this exception.
        throw new SAXException("Processing Instructions not allowed");
    }

    public void skippedEntity(final String entity) throws SAXException {
        // em principio este metodo não faz nada
    }
}
