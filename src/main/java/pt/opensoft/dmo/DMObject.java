package pt.opensoft.dmo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.Field;
import pt.opensoft.dbaccess.Record;
import pt.opensoft.dbaccess.Table;
import pt.opensoft.dbaccess.TableField;
import pt.opensoft.field.NamedSetter;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Timestamp;

/**
 * Encapsulates a record from a table.<br>
 * Insert, select, update and delete operations are performed by this class.
 */
public class DMObject extends NamedSetter
        implements Serializable
{
    public final static String SIM = "S";
    public final static String NAO = "N";
    public final static String VERDADE = "V";
    public final static String FALSO = "F";
    public final static String ACTIVO = "A";
    public final static String ACTIVA = "A";
    public final static String ALTERADO = "C";
    public final static String ALTERADA = "C";
    public final static String CANCELADO = "K";
    public final static String CANCELADA = "K";
    public final static String DESACTIVADO = "D";
    public final static String DESACTIVADA = "D";
    public final static String ELIMINADO = "E";
    public final static String ELIMINADA = "E";
    public final static String EXPIRADO = "X";
    public final static String EXPIRADA = "X";
    public final static String SUSPENSO = "S";
    public final static String TERMINADO = "T";
    public final static String TERMINADA = "T";
    public final static String ERROR = "E";
    public final static String WARNING = "W";
    public final static String SUCESSO = "S";
    /**
     * Value used to initialize a timestamp
     */
    public final static Timestamp NULL_TIMESTAMP = Timestamp.NULL_TIMESTAMP;
    /**
     * Value used to initialize a date.
     */
    public final static DateTime NULL_DATE = new DateTime ( "0001-01-01 00:00:00" );
    /**
     * Max date using the application.
     */
    public final static DateTime MAX_DATE = new DateTime ( "9999-12-31 23:59:59" );
    /**
     * Maximum year value.
     */
    public final static int MAX_ANO = 9999;
    /**
     * Returns an integer from an SQL query.
     * @param connection Database connection
     * @param select SQL SELECT statement
     * @return Value selected from the database
     * @throws SQLException An error from the database
     */
    public static int getIntValue
    ( DBConnect connection
            ,String select
    )
            throws SQLException
    {
        ResultSet results = connection.executeQueryString ( select.toString() );
        try
        {
            results.next();
            return results.getInt ( 1 );
        } finally {
            results.close();
        }
    }
    /**
     * Needed to be able to instantiate and then set the values with <code>setValue</code>.
     */
    protected DMObject()
    {
    }
    /**
     * Constructor with Record.
     * @param record The Record that this object encapsulates
     */
    protected DMObject ( Record record )
    {
        this.record = record;
    }

    /**
     * Constructor with Table.
     * @param table The Table that this object represents/encapsulates
     */
    protected DMObject ( Table table )
    {
        super(table.getTableName());
        _table = table;
        record = null;
    }

    /**
     * Constructor with the Table and a Record.
     * @param table The Table that this object represents/encapsulates
     * @param record The Record that this object encapsulates
     */
    protected DMObject ( Table table, Record record )
    {
        super(table.getTableName());
        _table = table;
        this.record = record;
    }

    /**
     * Creates a new DMObject with the same values as this.
     * Use this method with derived classes to get an object of the derived class.
     * @return The new object copy.
     * @throws InstantiationException Cannot instantiate this class with its constructor
     * @throws IllegalAccessException Cannot allocate access to the class constructor
     */
    public DMObject copy()
    throws InstantiationException, IllegalAccessException
    {
        // Get the class to copy
        DMObject dmo = ( DMObject ) this.getClass().newInstance();
        dmo.copy ( this );
        return dmo;
    }


    /**
     * Copies the values from a DMObject to this object.
     * @param dmo DMObject with values to copy from
     */
    public void copy ( DMObject dmo )
    {
        record = _table.newRecord();
        Iterator en = record.getFieldNames().iterator();
        while ( en.hasNext() )
        {
            String name = (String) en.next();
            Object value = dmo.record.getObject ( name );
            record.setFieldValue ( name, value );
        }
    }


    /**
     * Delete the primary key record.
     * @param con Database connection
     * @return The number of rows deleted from the database.
     * @throws SQLException Error from the database
     */
    public int delete ( DBConnect con )
            throws SQLException
    {
        return _table.deleteRecord ( con, record );
    }


    /**
     * Returns true if the record exists on the database.
     * @param con Database connection
     * @return True if the record exists, false otherwise
     * @throws SQLException Error from the database
     */
    public boolean exists ( DBConnect con )
            throws SQLException
    {
        return lock ( con ) == 1;
    }


    /**
     * Load this object with the record that has the same primary key.
     * @param con Database connection
     * @return True if this record was found, false otherwise
     * @throws SQLException SQL error
     */
    public boolean getById ( DBConnect con )
            throws SQLException
    {
        return loadFromDB ( con );
    }

    /**
     * Load this object with the record that has the same primary key.
     * @param con Database connection
     * @return True if this record was found, false otherwise
     * @throws SQLException SQL error
     */
    protected boolean loadFromDB ( DBConnect con )
            throws SQLException
    {
        Record r = _table.getRecord ( con,record );
        boolean empty = r.isEmpty();
        if ( ! empty )
        {
            this.record = r;
        }
        return ! empty;
    }


    /**
     * Returns the maximum value of an integer field.
     * @param connection Database connection
     * @param field Field name on the record
     * @param where WHERE clause of the query
     * @return The maximum value for that field, or 0 if there are no records
     * @throws SQLException Error from the database
     */
    public int getMaxValue
    ( DBConnect connection
            ,String field
            ,String where
    )
            throws SQLException
    {
        StringBuffer select = new StringBuffer ( "SELECT NVL(MAX(" );
        select.append( field ); select.append("),0) ");
        select.append( "FROM " ).append( getTableName( ) ).append(" ");
        select.append( "WHERE " );
        select.append( where );
        return getIntValue ( connection,select.toString() );
    }

    /**
     * Returns the list of field names.<br>
     * The names are in the same order as the values.
     * @return List of String with the fields' names.
     */
    public List getNames()
    {
        if ( record == null )
        {
            return null;
        }
        return record.getFieldNames();
    }

    /**
     * Returns the name of the table.
     * @return The name of the table represented by this object.
     */
    public String getTableName ( )
    {
        return _table.getTableName();
    }


    /**
     * Returns the value of a field.
     * @param name Field name
     * @return The value of the field, or null if there is no record.
     */
    public Object getValue(String name)
    {
        if ( record == null )
        {
            return null;
        }
        return record.getObject ( name );
    }

    /**
     * Returns the list of field values.<br>
     * The values are in the same order as the field names.
     * @return List with the fields.
     */
    public List getValues()
    {
        if ( record == null )
        {
            return null;
        }
        return record.getFields();
    }


    /**
     * Returns the Field object associated with a name.
     * @param name Field name
     * @return Field, or null if there is no such field name
     */
    public Field getField(String name)
    {
        return record.getField ( name );
    }


    /**
     * Insert this record.
     * @param con Database connection
     * @return The number of rows inserted. This is one if successful.
     * @throws SQLException Error from the database
     */
    public int insert ( DBConnect con )
            throws SQLException
    {
        return _table.insertRecord ( con,record );
    }

    /**
     * Returns true if there is no record or the record is empty.
     * @return True if the object contains no values
     */
    public boolean isEmpty()
    {
        return record == null || record.isEmpty();
    }


    /**
     * Returns true if the object is null or the field of the object with the name is null or the field's value has no value
     * @param name The name of the field
     * @return Returns the empty state of the field
     */
    public boolean isEmpty(String name)
    {
        return (isEmpty() || getField(name) == null || getField(name).isEmpty());
    }

    /**
     * Get the modification state of this object.
     * @return True if there is a record and its fields have been changed
     */
    public boolean isModified()
    {
        return record != null && record.isModified();
    }


    /**
     * Locks an existing record in the database with by pseudo-updating the first field.
     * @param con Database connection
     * @return The number of rows affected. This can be 0 if there is no such record, or 1 if it exists.
     * @throws SQLException Error from the database
     */
    protected int lock ( DBConnect con )
            throws SQLException
    {
        String lockField = ((TableField)_table.getFields().get(0)).getName();
        StringBuffer update = new StringBuffer ( "UPDATE " );
        update.append ( _table.getTableName() ); update.append ( " SET " );
        update.append ( lockField ).append ( " = " ).append ( lockField );
        update.append ( " WHERE " );
        update.append ( record.makeWhereClause() );

        return con.executeUpdateString ( update.toString() );
    }


    /**
     * Return the delete clause with the primary key values.
     * @return SQL WHERE clause
     */
    public String makeDeleteClause ( )
    {
        return record.makeDeleteClause();
    }


    /**
     * Return the insert clause with the field values.
     * @return SQL VALUES clause
     */
    public String makeInsertClause ( )
    {
        return record.makeInsertClause();
    }


    /**
     * Return the update clause with the field values.
     * @return SQL UPDATE clause with SET and field values
     */
    public String makeUpdateClause ( )
    {
        return record.makeUpdateClause();
    }


    /**
     * Return the WHERE clause of this object, built from the current field values.
     * @return String representing the SQL WHERE clause to update this object.
     */
    public String makeWhereClause ( )
    {
        return record.makeWhereClause();
    }


    /**
     * Sets a field value to null and returns the old value.
     * @param name Attribute name
     * @return The old value, or null if there was none
     */
    public Object remove(String name)
    {
        Object value = getValue ( name );
        record.setFieldValue ( name, ( Object ) null );
        return value;
    }


    /**
     * Sets the modified status of the fields.
     * @param modified Set it true to all the fields as modified or false as non-modified.
     */
    public void setModified(boolean modified)
    {
        record.setModified ( modified );
    }
    public void setModified(String fieldName, boolean modified)
    {
        record.setModified ( fieldName,modified );
    }


    /**
     * Sets the value of an attribute.
     * @param name Attribute name
     * @param value Attribute value
     * @return The value
     */
    public Object setValue(String name, Object value)
    {
        record.setFieldValue ( name, value );
        return value;
    }
    public Object setValue(String name, String value, boolean trim)
    {
        record.setFieldValue ( name, value, trim );
        return value;
    }


    /**
     * Returns a String representation of the values
     * @return String
     */
    public String toString()
    {
        return record == null ? null : record.toString();
    }


    /**
     * Update this record.
     * @param con Database connection
     * @return The number of rows updated.
     * @throws SQLException Error from the database
     */
    public int update ( DBConnect con )
            throws SQLException
    {
        return _table.updateRecord ( con,record );
    }
    public int hashCode()
    {
        return record == null ? 0 : record.hashCode();
    }
    public boolean equals(Object obj)
    {
        if (obj==null)
            return false;
        if (!(obj instanceof DMObject))
            return false;
        Record objRec = ((DMObject)obj).record;
        if (record!=null && objRec==null)
            return false;
        if (record==null && objRec!=null)
            return false;
        if (record==null)
            return true;
        return record.equals(objRec);
    }
    public boolean fieldEquals(String[] fieldNames,DMObject dm)
    {
        if ( dm == null )
            return false;
        if ( fieldNames == null || fieldNames.length == 0 )
            return false;
        boolean result = true;
        for (int i=0; i < fieldNames.length; i++)
        {
            String fName = fieldNames[i];
            Field fThis = record.getField( fName );
            Field fOther = dm.record.getField( fName );
            if ( fThis == null || fOther == null )
                return false;
            if ( fThis.getObject() instanceof BigDecimal && fOther.getObject() instanceof BigDecimal )
            {
                result &= fThis.getBigDecimal().compareTo( fOther.getBigDecimal() ) == 0;
            }
            else if ( fThis.getObject() instanceof BigInteger && fOther.getObject() instanceof BigInteger )
            {
                result &= fThis.getBigInteger().compareTo( fOther.getBigInteger() ) == 0;
            }
            else if ( fThis.getObject() instanceof Date && fOther.getObject() instanceof Date )
            {
                result &= fThis.getDate().equals( fOther.getDate() );
            }
            else 
            {
                String sThis = fThis.getString();
                String sOther = fOther.getString();
                if ( sThis == null && sOther != null )
                    return false;
                if ( sThis != null && sOther == null )
                    return false;
                if ( sThis != null && sOther != null )
                    result &= sThis.equals( sOther );
            }
            if ( !result )
                return false;
        }
        return result;
    }

    public String toCSV()
    throws Exception
    {
        return toCSV(",");
    }    
    public String toCSV(String sep)
    throws Exception
    {
        List lFields = record.getFields();
        StringBuffer buff = new StringBuffer(16*lFields.size());
        for (int i=0; i < lFields.size(); i++)
        {
            Field fld = (Field)lFields.get(i);
            if (i>0)
                buff.append(sep);
            String value = fld.getString();
            if (value != null && (value.length() == 0 || value.indexOf(sep) >= 0 || value.indexOf('"') >= 0))
                value = '"' + value.replaceAll("\"", "\"\"") + '"';
            buff.append( value == null ? "" : value );
        }
        return buff.toString();
    }
    
    public void fromCSV(String csv)
    {
        fromCSV(csv,",");
    }
    public void fromCSV(String csv, String sep)
    {
        List lFields = record.getFields();
        String[] values = csv.split(Pattern.quote(sep) + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        for (int i=0; i < lFields.size(); i++)
        {
            Field field = (Field)lFields.get(i);

            String value = values[i].length() == 0 ? null : values[i];
            if (value != null && value.startsWith("\""))
                value = value.substring(1, value.length() - 1).replaceAll("\"\"", "\"");
            setValue(field.getName(), value);
        }
    }

    public List getOrderedNames()
    {
        return record.getOrderedFieldNames();        
    }

    public Record getRecord()
    {
        return record;
    }

    /**
     * Table that this object represents.
     */
    protected Table _table;

    /**
     * Values of this record.
     */
    protected Record record;
}
