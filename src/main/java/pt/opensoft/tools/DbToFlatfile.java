/*
 * Exports every row of one database table into a text file as fixed-width fields, one output line
 * per row. main takes the table and file names from the arguments and turns logging up to DEBUG.
 * It then borrows the "DB" resource from the resource manager and passes its connection and a
 * FileWriter to loadDbToFlatfile. The resource goes back to the manager in a finally block, so it
 * is returned even when the export throws.
 */
package pt.opensoft.tools;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.DateTime;

public class DbToFlatfile
{
  /**
   * Passed as the size argument to the one VariableSizeWriter created per export.
   */
  protected static final int REGISTER_SIZE = 999999;
  protected static final String DB_RESOURCE_NAME = "DB";
  protected static final long DB_RESOURCE_TIMEOUT = 30000;

  public static void main(String[] args) throws IOException, ResourceException, SQLException
  {
    if (args.length < 2)
    {
      System.err.println("Invalid Sintax:\n\tDbToFlatfile <table-name> <file-name>");
      System.exit(-1);
    }

    String tableName = args[0];
    String fileName = args[1];

    Logger.getDefault().setLevel(Level.DEBUG);
    ResourceManager.init(Logger.getDefault());

    // Waits at most DB_RESOURCE_TIMEOUT for the resource; ResourceManager.init must run first, as
    // main does just above.
    Resource resource = ResourceManager.get(DB_RESOURCE_NAME, DB_RESOURCE_TIMEOUT);
    try
    {
      // The cast expects the resource registered as "DB" to be a JDBCResource; any other type
      // throws ClassCastException here.
      DBConnect dbc = ((JDBCResource) resource).getDBConnect();

      FileWriter writer = new FileWriter(fileName);
      loadDbToFlatfile(dbc, tableName, writer);
      writer.close();
    }
    finally
    {
      ResourceManager.release(DB_RESOURCE_NAME, resource);
    }

  }

  /**
   * Writes every row of the given table to the writer as fixed-width fields.
   */
  private static void loadDbToFlatfile(DBConnect dbc, String tableName, FileWriter writer)
      throws SQLException, IOException
  {
    VariableSizeWriter varWriter = new VariableSizeWriter(writer, REGISTER_SIZE);

    // The table name is placed into the query text exactly as given, so a schema-qualified name
    // also works.
    ResultSet rs = dbc.executeQueryString("SELECT * FROM " + tableName);
    try
    {
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next())
      {
        int type;
        // Columns are written in result-set order with 1-based indices, so the field layout of
        // each line follows the table's column order.
        for (int i = 1; i <= meta.getColumnCount(); i++)
        {
          type = meta.getColumnType(i);
          switch (type)
          {
          // number types
          case Types.BIT:
          case Types.TINYINT:
          case Types.SMALLINT:
          case Types.INTEGER:
          case Types.BIGINT:
          case Types.FLOAT:
          case Types.DOUBLE:
          case Types.NUMERIC:
          case Types.DECIMAL:
            // Numeric values are read as text and padded to the column's display size. For
            // example, an INTEGER column whose driver reports display size 11 always takes 11
            // characters.
            varWriter.writeNumeric(rs.getString(i), meta.getColumnDisplaySize(i));
            break;

          // date
          case Types.TIMESTAMP:
          case Types.DATE:
            // TIMESTAMP columns are also read through getDate and formatted as yyyyMMdd, so the
            // time of day never reaches the file and every date field is 8 characters.
            varWriter.writeDate(new DateTime(new Date(rs.getDate(i).getTime())), "yyyyMMdd");
            break;

          // string
          default:
            // Every type not listed above, such as CHAR, VARCHAR or CLOB, is written as its string
            // value padded to the display size.
            varWriter.writeString(rs.getString(i), meta.getColumnDisplaySize(i));
            break;
          }
        }
        // Ends the record only after all columns of the row are written.
        varWriter.writeLine();
      }

    }
    finally
    {
      rs.close();
    }

  }
}
