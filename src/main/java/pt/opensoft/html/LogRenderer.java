/*
 * Renders the tail of a log file as an HTML table with one row per log entry. renderTail writes
 * the header row, then passes itself as the line processor to FileUtil.processTail, which calls
 * process for each line. process appends rows and cells to the same underlying renderer, and
 * renderTail then closes the table and returns the accumulated text through reset. The row counter
 * lineNum is instance state shared by every process call, and renderTail does not clear it.
 */
package pt.opensoft.html;

import java.io.File;
import java.util.StringTokenizer;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.LineProcessor;
import pt.opensoft.util.StringUtil;

/**
 * This <I>HtmlRenderer</I> implementation provides methods for formatting and renderer log information in HTML format.
 *
 */
public class LogRenderer extends HtmlRenderer implements LineProcessor {
    /**
     * These level letters are matched against the upper-cased second character of a line's first
     * bracket group, so "[e]" also counts as ERROR.
     */
    protected static final  char ERROR = 'E';
    protected static final char WARNING = 'W';
    protected static final char INFO = 'I';

    /**
     * Counts rendered rows; when the count is even, the row gets the grey background.
     */
    protected int lineNum = 0;

    public LogRenderer() {
        super();
    }

    /**
     * Renders the tail end of the given file.
     *
     * @param file
     *            The file to render from.
     * @param kbytes
     *            The number of kilobytes to show from the end of the file.
     *
     * @return The renderer's contents.
     *
     * @throws Exception
     *             If the file cannot be processed.
     */
    public String renderTail(final File file, final int kbytes) throws Exception {
        startTable("border=0 cellpadding=2 cellspacing=1 width=100%");
        startTR();
        th("style='background: darkblue;'", "");
        th("style='background: darkblue; color: white;'", "Date / Time");
        th("style='background: darkblue; color: white;'", "Ellapsed");
        th("style='background: darkblue; color: white;'", "App");
        th("style='background: darkblue; color: white;'", "Trx");
        th("style='background: darkblue; color: white;'", "Utilizador");
        th("align=left style='background: darkblue; color: white;'", "&nbsp;&nbsp;Message");
        endTR();

        // The cast turns the byte count into a long before multiplying, so a large kbytes does not
        // overflow int; 4 kbytes asks for the last 4096 bytes.
        FileUtil.processTail(file, ((long) kbytes) * 1024, this, false);

        endTable();

        return reset();
    }

    /**
     * Formats the given line for HTML rendering.
     *
     * @param line
     *            The log line to be formatted.
     *
     * @return The processed line.
     */
    public String process(final String line) {
        String color = "style='color: black;'";

        // Blank or null lines produce no row and are returned unchanged.
        if (line == null || line.trim().length() == 0) {
            return line;
        }

        // A structured entry starts with '[' and has ']' at two different positions, meaning at
        // least two bracket groups; any other line is handled as free text or a continuation.
        if (line.charAt(0) == '[' && line.indexOf(']') != line.lastIndexOf(']')) {
            lineNum++;
            startTR(lineNum % 2 == 0 ? "style='background: #CCCCCC;'" : "");

            String tag = line.substring(0, line.indexOf("]") + 1);
            char type = Character.toUpperCase(tag.charAt(1));
            switch (type) {
                case ERROR: {
                    color = "style='color: red;'";
                    break;
                }
                case INFO: {
                    color = "style='color: blue;'";
                    break;
                }
                case WARNING: {
                    color = "style='color: orange;'";
                    break;
                }
                default: {
                    color = "style='color: gray;'";
                    break;
                }
            }

            int pos = line.lastIndexOf(']');
            // Only the bracketed prefix is tokenized, and StringTokenizer drops empty tokens, so
            // the text between two groups becomes its own token, which the bare nextToken calls
            // skip. For "[I] [10:00] [12] [APP] [tx] [5] msg" the tokens are I, space, 10:00,
            // space, 12, space, APP, space, tx, space, 5.
            StringTokenizer st = new StringTokenizer(line.substring(0, pos + 1), "[]");
            td("align=center nowrap " + color, st.nextToken());
            st.nextToken();

            td("align=center nowrap " + color, st.nextToken());

            // When a line has only the level and time groups, the else branch fills the four
            // remaining columns with blanks.
            if (st.hasMoreTokens()) {
                st.nextToken();
                String token = st.nextToken();
                // A numeric token fills the elapsed column and the following token is read;
                // otherwise the token is kept for the next column.
                if (StringUtil.isNumeric(token.trim())) {
                    td("align=right nowrap " + color, token);
                    st.nextToken();
                    token = st.nextToken();
                } else {
                    td("nowrap", "&nbsp;");
                }
                // An all-upper-case token that has more groups after it fills the App column;
                // otherwise it is carried to the next column.
                if (token.toUpperCase().equals(token) && st.hasMoreTokens()) {
                    td("nowrap " + color, token);
                    st.nextToken();
                    token = st.nextToken();
                } else {
                    td("nowrap", "&nbsp;");
                }
                td("nowrap " + color, token);
                if (st.hasMoreTokens()) {
                    st.nextToken();
                    token = st.nextToken();
                    // The last column accepts a plain number or two numbers joined by '/', such as
                    // 3/7.
                    if (token.indexOf("/") == -1 && StringUtil.isNumeric(token.trim())) {
                        td("nowrap " + color, token);
                    } else if (token.indexOf("/") != -1 && StringUtil.isNumeric(token.substring(token.indexOf("/") + 1))
                            && StringUtil.isNumeric(token.substring(0, token.indexOf("/")))) {
                        td("nowrap " + color, token);
                    }
                } else {
                    td("nowrap", "&nbsp;");
                }
            } else {
                td("nowrap", "&nbsp;");
                td("nowrap", "&nbsp;");
                td("nowrap", "&nbsp;");
                td("nowrap", "&nbsp;");
            }
            td(color, line.substring(pos + 1));
        } else {
            if (line.indexOf("Exception") != -1 || line.indexOf("\tat ") != -1) {
                color = "style='color: red;'";
            }
            // Lines containing a tab followed by "at" are stack frames. They start no row and are
            // appended to the cell opened by an earlier line.
            if (line.indexOf("\tat") == -1) {
                lineNum++;
                startTR(lineNum % 2 == 0 ? "style='background: #CCCCCC;'" : "");
                startTD("colspan=7 " + color);
                if (line.indexOf("Exception") != -1 || line.indexOf("\tat") != -1) {
                    text("<PRE>", false);
                }
            }
            text(line);
        }

        return line;
    }
}
