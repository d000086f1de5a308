package pt.opensoft.dbaccess;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;

/**
 * Valor de uma coluna de um <code>Record</code>, com a marca de alterado.
 */
public class Field extends NamedObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected Object _value = null;
    protected boolean _modified = false;

    public Field(String name)
    {
        super(name);
    }

    public Object getObject()
    {
        return _value;
    }

    /** Altera o valor e marca o campo como alterado. */
    public void setObject(Object value)
    {
        _value = value;
        // Any set marks the field as changed, even one with the same value; setModified(false)
        // clears the mark.
        _modified = true;
    }

    public boolean isModified()
    {
        return _modified;
    }

    public void setModified(boolean modified)
    {
        _modified = modified;
    }

    /** Formato das datas deste campo em texto. */
    public String getDateFormat()
    {
        return DateTime.DATETIME_FORMAT;
    }

    /** O valor em texto; as datas no formato <code>getDateFormat()</code>. */
    public String getString()
    {
        if (_value == null)
            return null;
        if (_value instanceof Date)
            return DateTime.getFormater(getDateFormat(), false).format((Date) _value);
        return _value.toString();
    }

    public BigDecimal getBigDecimal()
    {
        if (_value == null || _value instanceof BigDecimal)
            return (BigDecimal) _value;
        // Other types are parsed from their text: Integer 42 gives "42", which gives 42. Text that
        // is not a number throws NumberFormatException.
        return new BigDecimal(getString().trim());
    }

    public BigInteger getBigInteger()
    {
        if (_value == null || _value instanceof BigInteger)
            return (BigInteger) _value;
        // Goes through BigDecimal and drops the fraction: "12.9" gives 12.
        return getBigDecimal().toBigInteger();
    }

    public Date getDate()
    {
        if (_value == null || _value instanceof Date)
            return (Date) _value;
        return new DateTime(getString(), getDateFormat(), false);
    }

    /** Sem valor, ou com texto vazio. */
    public boolean isEmpty()
    {
        // Empty means null or empty text.
        return StringUtil.isEmpty(getString());
    }

    /** O valor como literal SQL: NULL, número sem aspas, ou texto/data entre plicas. */
    public String getSqlValue()
    {
        if (_value == null)
            return "NULL";
        if (_value instanceof Number)
            return _value.toString();
        // Inner quotes are doubled: d'Ouro becomes 'd''Ouro'. Dates come out in the getString
        // format.
        return "'" + StringUtil.replace(getString(), "'", "''") + "'";
    }
}
