package pt.opensoft.search;

import java.io.File;
import java.util.List;

import pt.opensoft.logging.Logger;

/**
 * Cria um indice e indexa ficheiros (ou pastas) nele.
 */
public interface Indexer {

    void create(File index) throws Exception;

    void index(File file) throws Exception;

    void close() throws Exception;

    /**
     * This is a raw List; its element type is not fixed here.
     */
    void setExtensions(List extensions);

    void setLogger(Logger logger);
}
