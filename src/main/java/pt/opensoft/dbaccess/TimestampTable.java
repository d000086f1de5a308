package pt.opensoft.dbaccess;

import java.sql.SQLException;
import java.sql.Types;

import pt.opensoft.util.DateTime;

/**
 * Tabela cujas linhas têm um estado (<code>status</code>) e a data em que ficou nesse estado (<code>statusDate</code>).
 * O ParseDDL gera as subclasses desta para as tabelas com essas duas colunas, sem as declarar: são declaradas aqui, e
 * a data é posta ao inserir uma linha e ao alterar o seu estado.
 */
public class TimestampTable extends Table
{
    private static final long serialVersionUID = 1L;

    public static final String STATUS = "status";
    public static final String STATUSDATE = "statusDate";

    public TimestampTable(String tableName)
    {
        super(tableName);
        // Declared before the subclass constructor declares its own columns, so these two always
        // come first in the field list.
        addField(STATUS, Types.CHAR);
        addField(STATUSDATE, Types.TIMESTAMP);
    }

    /** Insere o registo com a data de estado de agora. */
    public int insertRecord(DBConnect dbc, Record record) throws SQLException
    {
        // This overwrites any statusDate the caller set.
        record.setFieldValue(STATUSDATE, new DateTime());
        return super.insertRecord(dbc, record);
    }

    /** Altera o registo; se o estado mudou, a data de estado passa a ser agora. */
    public int updateRecord(DBConnect dbc, Record record) throws SQLException
    {
        Field status = record.getField(STATUS);
        // A record without a status field keeps its statusDate.
        if (status != null && status.isModified())
            record.setFieldValue(STATUSDATE, new DateTime());
        return super.updateRecord(dbc, record);
    }
}
