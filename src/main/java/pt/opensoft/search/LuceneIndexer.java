/*
 * Builds a Lucene index from files on disk. create opens an IndexWriter with a StandardAnalyzer
 * built from the stop words. index then walks a file or a directory tree in sorted name order,
 * filters each file by extension, turns it into a Document and adds it. close optimizes the index
 * and then closes the writer. create must come before index or close, since writer is assigned
 * only in open.
 */
package pt.opensoft.search;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.demo.HTMLDocument;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.pdfbox.searchengine.lucene.LucenePDFDocument;

import pt.opensoft.logging.Logger;

public class LuceneIndexer implements Indexer {

    protected Logger logger = Logger.getDefault();
    protected IndexWriter writer;
    protected Analyzer analyzer;

    /**
     * Used when no extensions list is given; a null or empty list accepts every file.
     */
    protected List extensions = Arrays.asList(new String[] { "html", "htm", "txt" });

    public LuceneIndexer(InputStream stopWordsStream, List extensions) throws Exception {
        this(new StopWords(stopWordsStream), extensions);
    }

    public LuceneIndexer(InputStream stopWordsStream) throws Exception {
        this(new StopWords(stopWordsStream));
    }

    public LuceneIndexer(StopWords stopWords, List extensions) {
        analyzer = new StandardAnalyzer(stopWords.getStopWords());
        this.extensions = extensions;
    }

    public LuceneIndexer(StopWords stopWords) {
        analyzer = new StandardAnalyzer(stopWords.getStopWords());
    }

    public void close() throws Exception {
        try {
            writer.optimize();
        } finally {
            // The writer is closed even when optimize throws.
            writer.close();
        }

    }

    public void create(File index) throws Exception {
        open(index, true);
    }

    public void index(File file) throws Exception {

        if (file.isDirectory()) {
            String[] filenames = file.list();
            Arrays.sort(filenames);
            for (int i = 0; i < filenames.length; i++) {
                String filename = filenames[i];
                index(new File(file, filename));
            }
            return;
        }

        // The test is a bare suffix match without a dot and is case-sensitive, so page.xhtml
        // passes as html. A PDF passes only if pdf is in the list.
        if (!isValidExtension(file.getPath())) return;

        Document doc = getDocument(file);
        // getDocument returns null only for a PDF whose parsing threw IOException; that file is
        // logged and skipped, and the walk goes on.
        if (doc != null) {
            writer.addDocument(doc);
            logger.fine("added " + doc.get("url"));
        } else
            logger.fine("not added " + file.getPath());

    }

    /**
     * Builds the Lucene document for the given file: PDF files are parsed as PDF,
     * all others as HTML. Returns null if a PDF cannot be read.
     */
    private Document getDocument(File file) throws Exception {
        Document doc = null;
        // The PDF test uses the lowercased path, so Report.PDF is parsed as PDF once it passes the
        // extension filter.
        if (file.getPath().toLowerCase().endsWith("pdf")) {
            try {
                doc = LucenePDFDocument.getDocument(file);
            } catch (IOException e) {
            }

        } else {
            doc = HTMLDocument.Document(file);
            // The path field of the HTML document is copied into a stored, unindexed url field,
            // which LuceneHit.url reads back.
            doc.add(new Field("url", doc.get("path"), Field.Store.YES, Field.Index.NO));
        }
        return doc;
    }

    protected boolean isValidExtension(String filename) {
        if (extensions == null) return true;
        if (extensions.size() == 0) return true;

        for (int i = 0; i < extensions.size(); i++) {
            String ext = (String) extensions.get(i);
            if (filename.endsWith(ext)) return true;
        }
        return false;
    }

    protected void open(File index, boolean create) throws Exception {
        writer = new IndexWriter(index, analyzer, create);

        // Allows up to 1000000 terms per field, so long files are not cut off early.
        writer.maxFieldLength = 1000000;

    }

    public void setExtensions(List extensions) {
        this.extensions = extensions;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

}
