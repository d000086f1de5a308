/*
 * Adapts one ranked entry of a Lucene Hits result to the Hit interface. It reads the score and the
 * stored summary, title and url fields on demand, through the shared Hits object and the entry's
 * position.
 */
package pt.opensoft.search;

import java.io.IOException;

import org.apache.lucene.search.Hits;

public class LuceneHit implements Hit {

    protected Hits hits;
    /**
     * Zero-based rank within hits, from 0 to hits.length() - 1.
     */
    protected int  i;

    public LuceneHit(Hits hits, int i) {
        this.hits = hits;
        this.i = i;
    }

    public float score() {
        try {
            return hits.score(i);
        } catch (IOException e) {
            // Lucene's IOException becomes unchecked here, keeping only its message.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String summary() {
        try {
            return hits.doc(i).get("summary");
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }

    }

    public String title() {
        try {
            return hits.doc(i).get("title");
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String url() {
        try {
            return hits.doc(i).get("url");
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String toString() {
        return title() + " " + url() + " " + score();
    }

}
