/*
 * Command-line front end that reads a server kind, a JDBC dispenser name, a command and its
 * arguments into static fields. It then sends the command to JDBCUtilMethods over a connection
 * obtained from ResourceManager. main must call getParams before ResourceManager.init and run,
 * because run and getDBConnection read the fields that getParams fills. Too few arguments or an
 * unknown command end in about(), which prints the usage and exits the process.
 */
package pt.opensoft.dbaccess;

import java.sql.SQLException;
import java.util.Vector;

import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;

public class JDBCUtil
{
    /**
     * Passed on to JDBCUtilMethods, where "informix" selects the Informix catalog query and
     * statement terminator, and any other value takes the sysobjects path; getParams always
     * overwrites this default.
     */
    private static String _server = "sqlserver";
    private static String _dispenserName;
    private static DBConnect _dbc = null;
    private static String _methodName = null;
    /**
     * Holds the arguments after the command, in order, and their meaning depends on the command:
     * dumpTable T -where id = 5 stores [T, -where, id, =, 5].
     */
    private static Vector _params = new Vector();

    private static final String DUMP_TABLE = "dumpTable";
    private static final String DUMP_TABLES = "dumpTables";
    private static final String EXECUTE_UPDATE = "executeUpdate";
    private static final String EXECUTE_QUERY = "executeQuery";

    /**
     * Command-line entry point of JDBCUtil
     * @param args  Arguments
     */
    public static void main(String args[]) throws java.io.IOException
    {
        getParams(args);
        ResourceManager.init(pt.opensoft.logging.Logger.getDefault());
        run();
    }

    /**
     * Ends the JVM with status 1 after printing the usage, so the callers in run need no return
     * after calling it.
     */
    public static void about()
    {
        System.out.println("Usage: DBCUtil <server> <jdbcDispenser> <command>");
        System.out.println();
        System.out.println("  server   sqlserver | informix");
        System.out.println("  jdbcDispenserName  the Name of a JDBCDispenser");
        System.out.println();
        System.out.println("  command:");
        System.out.println();
        System.out.println("    " + DUMP_TABLE   + " tableName  [-where <query>]");
        System.out.println("    " + DUMP_TABLES  + " [tableName ...]");
        System.out.println("    " + EXECUTE_UPDATE  + " fileName [rows] [catchexceptions]");
        System.out.println("    " + EXECUTE_QUERY + " fileName");
        System.out.println();

        System.exit(1);
    }

    public static void getParams(String[] args)
    {
        // Fewer than three arguments exit through about() before any array access.
        if (args.length < 3)
            about();

        _server = args[0];
        _dispenserName = args[1];
        _methodName =  args[2];

        for (int i = 3; i < args.length; i++)
            _params.addElement(args[i]);
    }

    public static DBConnect getDBConnection() throws SQLException
    {
        try
        {
            // Looks up the dispenser named on the command line and casts it to JDBCResource; a
            // ResourceException is rewrapped as SQLException so that run's single catch reports
            // it.
            JDBCResource res = (JDBCResource) ResourceManager.get(_dispenserName, 5000L);
            return res.getDBConnect();
        }
        catch (ResourceException e)
        {
            throw new SQLException ("getDBConnection::Unable to alocate JDBCConnection::" + e);
        }
    }

    /**
     * Command names match case-insensitively. Every exception, including SQL errors and a rows
     * argument that is not a number, is printed rather than rethrown.
     */
    public static void run()
    {
        try
        {
            if (_methodName.equalsIgnoreCase(DUMP_TABLE))
            {
                DBConnect dbc = getDBConnection();
                if (_params.size() == 0)
                    about();
                else if (_params.size() == 1)
                    JDBCUtilMethods.dumpTable(dbc, (String) _params.elementAt(0), _server);
                else if (_params.size() > 1)
                {
                    // The second argument must be the literal -where, and the rest are rejoined
                    // with a leading space each, so [T, -where, id, =, 5] becomes the condition "
                    // id = 5".
                    if (((String) _params.elementAt(1)).equalsIgnoreCase("-where"))
                    {
                        String query = "";
                        for (int i = 2; i < _params.size(); i++)
                        {
                            query += " " + (String) _params.elementAt(i);
                        }
                        JDBCUtilMethods.dumpTable(dbc, (String) _params.elementAt(0), _server, query);
                    }
                    else
                        about();
                }
            }
            else if (_methodName.equalsIgnoreCase(DUMP_TABLES))
            {
                DBConnect dbc = getDBConnection();
                if (_params.size() == 0)
                    JDBCUtilMethods.dumpTables(dbc, _server);
                else
                    JDBCUtilMethods.dumpTables(dbc, _params, _server);
            }
            else if (_methodName.equalsIgnoreCase(EXECUTE_UPDATE))
            {
                // Commit batch size passed to executeUpdate when no second argument is given.
                int rows = 100;
                if (_params.size() == 0)
                    about();

                if (_params.size() > 1)
                    rows = Integer.parseInt((String) _params.elementAt(1));

                boolean catchExceptions = false;
                // Only the exact lowercase word catchexceptions turns on per-statement error
                // tolerance.
                if (_params.size() > 2)
                    catchExceptions = ((String) _params.elementAt(2)).equals("catchexceptions");

                String filename = (String) _params.elementAt(0);

                DBConnect dbc = getDBConnection();
                JDBCUtilMethods.executeUpdate(dbc, filename, rows, catchExceptions);
            }
            else if (_methodName.equalsIgnoreCase(EXECUTE_QUERY))
            {
                if (_params.size() == 0)
                    about();

                String filename = (String) _params.elementAt(0);

                DBConnect dbc = getDBConnection();
                JDBCUtilMethods.executeQuery(dbc, filename);
            }
            else
                about();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
}
}
