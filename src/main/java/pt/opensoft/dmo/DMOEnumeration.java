package pt.opensoft.dmo;

import java.lang.reflect.Constructor;

import pt.opensoft.dbaccess.Record;
import pt.opensoft.dbaccess.RecordEnumeration;

/**
 * Encapsulates the results of a query to TABLES.
 */
public class DMOEnumeration
{
    /**
     * Constructs an object.
     * @param co Implementation class
     * @param re Enumeration
     * @throws Exception
     */
    public DMOEnumeration(Class co, RecordEnumeration re)
    throws Exception
    {
        // The implementation class must have a public constructor taking one Record; it is looked
        // up once here, so a missing constructor fails at creation rather than on each row.
        Class[] types = { Record.class };
        constructor = co.getConstructor(types);
        enumeration = re;
    }
    public boolean hasMoreObjects()
    throws Exception
    {
        return enumeration.hasMoreRecords();
    }
    public DMObject nextObject()
    throws Exception
    {
        Record r = enumeration.nextRecord();
        // Each record becomes a new instance of the implementation class; an exception thrown by
        // that constructor arrives wrapped in InvocationTargetException.
        return (DMObject)constructor.newInstance(new Object[] { r });
    }
    private Constructor constructor = null;
    private RecordEnumeration enumeration = null;
}
