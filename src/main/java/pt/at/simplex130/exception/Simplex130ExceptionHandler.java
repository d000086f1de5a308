/*
 * Gives the inherited event exception handler the application's name, version and internal
 * version. Each value is read from the Simplex130Parameters singleton at the moment it is asked
 * for, not cached in this class.
 */
package pt.at.simplex130.exception;

import pt.at.simplex130.Simplex130Parameters;
import pt.opensoft.taxclient.ui.exception.EventExceptionsHandler;

/**
 * Class responsável por todo o tratamento de exceptions.
 */
public class Simplex130ExceptionHandler extends EventExceptionsHandler
{
    @Override
    protected String getAppTitle()
    {
        return Simplex130Parameters.instance().getAppName();
    }

    @Override
    protected String getAppVersion()
    {
        return Simplex130Parameters.instance().getAppVersion();
    }

    @Override
    protected String getAppInternalVersion()
    {
        return Simplex130Parameters.instance().getAppInternalVersion();
    }
}
