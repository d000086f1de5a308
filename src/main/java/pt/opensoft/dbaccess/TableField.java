package pt.opensoft.dbaccess;

import java.sql.Types;

import pt.opensoft.util.DateTime;

/**
 * Coluna de uma tabela: o nome, o tipo JDBC (<code>java.sql.Types</code>) e se faz parte da chave primária.
 */
public class TableField extends Field
{
    private static final long serialVersionUID = 1L;

    protected int _type;
    protected boolean _key;
    /** O tamanho da coluna no DDL, ou -1 se não foi dado. */
    protected int _size = -1;

    public TableField(String name, int type)
    {
        this(name, type, false);
    }

    public TableField(String name, int type, boolean key)
    {
        super(name);
        _type = type;
        _key = key;
    }

    public int getType()
    {
        return _type;
    }

    public boolean isKey()
    {
        return _key;
    }

    public int getSize()
    {
        return _size;
    }

    public String getDateFormat()
    {
        // Every type that is neither DATE nor TIME, including non-date types, gets the
        // date-and-time format.
        if (_type == Types.DATE)
            return DateTime.DATE_FORMAT;
        if (_type == Types.TIME)
            return DateTime.TIME_FORMAT;
        return DateTime.DATETIME_FORMAT;
    }

    /** O tipo Java dos parâmetros deste campo nos DMO gerados. */
    public String getJavaType()
    {
        // NUMERIC maps to long and DECIMAL to Number. TIME, and any type not listed, becomes
        // String.
        switch (_type)
        {
        case Types.INTEGER:
            return "int";
        case Types.NUMERIC:
            return "long";
        case Types.DECIMAL:
            return "Number";
        case Types.DATE:
        case Types.TIMESTAMP:
            return "DateTime";
        default:
            return "String";
        }
    }

    /** O valor como literal SQL: NULL, número sem aspas, ou texto/data entre plicas. */
    public String getSqlValue()
    {
        switch (_type)
        {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            // An empty numeric value becomes NULL rather than an empty unquoted literal. Other
            // types get the quoting done by Field.
            return isEmpty() ? "NULL" : getString().trim();
        default:
            return super.getSqlValue();
        }
    }
}
