package pt.opensoft.dbaccess;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.util.StringUtil;
import pt.opensoft.util.WrappedRuntimeException;

/**
 * Uma tabela: o nome e as colunas (<code>TableField</code>, pela ordem do DDL, as da chave primária marcadas), e as
 * operações sobre as suas linhas. As subclasses (as classes <code>*Table</code> geradas pelo ParseDDL) têm um
 * construtor sem argumentos que chama <code>super(TABLE_NAME)</code> e declara cada coluna com
 * <code>addKey</code> ou <code>addField</code>; cada uma tem uma só instância, dada por <code>getTable</code>.
 */
public class Table implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * One instance per subclass, keyed by class name, shared by the whole JVM.
     */
    private static Hashtable _tables = new Hashtable();

    protected String _tableName;
    protected List _fields = new ArrayList();
    protected List _keys = new ArrayList();

    public Table(String tableName)
    {
        _tableName = tableName;
    }

    /** A instância (única) da subclasse dada, criada na primeira chamada. */
    public static Table getTable(Class tableClass)
    {
        // The lock is held while the instance is built, so two threads cannot create two
        // instances. Java locks are reentrant, so a constructor that calls getTable itself (as
        // ViewTable.addTable does) does not deadlock.
        synchronized (_tables)
        {
            Table table = (Table) _tables.get(tableClass.getName());
            if (table == null)
            {
                try
                {
                    // The subclass needs an accessible no-argument constructor. On failure nothing
                    // is cached, so the next call tries again.
                    table = (Table) tableClass.newInstance();
                }
                catch (Exception e)
                {
                    throw new WrappedRuntimeException(e);
                }
                _tables.put(tableClass.getName(), table);
            }
            return table;
        }
    }

    /** A instância (única) da subclasse com este nome completo. */
    public static Table getTable(String className)
    {
        try
        {
            return getTable(Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Declara uma coluna da chave primária. O nome fica em maiúsculas, como a constante que o ParseDDL gera para ela
     * (os DMO gerados usam o nome do campo como nome dessa constante).
     */
    protected void addKey(String name, int type)
    {
        // A key column is also added to _fields, which keeps every column in declaration order.
        TableField field = new TableField(name.toUpperCase(), type, true);
        _fields.add(field);
        _keys.add(field);
    }

    /** Declara uma coluna fora da chave primária (o nome em maiúsculas, como em addKey). */
    protected void addField(String name, int type)
    {
        _fields.add(new TableField(name.toUpperCase(), type));
    }

    /** Declara uma coluna da chave primária com o tamanho dado no DDL (ParseDDL -sizes). */
    protected void addKey(String name, int type, int size)
    {
        addKey(name, type);
        ((TableField) _fields.get(_fields.size() - 1))._size = size;
    }

    /** Declara uma coluna fora da chave primária com o tamanho dado no DDL (ParseDDL -sizes). */
    protected void addField(String name, int type, int size)
    {
        addField(name, type);
        ((TableField) _fields.get(_fields.size() - 1))._size = size;
    }

    public String getTableName()
    {
        return _tableName;
    }

    public List getFields()
    {
        return _fields;
    }

    public List getKeys()
    {
        return _keys;
    }

    /** Um registo desta tabela com todas as colunas sem valor. */
    public Record newRecord()
    {
        // Each record gets its own copies of the fields, so values never land in the table
        // definition.
        Record record = new Record(_tableName);
        for (Iterator it = _fields.iterator(); it.hasNext(); )
        {
            TableField field = (TableField) it.next();
            record.addField(new TableField(field.getName(), field.getType(), field.isKey()));
        }
        return record;
    }

    /** A linha com a chave primária do registo dado; um registo vazio se não existir. */
    public Record getRecord(DBConnect dbc, Record key) throws SQLException
    {
        return getRecord(dbc, key.makeWhereClause());
    }

    /** A primeira linha que cumpre a condição (sem WHERE); um registo vazio se não houver nenhuma. */
    public Record getRecord(DBConnect dbc, String where) throws SQLException
    {
        // The limit of one row is applied while reading, not in the SQL.
        List records = getRecords(dbc, where, null, 0, 1);
        return records.isEmpty() ? newRecord() : (Record) records.get(0);
    }

    /**
     * As linhas que cumprem a condição (sem WHERE; null: todas), com <code>rest</code> acrescentado à query (ORDER
     * BY...), a partir da linha <code>offset</code> (0 é a primeira) e no máximo <code>max</code> (-1: todas).
     */
    public List getRecords(DBConnect dbc, String where, String rest, int offset, int max) throws SQLException
    {
        // The where and rest fragments are concatenated into the SQL exactly as given.
        String sql = "SELECT * FROM " + _tableName + where(where) + (rest == null ? "" : " " + rest);
        List records = new ArrayList();
        ResultSet results = dbc.executeQueryString(sql);
        try
        {
            RecordEnumeration en = new RecordEnumeration(results, this);
            // Rows before the offset are still fetched and built, then dropped. With offset 10 and
            // max 5, 15 rows are read and rows 10 to 14 are kept. A max of 0 returns an empty
            // list; only a negative max means all rows.
            for (int i = 0; (max < 0 || records.size() < max) && en.hasMoreRecords(); i++)
            {
                Record record = en.nextRecord();
                if (i >= offset)
                    records.add(record);
            }
        }
        finally
        {
            // RecordEnumeration may already have closed it; in JDBC, closing a closed ResultSet
            // has no effect.
            results.close();
        }
        return records;
    }

    /** O número de linhas que cumprem a condição (sem WHERE; null: todas). */
    public int countRecords(DBConnect dbc, String where) throws SQLException
    {
        ResultSet results = dbc.executeQueryString("SELECT COUNT(*) FROM " + _tableName + where(where));
        try
        {
            // COUNT(*) without GROUP BY always returns exactly one row.
            results.next();
            return results.getInt(1);
        }
        finally
        {
            results.close();
        }
    }

    /** Insere as colunas alteradas do registo; devolve o número de linhas inseridas. */
    public int insertRecord(DBConnect dbc, Record record) throws SQLException
    {
        int rows = dbc.executeUpdateString(record.makeInsertClause());
        // Reached only when the statement succeeds, so after an SQLException the record keeps its
        // changes for a retry.
        record.setModified(false);
        return rows;
    }

    /** Altera na linha com a chave do registo as colunas alteradas; devolve o número de linhas alteradas. */
    public int updateRecord(DBConnect dbc, Record record) throws SQLException
    {
        int rows = dbc.executeUpdateString(record.makeUpdateClause());
        record.setModified(false);
        return rows;
    }

    /** Apaga a linha com a chave do registo; devolve o número de linhas apagadas. */
    public int deleteRecord(DBConnect dbc, Record record) throws SQLException
    {
        // Unlike insert and update, the record's modified flags are left as they were.
        return dbc.executeUpdateString(record.makeDeleteClause());
    }

    private static String where(String where)
    {
        return StringUtil.isEmpty(where) ? "" : " WHERE " + where;
    }
}
