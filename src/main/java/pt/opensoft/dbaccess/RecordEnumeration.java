package pt.opensoft.dbaccess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.NoSuchElementException;

/**
 * Percorre as linhas de um ResultSet como <code>Record</code>s: os da tabela dada (com os seus campos e chaves), ou,
 * sem tabela, com um campo por coluna. Fecha o ResultSet quando chega ao fim.
 */
public class RecordEnumeration
{
    protected ResultSet _results;
    protected Table _table;
    protected boolean _fetched = false;
    protected boolean _hasMore = false;

    public RecordEnumeration(ResultSet results, Table table)
    {
        _results = results;
        _table = table;
    }

    public boolean hasMoreRecords() throws SQLException
    {
        // The cursor advances only once per row, so calling hasMoreRecords repeatedly does not
        // skip rows. The ResultSet is closed as soon as it runs out.
        if (!_fetched)
        {
            _hasMore = _results.next();
            _fetched = true;
            if (!_hasMore)
                _results.close();
        }
        return _hasMore;
    }

    public Record nextRecord() throws SQLException
    {
        if (!hasMoreRecords())
            throw new NoSuchElementException();
        // Clearing the flag makes the next hasMoreRecords move to the following row.
        _fetched = false;

        ResultSetMetaData meta = _results.getMetaData();
        Record record = (_table != null) ? _table.newRecord() : new Record(null);
        for (int i = 1; i <= meta.getColumnCount(); i++)
        {
            String name = meta.getColumnLabel(i);
            // Columns are matched by label, so aliases count. Columns the table does not declare,
            // or every column when there is no table, become fields typed from the metadata.
            if (record.getField(name) == null)
                record.addField(new TableField(name, meta.getColumnType(i)));
            record.setFieldValue(name, _results.getObject(i));
        }
        // The values just read do not count as changes, so later insert or update clauses carry
        // only fields set afterwards.
        record.setModified(false);
        return record;
    }
}
