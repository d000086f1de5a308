package pt.opensoft.dmo;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import pt.opensoft.dbaccess.ParseDDL;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;

/**
 * Helper for code generation: maps SQL column types to JDBC and Java types through the types table
 * for the given server, and builds access modifiers, package directories and comment text.
 */
public class StoredProcedureGeneratorUtil {

    //
    // Constants
    // ------------------------------------------------------------------------

    private static final String IN                = "in";
    private static final String OUT               = "out";
    private static final String PUBLIC            = "public";
    private static final String PROTECTED         = "protected";
    private static final String DECIMAL           = "Types.DECIMAL";
    private static final String INTEGER           = "Types.INTEGER";
    private static final String FLOAT             = "Types.FLOAT";
    private static final String NUMERIC           = "Types.NUMERIC";
    private static final String DATE              = "Types.DATE";
    private static final String ARRAY             = "Types.ARRAY";

    private static final int GETTER                      = 1;
    private static final int SETTER                      = 2;

    private static final int DEFAULT_COLUMN_WIDTH   = 80;
    private static final String DEFAULT_SEPARTOR    = " *";
    private static final int SMALL_COMMENT_SIZE     = 50;

    //
    // Instance Variables
    // ------------------------------------------------------------------------

    private Hashtable types;
    private String server;

    //
    // Constructors
    // ------------------------------------------------------------------------

    protected StoredProcedureGeneratorUtil(String server, Hashtable types) {

        this.types = types;
        this.server = server;
    }

    //
    // Class Methods and Functions
    // ------------------------------------------------------------------------

    public String firstToUp(String text) {

        // Upper-cases only the first character, so "name" becomes "Name". The text must not be
        // empty: charAt(0) on "" throws StringIndexOutOfBoundsException.
        return ("" + (text.charAt(0))).toUpperCase() + text.substring(1);
    }

    public File convertJavaPath2File(File rootDirectory, String javaPackage) {

        File result = rootDirectory;

        // Each dot-separated package segment becomes one nested directory, so root and
        // "pt.opensoft.dmo" give root/pt/opensoft/dmo. StringTokenizer skips empty segments, and
        // an empty package returns the root unchanged.
        for (final StringTokenizer tokenizer = new StringTokenizer(javaPackage, "."); tokenizer.hasMoreTokens();) {

            result = new File(result, tokenizer.nextToken());
        }

        return result;
    }

    /**
     * The JDBC type decides the Java type. ARRAY returns the SQL type name itself, and any
     * unmatched type falls back to String.
     */
    public String getType(String sqltype) {

        String jdbcType = getJDBCType(sqltype);

        if (INTEGER.equals(jdbcType)) {

            return "int";
        } else if (FLOAT.equals(jdbcType)) {

            return "float";
        } else if (DECIMAL.equals(jdbcType)) {

            return "Number";
        } else if (NUMERIC.equals(jdbcType)) {

            // NUMERIC maps to the primitive long, while DECIMAL maps to Number.
            return "long";
        } else if (DATE.equals(jdbcType)) {

            return "DateTime";
        } else if (ARRAY.equals(jdbcType)) {

            return sqltype;
        }

        return "String";
    }

    /**
     * Returns the jdbctype specified by sqltype.
     * @param sqltype the column sqltype.
     * @return the jdbctype specified by sqltype.
     */
    public String getJDBCType(String sqltype) {

        return ParseDDL.getJdbcType(types, server, sqltype);
    }

    /**
     * Returns the getter access modifier according to the parameter type.
     * @return the getter access modifier according to the parameter type.
     */
    public String getGetterAccess(String parameterType) {
        return getAccessModifier(parameterType, GETTER);
    }

    /**
     * Returns the setter access modifier according to the parameter type.
     * @return the setter access modifier according to the parameter type.
     */
    public String getSetterAccess(String parameterType) {
        return getAccessModifier(parameterType, SETTER);
    }

    /**
     * Only in-getters and out-setters are protected. Any other parameter type, including null,
     * gives public, because equalsIgnoreCase is called on the constant.
     */
    private String getAccessModifier(String parameterType, int access) {

        // Getters of in parameters and setters of out parameters are protected
        if ((IN.equalsIgnoreCase(parameterType) && GETTER == access) || (OUT.equalsIgnoreCase(parameterType) && SETTER == access)) {
            return PROTECTED;
        } else {
            return PUBLIC;
        }
    }

    /**
     * Formats the comment commend in a nice way
     * @param comment
     * @return the comment
     */
    public String formatComment(String comment) {
        return formatComment(comment, DEFAULT_SEPARTOR, DEFAULT_COLUMN_WIDTH);
    }

    /**
     * Formats the comment commend in a nice way
     * @param comment
     * @return the comment
     */
    public String formatComment(String comment, String separator) {
        return formatComment(comment, separator, DEFAULT_COLUMN_WIDTH);
    }

    /**
     * Formats the comment commend in a nice way
     * @param comment
     * @return the comment
     */
    public String formatComment(String comment, String separator, int columnSize) {
        // The break text is the line separator followed by the separator, so with the defaults
        // every continuation line starts with " *".
        return StringUtil.insertSeparator(comment, SystemParameters.LINE_SEPARATOR + separator, columnSize);
    }

    /**
     * Returns a small comment version of the provided comment
     * @param comment
     * @return the small comment
     */
    public String smallComment(String comment) {
        // Comments longer than 50 characters are cut to their first 50 plus "...", 53 characters
        // in all. Anything of 50 characters or fewer is returned unchanged.
        if (!StringUtil.isEmpty(comment) && comment.length() > SMALL_COMMENT_SIZE)
            return comment.substring(0, SMALL_COMMENT_SIZE) + "...";
        return comment;
    }

}
