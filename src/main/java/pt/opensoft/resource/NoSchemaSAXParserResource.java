/*
 * Keeps one Xerces SAX parser per resource with DTD and schema validation switched off. start
 * installs the grammar-caching parser configuration as a system property once per class load, then
 * obtains the parser and clears the three validation features. stop drops the parser, so getParser
 * returns null before start and after stop.
 */
package pt.opensoft.resource;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import pt.opensoft.logging.Logger;
import pt.opensoft.xml.SelectiveXMLGrammarCachingConfiguration;
import pt.opensoft.xml.XmlUtil;

public class NoSchemaSAXParserResource extends SimpleResource {

	private static boolean initializedOnce = false;

	public void start() throws ResourceException {
		initParser();
		forceNoSchema();
	}

	public void stop() throws ResourceException {
		super.stop();
		parser = null;
	}

	public void recycle() throws ResourceException {
		super.recycle();
	}

	private void initParser() {
		if (!initializedOnce) {
			// Set before the parser is created so Xerces can read the configuration class from it.
			System.setProperty("org.apache.xerces.xni.parser.XMLParserConfiguration", SelectiveXMLGrammarCachingConfiguration.class.getName());
			initializedOnce = true;
		}
		parser = XmlUtil.getSaxParser("org.apache.xerces.parsers.SAXParser");
	}

	private void forceNoSchema() {
		// If one feature is rejected, the later ones in this block are not set and the error is
		// only logged.
		try {
			parser.setFeature("http://xml.org/sax/features/validation", false);
			parser.setFeature("http://apache.org/xml/features/validation/schema", false);
			parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
		}
		catch (SAXNotRecognizedException e) {
			Logger.getDefault().error("Invalid property setting on xml parser.");
		}
		catch (SAXNotSupportedException e1) {
			Logger.getDefault().error("Not supported property setting on xml parser.");
		}
	}

	private XMLReader parser;

	public XMLReader getParser() {
		return parser;
	}

	public void release() throws ResourceException {
		super.release();
	}

}
