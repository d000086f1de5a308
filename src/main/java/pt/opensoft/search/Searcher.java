package pt.opensoft.search;

import java.util.List;

/**
 * Pesquisa um indice; devolve uma lista de {@link Hit}.
 */
public interface Searcher {

    /**
     * A raw List is returned; callers cast each element to Hit.
     */
    List search(String line) throws Exception;

    void close() throws Exception;
}
