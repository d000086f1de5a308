/*
 * Builds a small folder of HTML, text and PDF files plus a .doc file, indexes it with
 * LuceneIndexer into a temporary index, and searches it with LuceneSearcher. The searches check
 * plain terms, the word operators e, ou and nao, and stop-word removal. Indexer and searcher each
 * read the same stop-word list from their own stream. The index is created, filled and closed
 * before the searcher opens it.
 */
package pt.opensoft.search;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

public class LuceneTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One stop word per line; a search for de alone must therefore find nothing.
     */
    private static final String STOP_WORDS = "o\na\nde\n";

    private void write(File file, String text) throws Exception {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "ISO8859_1");
        out.write(text);
        out.close();
    }

    /**
     * Turns hits into file names: the file: prefix is stripped from each hit's url before the name
     * is taken, and sorting removes any dependence on ranking order.
     */
    private List<String> names(Searcher searcher, String line) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object hit : searcher.search(line)) {
            names.add(new File(((Hit) hit).url().replaceFirst("^file:", "")).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void indexesHtmlTxtAndPdfAndSearchesWithPortugueseOperators() throws Exception {
        File docs = tmp.newFolder("docs");
        write(new File(docs, "imposto.html"), "<html><head><title>Imposto</title></head><body>O reembolso de IVA anual</body></html>");
        write(new File(docs, "notas.txt"), "notas sobre o reembolso trimestral");
        // This file contains reembolso, but its extension is not in the list given to the indexer,
        // so it never appears in any result.
        write(new File(docs, "ignorado.doc"), "reembolso");
        // The PDF is generated with the com.lowagie library, so the indexer has to extract its
        // text from a real PDF.
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, new FileOutputStream(new File(docs, "guia.pdf")));
        pdf.open();
        pdf.add(new Paragraph("Guia da declaracao anual de IVA"));
        pdf.close();

        File index = new File(tmp.getRoot(), "index");
        Indexer indexer = new LuceneIndexer(new ByteArrayInputStream(STOP_WORDS.getBytes()), Arrays.asList("html", "txt", "pdf"));
        indexer.create(index);
        indexer.index(docs);
        indexer.close();

        Searcher searcher = new LuceneSearcher(index, new ByteArrayInputStream(STOP_WORDS.getBytes()));
        assertEquals("[imposto.html, notas.txt]", names(searcher, "reembolso").toString());
        // Worked case: iva and anual both occur in imposto.html and guia.pdf, while notas.txt has
        // neither word.
        assertEquals("[guia.pdf, imposto.html]", names(searcher, "iva e anual").toString());
        assertEquals("[guia.pdf, notas.txt]", names(searcher, "trimestral ou guia").toString());
        // nao drops notas.txt, the only file that contains trimestral.
        assertEquals("[imposto.html]", names(searcher, "reembolso nao trimestral").toString());
        assertEquals("[]", names(searcher, "de").toString());
        // imposto.html is the only match; its title comes from the HTML title element and its
        // summary from the body text.
        Hit hit = (Hit) searcher.search("reembolso e anual").get(0);
        assertEquals("Imposto|O reembolso de IVA anual", hit.title() + "|" + hit.summary().trim());
        searcher.close();
    }
}
