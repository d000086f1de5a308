/*
 * Runs text queries against the contents field of an index, analyzed with a stop-word
 * StandardAnalyzer. It returns one LuceneHit per match in Lucene's ranked order. The IndexSearcher
 * opened in the constructor serves every search and stays open until close, and each LuceneHit
 * reads its fields through it.
 */
package pt.opensoft.search;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

import pt.opensoft.util.StringUtil;

public class LuceneSearcher implements Searcher {

    protected Analyzer analyzer;
    protected IndexSearcher searcher;

    public LuceneSearcher(File index, InputStream stopWordsStream) throws Exception {
        this(index, new StopWords(stopWordsStream));
    }

    public LuceneSearcher(File index, StopWords stopWords) throws Exception {
        analyzer = new StandardAnalyzer(stopWords.getStopWords());
        searcher = new IndexSearcher(index.getPath());
    }

    public List search(String line) throws Exception {
        // Lowercasing first lets the Portuguese connectives below match in any case. Their
        // surrounding spaces keep them from matching inside words, so "casa e carro" becomes "casa
        // AND carro". A connective at the very start or end of the line is left as a plain term.
        line = line.toLowerCase();
        line = StringUtil.replace(line, " e ", " AND ");
        line = StringUtil.replace(line, " ou ", " OR ");
        line = StringUtil.replace(line, " nao ", " NOT ");
        line = StringUtil.replace(line, " n\u00e3o ", " NOT ");
        Query query = QueryParser.parse(line, "contents", analyzer);
        Hits hits = searcher.search(query);

        List list = new ArrayList(hits.length());

        for (int i = 0; i < hits.length(); i++) {
            Hit hit = new LuceneHit(hits, i);
            list.add(hit);
        }

        return list;
    }

    public void close() throws Exception {
        searcher.close();
    }

    public static void main(String[] args) throws Exception {
        StopWords stopWords = new StopWords(new FileInputStream("StopWords.txt"));
        Searcher searcher = new LuceneSearcher(new File("index"), stopWords);
        List result = searcher.search("+declara\u00e7\u00e3o +anual");
        for (int i = 0; i < result.size(); i++) {
            Hit hit = (Hit) result.get(i);
            System.out.println(hit);
        }
    }

}
