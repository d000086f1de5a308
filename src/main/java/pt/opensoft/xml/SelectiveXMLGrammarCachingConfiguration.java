package pt.opensoft.xml;

import org.apache.xerces.parsers.XMLGrammarCachingConfiguration;

/**
 * Configuração do Xerces que guarda em cache as gramáticas (DTD e schemas) lidas, para não serem lidas de novo por
 * cada parser criado. Activada pela propriedade de sistema org.apache.xerces.xni.parser.XMLParserConfiguration.
 */
public class SelectiveXMLGrammarCachingConfiguration extends XMLGrammarCachingConfiguration {

    /**
     * Xerces creates the configuration by class name from the system property, so a public
     * no-argument constructor must remain.
     */
    public SelectiveXMLGrammarCachingConfiguration() {
        super();
    }
}
