/*
 * Static helpers that run SQL scripts, print query results as text tables, and export or copy
 * table contents as INSERT statements through a DBConnect. The script readers join lines into a
 * buffer until a terminating semicolon, then send the buffer as one statement. The dump and copy
 * paths read each row with getString and turn it into a Record of TableFields. They then ask the
 * Record for its insert clause, which is printed or executed on a second connection. Commits are
 * explicit: executeUpdate and copyTable commit in batches and once more at the end, and loadTables
 * commits once after all files.
 */
package pt.opensoft.dbaccess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import pt.opensoft.util.StringUtil;

public class JDBCUtilMethods
{
    /**
     * Runs the script without catchException, so the first SQLException stops it.
     */
    public static void executeUpdate ( DBConnect dbc, String filename, int rows)
                throws Exception
    {
        executeUpdate ( dbc, filename, rows, false);
    }

    /**
     * A statement ends only on a line whose last character is ';', so trailing spaces after the
     * semicolon keep the statement open. With catchException a failing statement is printed and
     * skipped; without it, the SQLException is rethrown with the line counter appended.
     */
    public static void executeUpdate ( DBConnect dbc, String filename, int rows, boolean catchException)
                throws Exception
    {
        int rowCount = 1;
        // Countdown to the next batch commit; because it is tested before it is decremented, a
        // commit follows every rows+1 statements, e.g. rows 100 commits after statements 101, 202
        // and so on.
        int tempRows = rows;
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(filename));

        try
        {
            String line=reader.readLine();

            while (line!=null)
            {
                rowCount++;
                sb.append(line);
                sb.append(" ");

                if (line.length() != 0 && line.charAt(line.length() - 1) == ';')
                {
                    if (catchException)
                    {
                        try
                        {
                            dbc.executeUpdateString(sb.toString());
                        }
                        catch (SQLException e)
                        {
                           e.printStackTrace();
                        }
                    }
                    else
                        dbc.executeUpdateString(sb.toString());

                    sb.setLength(0);

                    if (tempRows-- == 0)
                    {
                        dbc.commit();
                        tempRows = rows;
                    }
                }

                line=reader.readLine();
            }
        }
        catch (SQLException e)
        {
            throw new SQLException(e.toString() + " reading line:" + rowCount);
        }
        finally
        {
            reader.close();
            // This commit runs even when a statement failed, so statements executed before the
            // failure are committed.
            dbc.commit();
        }
    }

    /**
     * Unlike executeUpdate, a ';' anywhere in a line ends the statement, and each statement's
     * result set is printed as a fixed-width table before the next line is read.
     */
    public static void executeQuery ( DBConnect dbc, String filename)
                throws Exception
    {
        StringBuffer sb = new StringBuffer();
        int rowCount = 1;
        ResultSet results = null;
        BufferedReader reader = new BufferedReader(new FileReader(filename));

        try
        {
            String line= reader.readLine();

            while (line!=null)
            {
                rowCount++;
                sb.append(line);
                sb.append(" ");


                if (line.indexOf(';') != -1)
                {
                    results = dbc.executeQueryString(sb.toString());

                    try
                    {
                        sb.setLength(0);

                        ResultSetMetaData rSetData = results.getMetaData();
                        int columns = rSetData.getColumnCount();
                        int[] columnLens = new int[columns];

                        for (int i = 1; i <= columns; i++)
                        {
                            String columnLabel = rSetData.getColumnLabel(i);
                            // Each column is as wide as the larger of its label length and its
                            // display size: label ID with display size 10 gives width 10, and
                            // padSpaces then gets 10 - 2 + 1 = 9, which leaves one space between
                            // columns.
                            columnLens[i-1] = Math.max(columnLabel.length(), rSetData.getColumnDisplaySize(i));
                            System.out.print(columnLabel + StringUtil.padSpaces("", columnLens[i-1] - columnLabel.length() + 1));

                        }

                        System.out.println();

                        for (int i = 1; i <= columns; i++)
                        {
                            // Underlines each header with as many dashes as the column width,
                            // followed by one space.
                            System.out.print(StringUtil.appendChars("", '-', columnLens[i-1]));
                            System.out.print(" ");

                        }

                        System.out.println();

                        while (results.next())
                        {
                            for (int i = 1; i <= columns; i++)
                            {
                                String value = (String) results.getString(i);
                                // SQL NULL prints as the text NULL, so it is padded like a
                                // four-character value.
                                if ( value == null )
                                    value = "NULL";
                                System.out.print(value + StringUtil.padSpaces("", columnLens[i-1] - value.length() + 1));
                            }
                            System.out.println();
                        }
                    }
                    finally
                    {
                        // The result set is closed even when printing fails, before the
                        // SQLException reaches the outer catch.
                        results.close();
                    }
                }

                line=reader.readLine();
            }
        }
        catch (SQLException e)
        {
            throw new SQLException(e.toString() + " reading line:" + rowCount);
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Lists the user tables from the catalog of the named server kind, then dumps each one with a
     * blank line after it.
     */
    public static void dumpTables ( DBConnect dbc, String server) throws Exception
    {
        ResultSet  results = null;

        String select = "select name from sysobjects where type='u'";
        String columnName = "name";

        // For Informix the names come from systables rows with tabid of at least 100, in tabid
        // order; otherwise they come from sysobjects rows of type 'u'.
        if (server.equals("informix"))
        {
            select = "select tabname,tabid from systables where tabid >= 100 order by tabid";
            columnName = "tabname";
        }

        results = dbc.executeQueryString(select);

        Vector tableNames;

        try
        {
            tableNames = new Vector();

            // The names are trimmed and all collected, and the result set is closed, before any
            // dumpTable query runs on the same connection.
            while (results.next())
                tableNames.addElement((results.getString(columnName)).trim());
        }
        finally
        {
            results.close();
        }

        for (Enumeration en = tableNames.elements(); en.hasMoreElements(); )
        {
            dumpTable(dbc, (String) en.nextElement(), server);
            System.out.println();
        }
    }

    /**
     * Dumps the given names in Vector order, each followed by a blank line; the four-argument form
     * applies the same where condition to every table.
     */
    public static void dumpTables ( DBConnect dbc, Vector tableNames, String server) throws Exception
    {
        for (Enumeration en = tableNames.elements(); en.hasMoreElements(); )
        {
            dumpTable(dbc, (String) en.nextElement(), server);
            System.out.println();
        }
    }

    public static void dumpTables ( DBConnect dbc, Vector tableNames, String server, String where) throws Exception
    {
        for (Enumeration en = tableNames.elements(); en.hasMoreElements(); )
        {
            dumpTable(dbc, (String) en.nextElement(), server, where);
            System.out.println();
        }
    }

    public static void dumpTable (DBConnect dbc, String tableName, String server) throws Exception
    {
        dumpTable(dbc, tableName, server, null);
    }


    /**
     * The where text is appended after WHERE unchanged, and null selects every row. Each row
     * becomes a Record whose fields take their names and types from the metadata and their values
     * as strings. The Record's insert clause is then printed, with a ';' added for Informix only.
     */
    public static void dumpTable ( DBConnect dbc, String tableName, String server, String where)
                throws Exception
    {
        ResultSet results = null;
        try
        {
            if (where == null)
                results = dbc.executeQueryString("select * from " + tableName);
            else
                results = dbc.executeQueryString("select * from " + tableName + " WHERE " + where);

            ResultSetMetaData metaData = results.getMetaData();
            StringBuffer names = new StringBuffer();

            for (int i = 0; i < metaData.getColumnCount(); i++)
            {
                names.append(metaData.getColumnName((i+1)));

                if (i+1 < metaData.getColumnCount())
                    names.append(",");
            }

            while (results.next())
            {
                Record record = new Record(tableName);

                for (int i = 0; i < metaData.getColumnCount(); i++)
                {
                    String name = metaData.getColumnName(i+1);
                    int type = metaData.getColumnType(i+1);

                    // TIMESTAMP columns are written as DATE
                    if (type == 93)
                        type = 91;

                    Object value = results.getString(i+1);

                    record.addField(new TableField(name, type));
                    record.setFieldValue(name, value);
                }

                record.setModified(true);
                String insert = record.makeInsertClause();

                if (server.equalsIgnoreCase("informix"))
                    System.out.println(insert + ";");
                else
                    System.out.println(insert);
            }
        }
        finally
        {
            if (results != null)
                results.close();
        }
    }

    /**
    * copyTable(DBConnect dbcIn,
    *           DBConnect dbcOut,
    *           int uncommitedEntrys,
    *           String tableName,
    *           String server,
    *           String where)
    *
    * Esta funcao copia as linhas de uma tabela na base de dados de origem ( dbcIn )
    * para a correspondente tabela na base de dados de destino ( dbcOut )
    *
    * Por cada N ( N = uncommitedEntrys ) entradas inseridas na base de dados de
    * destino ( dbcOut ) e realizado um commit .
    *
    */
public static void copyTable ( DBConnect dbcIn,
                               DBConnect dbcOut,
                               int uncommitedEntrys,
                               String tableName,
                               String server,
                               String where)
                throws Exception
{
    ResultSet results = null;
    try
    {
            // Times the select and each commit batch, printing the elapsed ms for the select and
            // the average ms per inserted row for each batch.
            long _startTime = System.currentTimeMillis();
            long _stopTime  = 0;

            if ( where == null )
                results = dbcIn.executeQueryString("select * from " + tableName);
            else
                results = dbcIn.executeQueryString("select * from " + tableName + " WHERE " + where);


            _stopTime = System.currentTimeMillis();

            System.out.println("SELECT " + tableName + " - "
                       + (_stopTime - _startTime) + " ms." );


            ResultSetMetaData metaData = results.getMetaData();
            StringBuffer names = new StringBuffer();

            for (int i = 0; i < metaData.getColumnCount(); i++)
            {
                names.append(metaData.getColumnName((i+1)));

                if (i+1 < metaData.getColumnCount())
                    names.append(",");
            }

            // Counts the rows in the current batch starting from 1. When it equals
            // uncommitedEntrys the batch is committed and the counter restarts, so with 3 the
            // commits follow rows 3, 6 and 9. A value of 0 or below never matches, so only the
            // final commit runs.
            int _entry = 1;
            _startTime = System.currentTimeMillis();

            while (results.next())
            {
                Record record = new Record(tableName);

                for (int i = 0; i < metaData.getColumnCount(); i++)
                {
                    String name = metaData.getColumnName(i+1);
                    int type = metaData.getColumnType(i+1);

                    // TIMESTAMP columns are written as DATE
                    if (type == 93)
                        type = 91;

                    Object value = results.getString(i+1);
                    record.addField(new TableField(name, type));
                    record.setFieldValue(name, value);
                }

                record.setModified(true);
                String insert = record.makeInsertClause();

                // Informix statements get a trailing ';' as in dumpTable, and the others are
                // executed as built.
                if (server.equalsIgnoreCase("informix"))
                    dbcOut.executeUpdateString(insert + ";");
                else
                    dbcOut.executeUpdateString(insert);

                if ( _entry == uncommitedEntrys )
                {
                    dbcOut.commit ();

                    _stopTime = System.currentTimeMillis();

                    System.out.println("COMMIT " + tableName + " - Tmi/entrada -> "
                                       + ( _stopTime - _startTime ) / _entry + " ms.");

                     _startTime = _stopTime;

                     _entry = 1;
                     continue;
                }

                _entry = _entry + 1;
            }

            // Commits the rows of the last, partial batch.
            dbcOut.commit ();

            _stopTime = System.currentTimeMillis();

            System.out.println("COMMIT " + tableName + " - Tmi/entrada -> "
                               + (_stopTime - _startTime) / _entry + " ms.");
    }
    finally
    {
            if (results != null)
                results.close();
    }
}

/**
 * Executes each line that contains the lowercase text insert as a separate statement, file by file
 * in Vector order, and skips all other lines. It commits once after every file is read, and no
 * commit happens if any statement throws.
 */
public static void loadTables ( DBConnect dbc, Vector files) throws Exception
{
    String filename, line;
    BufferedReader reader;

    for (Enumeration en = files.elements(); en.hasMoreElements(); )
    {
        filename = (String) en.nextElement();
        reader = new BufferedReader(new FileReader(filename));
        line = reader.readLine();

        while (line != null)
        {
            if (line.indexOf("insert") != -1)
                dbc.executeUpdateString(line);

            line = reader.readLine();
        }
        reader.close();
    }
    dbc.commit();
}
}
