/*
 * Holds one table row as an ordered list of fields and renders it as INSERT, UPDATE and DELETE
 * statements. The WHERE condition uses the fields that report themselves as keys, or every field
 * when none do. Only modified fields go into INSERT and SET. Lookup by name is case-insensitive
 * and returns the first match. Equality compares the text value of each field by name, ignoring
 * table name, order and modification flags.
 */
package pt.opensoft.dbaccess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Linha de uma tabela: os campos (<code>Field</code> ou <code>TableField</code>) pela ordem das colunas, e as
 * instruções SQL que a inserem, alteram ou apagam. Os nomes dos campos comparam-se sem distinguir maiúsculas.
 */
public class Record implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String _tableName;
    /**
     * Insertion order is the column order used in every generated statement; addField does not
     * reject a repeated name.
     */
    protected List _fields = new ArrayList();

    public Record(String tableName)
    {
        _tableName = tableName;
    }

    public void addField(Field field)
    {
        _fields.add(field);
    }

    /**
     * Linear scan; with repeated names, the first field added wins, and an unknown name gives
     * null.
     */
    public Field getField(String name)
    {
        for (Iterator it = _fields.iterator(); it.hasNext(); )
        {
            Field field = (Field) it.next();
            if (field.getName().equalsIgnoreCase(name))
                return field;
        }
        return null;
    }

    public List getFields()
    {
        // Returns the live list, so changes made through it change this record.
        return _fields;
    }

    /** Os nomes dos campos, pela ordem das colunas. */
    public List getFieldNames()
    {
        List names = new ArrayList();
        for (Iterator it = _fields.iterator(); it.hasNext(); )
            names.add(((Field) it.next()).getName());
        return names;
    }

    /** Os nomes dos campos, pela ordem das colunas (a mesma de <code>getFieldNames</code>). */
    public List getOrderedFieldNames()
    {
        return getFieldNames();
    }

    /** Altera o valor do campo (que fica alterado); um nome desconhecido acrescenta um campo. */
    public void setFieldValue(String name, Object value)
    {
        // An unknown name appends a new plain Field at the end, so it also joins later statements
        // and the WHERE when the record has no keys.
        Field field = getField(name);
        if (field == null)
        {
            field = new Field(name);
            addField(field);
        }
        field.setObject(value);
    }

    public void setFieldValue(String name, String value, boolean trim)
    {
        // Trimming applies only to non-null values; null is stored as null.
        setFieldValue(name, (trim && value != null) ? value.trim() : value);
    }

    public Object getObject(String name)
    {
        Field field = getField(name);
        return field == null ? null : field.getObject();
    }

    public String getString(String name)
    {
        Field field = getField(name);
        return field == null ? null : field.getString();
    }

    public Date getDate(String name)
    {
        Field field = getField(name);
        return field == null ? null : field.getDate();
    }

    /** Sem campos, ou sem nenhum valor. */
    public boolean isEmpty()
    {
        // Only a null object counts as missing here, so a field holding an empty string makes the
        // record non-empty.
        for (Iterator it = _fields.iterator(); it.hasNext(); )
            if (((Field) it.next()).getObject() != null)
                return false;
        return true;
    }

    public boolean isModified()
    {
        for (Iterator it = _fields.iterator(); it.hasNext(); )
            if (((Field) it.next()).isModified())
                return true;
        return false;
    }

    public void setModified(boolean modified)
    {
        for (Iterator it = _fields.iterator(); it.hasNext(); )
            ((Field) it.next()).setModified(modified);
    }

    public void setModified(String name, boolean modified)
    {
        Field field = getField(name);
        if (field != null)
            field.setModified(modified);
    }

    /** INSERT INTO tabela (campos alterados) VALUES (valores). */
    public String makeInsertClause()
    {
        // Example: A modified with 1, B unmodified, C modified with x'y gives INSERT INTO T (A, C)
        // VALUES (1, 'x''y'), since getSqlValue doubles quotes.
        StringBuffer names = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for (Iterator it = _fields.iterator(); it.hasNext(); )
        {
            Field field = (Field) it.next();
            if (!field.isModified())
                continue;
            if (names.length() > 0)
            {
                names.append(", ");
                values.append(", ");
            }
            names.append(field.getName());
            values.append(field.getSqlValue());
        }
        return "INSERT INTO " + _tableName + " (" + names + ") VALUES (" + values + ")";
    }

    /** UPDATE tabela SET (campos alterados fora da chave) WHERE (chave). */
    public String makeUpdateClause()
    {
        StringBuffer set = new StringBuffer();
        for (Iterator it = _fields.iterator(); it.hasNext(); )
        {
            Field field = (Field) it.next();
            // Key fields never go into SET, because the WHERE clause uses them to find the row.
            if (!field.isModified() || isKey(field))
                continue;
            if (set.length() > 0)
                set.append(", ");
            set.append(field.getName()).append(" = ").append(field.getSqlValue());
        }
        // Both UPDATE and DELETE use the same makeWhereClause.
        return "UPDATE " + _tableName + " SET " + set + " WHERE " + makeWhereClause();
    }

    /** DELETE FROM tabela WHERE (chave). */
    public String makeDeleteClause()
    {
        return "DELETE FROM " + _tableName + " WHERE " + makeWhereClause();
    }

    /**
     * A condição (sem a palavra WHERE) que escolhe esta linha: os campos da chave primária ou, num registo sem
     * chave, todos os campos.
     */
    public String makeWhereClause()
    {
        boolean hasKeys = false;
        // The loop stops at the first key field, so hasKeys is true if any field is a key.
        for (Iterator it = _fields.iterator(); it.hasNext() && !hasKeys; )
            hasKeys = isKey((Field) it.next());

        StringBuffer where = new StringBuffer();
        for (Iterator it = _fields.iterator(); it.hasNext(); )
        {
            Field field = (Field) it.next();
            // Example: ID is a key with 5 and NOME is null gives ID = 5; with no key fields it
            // gives ID = 5 AND NOME IS NULL.
            if (hasKeys && !isKey(field))
                continue;
            if (where.length() > 0)
                where.append(" AND ");
            where.append(field.getName());
            where.append(field.getObject() == null ? " IS NULL" : " = " + field.getSqlValue());
        }
        return where.toString();
    }

    protected boolean isKey(Field field)
    {
        // Only TableField instances can be keys; plain Field entries, including those added by
        // setFieldValue, never are.
        return field instanceof TableField && ((TableField) field).isKey();
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof Record))
            return false;
        Record other = (Record) obj;
        // Equal sizes plus every name found in the other record means field order does not matter,
        // but a repeated name can still match only the first field.
        if (_fields.size() != other._fields.size())
            return false;
        for (Iterator it = _fields.iterator(); it.hasNext(); )
        {
            Field field = (Field) it.next();
            Field otherField = other.getField(field.getName());
            if (otherField == null)
                return false;
            String value = field.getString();
            String otherValue = otherField.getString();
            // Values are compared as text from getString, so a Number and a String with the same
            // text count as equal.
            if (value == null ? otherValue != null : !value.equals(otherValue))
                return false;
        }
        return true;
    }

    public int hashCode()
    {
        // Equal records always have the same number of fields, so this hash agrees with equals,
        // though many records share it.
        return _fields.size();
    }

    public String toString()
    {
        // Example: table T with A=1 and B unset gives T[A=1, B=null]; a null table name prints
        // only the bracket part.
        StringBuffer sb = new StringBuffer(_tableName == null ? "" : _tableName).append("[");
        for (Iterator it = _fields.iterator(); it.hasNext(); )
        {
            Field field = (Field) it.next();
            sb.append(field.getName()).append("=").append(field.getString());
            if (it.hasNext())
                sb.append(", ");
        }
        return sb.append("]").toString();
    }
}
