package pt.opensoft.html;

import java.io.File;
import java.io.IOException;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.LineProcessor;
import pt.opensoft.util.StringUtil;

/**
 * Utility class for converting latin text into Html text.
 */
public class LatinToHtml implements LineProcessor {

    /**
     * Delegate.
     */
    protected static final LineProcessor processor = new LatinToHtml();

    /**
     * @see pt.opensoft.io.LineProcessor#process(String)
     */
    public String process(final String line) {
        // Each file line goes through the one-argument StringUtil.toHtml, while toHtml(String)
        // below passes false explicitly.
        return StringUtil.toHtml(line);
    }

    /**
     * Converts the specified file into an HTML file.
     *
     * @param file
     *            The file to be converted.
     *
     * @throws IOException
     *             IO related exceptions.
     */
    public static void toHtml(final File file) throws IOException {
        // The class holds no state, so the single static processor is shared by every call.
        FileUtil.process(file, processor);
    }

    /**
     * Converts the given Latin text into an HTML equivalent string. In doing so this method will not replace special
     * HTML characters.
     *
     * @param ascii
     *            The Latin text to be converted.
     *
     * @return An HTML equivalent string for the given Latin text.
     *
     * @see StringUtil#toHtml(String, boolean)
     */
    public static String toHtml(final String ascii) {
        return StringUtil.toHtml(ascii, false);
    }
}
