package pt.opensoft.search;

/**
 * Um resultado de uma pesquisa.
 */
public interface Hit {

    /**
     * The scale of the score depends on the Searcher implementation.
     */
    float score();

    String summary();

    String title();

    String url();
}
