/*
 * Ant task that raises the last separator-delimited number of a version string and puts the result
 * in the project's "version" property. Without a file it reads and rewrites that property; with a
 * file it loads it as Java properties, increments its version entry and saves the file before
 * setting the property.
 */
package pt.opensoft.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Increments the "version" property, either in the project or in a properties file.
 */
public class IncVersion extends Task {
    private String separator = ".";
    /**
     * -1 turns skipping off; any other value is never produced by a plain increment, e.g. 13 makes
     * 12 become 14.
     */
    private int supersticious = -1;
    /**
     * A part at or above max rolls over to 0 and carries into the part before the separator.
     */
    private int max = 9;
    private File file;

    public IncVersion() {
    }

    public IncVersion(int supersticious) {
        this.setSupersticious(supersticious);
    }

    public void setFile(File theFile) {
        this.file = theFile;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setSupersticious(int supersticious) {
        this.supersticious = supersticious;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void execute() throws BuildException {
        // The project property must exist, since increment calls trim on it.
        if (this.file == null) {
            this.getProject().setProperty("version",
                    this.increment(this.getProject().getProperty("version")));
        } else {
            try {
                String newVersion = incFile(this.file);
                this.getProject().setProperty("version", newVersion);
            } catch (IOException e) {
                throw new BuildException(e);
            }
        }
    }

    public String incFile(File fileName) throws IOException {
        Properties props = new Properties();
        String incLine;
        FileInputStream fin = new FileInputStream(fileName);
        try {
            props.load(fin);
            String line;
            line = props.getProperty("version");
            if (line == null) {
                throw new BuildException(
                        "The file must have a version property!");
            }
            incLine = this.increment(line);
            props.setProperty("version", incLine);
        } finally {
            fin.close();
        }

        // Properties.store rewrites the whole file, so the original comments and key order are not
        // kept.
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            props.store(fos, "Version");
        } finally {
            fos.close();
        }
        return incLine;
    }

    public String increment(String oldVersion) {
        // A blank version stays blank instead of failing to parse.
        oldVersion = oldVersion.trim();

        // Manter brancos
        if (oldVersion.length() == 0) {
            return oldVersion;
        }

        int value;
        int offsetToSeparator;

        // With no separator, offset is -1, head is "" and tail is the whole string.
        offsetToSeparator = oldVersion.lastIndexOf(this.separator);

        String head = oldVersion.substring(0, Math.max(offsetToSeparator, 0));
        String tail = oldVersion.substring(offsetToSeparator + 1);

        // Converter para o inteiro
        value = Integer.parseInt(tail);

        // 0.9 + -> 0.10 + -> 1.0
        if ((offsetToSeparator != -1) && (value >= this.max)) {
            // With max 9, "1.9.9" becomes increment("1.9") + ".0", which is "2.0" + ".0", giving
            // "2.0.0"; a lone "9" has no separator and becomes "10".
            return this.increment(head) + this.separator + "0";
        }

        // += 1
        value++;

        // Supersticious
        if ((this.supersticious != -1) && (value == this.supersticious)) {
            value++;
        }

        return (offsetToSeparator == -1) ? String.valueOf(value) : head
                + this.separator + String.valueOf(value);
    }

}
