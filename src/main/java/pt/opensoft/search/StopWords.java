package pt.opensoft.search;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Palavras a ignorar na indexacao e na pesquisa, lidas de um stream (ISO-8859-1) com uma palavra por linha.
 */
public class StopWords {

    protected String[] stopWords;

    public StopWords(InputStream in) throws IOException {
        // Every byte maps to exactly one character.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859_1"));
        List words = new ArrayList();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Words are trimmed and lowercased with the default locale; duplicates are kept.
                line = line.trim().toLowerCase();
                if (line.length() > 0) words.add(line);
            }
        } finally {
            // Closing the reader also closes the given stream.
            reader.close();
        }
        stopWords = (String[]) words.toArray(new String[words.size()]);
    }

    public String[] getStopWords() {
        // The internal array itself is returned, so changes made through it affect this instance.
        return stopWords;
    }
}
