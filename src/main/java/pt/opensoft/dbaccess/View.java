package pt.opensoft.dbaccess;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Uma query qualquer, de que interessa a primeira linha.
 */
public class View
{
    /** Executa a query e devolve a primeira linha, ou um registo vazio se não houver nenhuma. */
    public Record getRecord(DBConnect dbc, String sql) throws SQLException
    {
        ResultSet results = dbc.executeQueryString(sql);
        try
        {
            RecordEnumeration records = new RecordEnumeration(results, null);
            // Only the first row is read. The ResultSet is closed in finally either way. With no
            // rows the result is a record with no table name.
            return records.hasMoreRecords() ? records.nextRecord() : new Record(null);
        }
        finally
        {
            results.close();
        }
    }
}
