/*
 * Holds error messages read from a classpath resource. load builds a new instance and replaces the
 * static one. instance() returns null until load has run.
 */
package pt.at.simplex130.util;

import java.io.InputStream;

import pt.opensoft.taxclient.app.ErrorsParameters;

public class Simplex130ErrorsParameters extends ErrorsParameters
{
    public static Simplex130ErrorsParameters instance = null;

    public static synchronized Simplex130ErrorsParameters instance()
    {
        return instance;
    }

    public static void load(String parametersFileName)
    {
        // A name without a leading slash resolves relative to this class's package, so
        // "error.properties" is looked up beside this class.
        final InputStream paramInput = Simplex130ErrorsParameters.class.getResourceAsStream(parametersFileName);
        instance = new Simplex130ErrorsParameters(paramInput);
    }

    /**
     * Construtor protected para fazer ErrorsParameters Singleton
     * @param paramInput
     */
    protected Simplex130ErrorsParameters(InputStream paramInput)
    {
        read(paramInput);
    }
}
