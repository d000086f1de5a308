package pt.opensoft.dbaccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uma vista, lida como uma tabela. O ParseDDL gera as subclasses desta a partir do <code>CREATE VIEW</code>: juntam as
 * tabelas do FROM (a primeira é a principal) e declaram cada coluna com a coluna da tabela de onde vem, que lhe dá o
 * tipo; é chave se vier de uma coluna da chave da tabela principal.
 */
public class ViewTable extends Table
{
    private static final long serialVersionUID = 1L;

    protected List _tables = new ArrayList();

    public ViewTable(String viewName)
    {
        super(viewName);
    }

    /** Junta uma das tabelas de onde a vista lê; a primeira é a principal. */
    protected void addTable(Class tableClass)
    {
        // Call order matters: the first table added is the principal one. Declaring a field that
        // comes from a key column before any addTable fails on _tables.get(0).
        _tables.add(getTable(tableClass));
    }

    /** Declara a coluna <code>name</code> da vista, que vem da coluna <code>column</code> da tabela dada. */
    protected void addField(String name, Class tableClass, String column)
    {
        Table table = getTable(tableClass);
        for (Iterator it = table.getFields().iterator(); it.hasNext(); )
        {
            TableField field = (TableField) it.next();
            // Column names are compared ignoring case, because Table stores them in upper case.
            if (!field.getName().equalsIgnoreCase(column))
                continue;
            // Comparing by reference works because getTable returns a single instance per class.
            if (field.isKey() && table == _tables.get(0))
                addKey(name, field.getType());
            else
                addField(name, field.getType());
            return;
        }
        // An unknown column fails when the view is built, not when it is queried.
        throw new IllegalArgumentException(table.getTableName() + " has no column " + column);
    }
}
