/*
 * Ant task that writes the change log of the current version from a cumulative input log. It
 * prints a header with the current version and today's date, then copies input lines while
 * dropping version header lines and "#GEEK:" lines, stopping at the first header that mentions
 * lastVersion; when lastVersion equals currentVersion there is no stop and the whole file is
 * copied.
 */
package pt.opensoft.ant;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import pt.opensoft.text.Regex;
import pt.opensoft.util.DateTime;

public class MakeChangeLog extends Task {

    /**
     * Version header lines: "Versão" with three dotted numbers and a four-two-two digit date in
     * parentheses, inside brackets.
     */
    private static final String VERSION_PATTERN = "\\[ *Versão [0-9]*\\.[0-9]*\\.[0-9]* \\([0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]\\)\\ *].*";

    /**
     * Technical notes, dropped from the output.
     */
    private static final String TECNICAL_PATTERN = "#GEEK:.*";

    private String inputFilePath = null;

    private String outputFilePath = null;

    private String lastVersion = null;

    private String currentVersion = null;

    public MakeChangeLog() {
    }

    public void setInputFilePath(String inputFilePath) {
        this.inputFilePath = inputFilePath;
    }

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * All four attributes are checked before any file is opened.
     */
    public void execute() throws BuildException {
        if (this.inputFilePath == null) {
            throw new BuildException("MUST DEFINE 'inputFilePath' ATTRIBUTE");
        }
        if (this.outputFilePath == null) {
            throw new BuildException("MUST DEFINE 'outputFilePath' ATTRIBUTE");
        }
        if (this.lastVersion == null) {
            throw new BuildException("MUST DEFINE 'lastVersion' ATTRIBUTE");
        }
        if (this.currentVersion == null) {
            throw new BuildException(
                    "MUST DEFINE 'currentVersion' ATTRIBUTE");
        }
        try {
            DateTime now = new DateTime();
            Regex version = new Regex(VERSION_PATTERN);
            Regex geek = new Regex(TECNICAL_PATTERN);
            // Both files use ISO-8859-1, so the accented header text is written in the same
            // encoding it is read in.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(this.inputFilePath), "ISO-8859-1"));
            PrintStream writer = new PrintStream(new FileOutputStream(
                    this.outputFilePath), false, "ISO-8859-1");
            writer.println("[Versão " + this.currentVersion + " ("
                    + now.formatDate() + ")]");
            writer.println();
            // Equal versions leave no header to stop at, so everything up to end of file is
            // copied.
            boolean fullFile = lastVersion.equals(currentVersion);
            // copy lines, skipping version headers and technical notes, until the last version's header is found
            String line = reader.readLine();
            // The stop test is a substring search of lastVersion inside a header line; lines
            // before it are copied or dropped.
            while (line != null
                    && (fullFile || !version.matches(line) || line
                            .indexOf(this.lastVersion) == -1)) {
                // Headers of the newer versions are dropped, so the output keeps only the header
                // written above.
                if (version.matches(line)) {
                    line = reader.readLine();
                } else if (geek.matches(line)) {
                    line = reader.readLine();
                } else {
                    writer.println(line);
                    line = reader.readLine();
                }
            }
            reader.close();
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            throw new BuildException(e);
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }
}
