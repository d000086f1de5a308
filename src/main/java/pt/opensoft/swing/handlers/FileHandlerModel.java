/*
 * Holds an attached file by its path string. EmbeddedFileHandler builds one for the temporary file
 * it writes, and FileChooserCellRenderer shows its name with the full path in the tooltip.
 */
package pt.opensoft.swing.handlers;

import java.io.File;

/**
 * Um ficheiro anexado que está no disco.
 */
public class FileHandlerModel implements FieldHandlerModel {

    private final String pathname;

    public FileHandlerModel(String pathname) {
        this.pathname = pathname;
    }

    public String getPathname() {
        return pathname;
    }

    @Override
    public String getName() {
        return new File(pathname).getName();
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use the whole path, so two files with the same name in different
        // folders are not equal.
        return other instanceof FileHandlerModel && ((FileHandlerModel) other).pathname.equals(pathname);
    }

    @Override
    public int hashCode() {
        return pathname.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
