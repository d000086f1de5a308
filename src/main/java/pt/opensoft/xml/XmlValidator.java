/*
 * Validates an XML document by parsing it with an XmlReader that calls back into the subclass
 * startElement and endElement, while this class also serves as the parser's error handler. Errors
 * are collected through AbstractValidator's error method, and validate returns getErrors once
 * parsing stops.
 */
package pt.opensoft.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pt.opensoft.field.AbstractValidator;
import pt.opensoft.field.MaxErrorsExceededException;
import pt.opensoft.field.ValidationException;

public abstract class XmlValidator extends AbstractValidator implements XmlProcessor, ErrorHandler {

    /**
     * The field initializer runs before the constructor body, so the reader exists when the
     * constructor registers this object as its error handler.
     */
    protected XmlReader reader = new XmlReader(this);

    public XmlValidator(final String name) {
        super(name);
        reader.setErrorHandler(this);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void setSchema(final String schemas) {
        reader.setSchema(schemas);
    }

    @Override
    public Vector validate(final Object value) {
        try {
            if (value instanceof File) {
                reader.parse((File) value);
            } else if (value instanceof InputStream) {
                reader.parse((InputStream) value);
            } else if (value instanceof Reader) {
                reader.parse((Reader) value);
            } else {
                throw new IllegalArgumentException("validate(" + value.getClass().getName() + ") not implemented");
            }
        } catch (final MaxErrorsExceededException e) {
        }
        // Ja foi dado o devido processamento ...
        catch (final SAXParseException e) {
        } catch (final SAXException e) {
            // SAX errors that are not parse errors, and checked exceptions such as IOException,
            // are recorded as a single error with no position.
            error(new ValidationException("XML", e.getLocalizedMessage()));
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            error(new ValidationException("XML", e.getLocalizedMessage()));
        }
        return getErrors();
    }

    public abstract void startElement(XmlElement element, int line, int column) throws Exception;

    public abstract void endElement(XmlElement element, int line, int column) throws Exception;

    //---------------------------------------------------------------------------
    //-- implement the ErrorHandler interface
    //
    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored"})
    public void warning(final SAXParseException e) throws SAXException {
        error(new ValidationException("XML", e.getLocalizedMessage(), e.getLineNumber(), e
                .getColumnNumber()));
    }

    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored"})
    public void error(final SAXParseException e) throws SAXException {
        error(new ValidationException("XML", e.getLocalizedMessage(), e.getLineNumber(), e
                .getColumnNumber()));
        // Rethrowing ends the parse at the first recoverable error instead of collecting further
        // ones.
        throw e;
    }

    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored"})
    public void fatalError(final SAXParseException e) throws SAXException {
        error(new ValidationException("XML", e.getLocalizedMessage(), e.getLineNumber(), e
                .getColumnNumber()));
        e.printStackTrace();
        throw e;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setEntityResolver(final EntityResolver resolver) {
        reader.setEntityResolver(resolver);
    }
}
