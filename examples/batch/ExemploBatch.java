/*
 * EXAMPLE: the user's side of pt.opensoft.proc.BatchProcessor, one IBatchProcessor. It reads its parameters from
 * examples/batch/ExemploBatch.properties (through ResourceLoader, which BatchProcessor points at the current
 * folder), counts the tables its database user sees through the resource "db", and reports the count to the
 * Sentry server. Nothing else.
 */
import java.sql.ResultSet;
import java.util.Map;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Logger;
import pt.opensoft.proc.IBatchProcessor;
import pt.opensoft.proc.SentryServerMessage;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.util.Parameters;

/**
 * Uso (da raiz do projecto): java ... pt.opensoft.proc.BatchProcessor ExemploBatch
 */
public class ExemploBatch implements IBatchProcessor {

    private final Parameters parameters = new Parameters();
    private int tabelas;

    public ExemploBatch() throws Exception {
        // The path is relative to the current folder, so the batch has to start from the project
        // root.
        parameters.read(ResourceLoader.getResourceStream("examples/batch/ExemploBatch.properties"));
    }

    public Parameters getProcessosParameters() {
        return parameters;
    }

    public String[] getResourcesNames() {
        // This name is the key that process reads from the resources map.
        return new String[] { "db" };
    }

    public void process(Map resources, Logger logger) throws Exception {
        DBConnect dbc = ((JDBCResource) resources.get("db")).getDBConnect();
        ResultSet rs = dbc.executeQueryString("SELECT COUNT(*) FROM information_schema.tables");
        try {
            // COUNT(*) always returns exactly one row, so the result of next() is not checked.
            rs.next();
            // The count is kept for getSentryServerMessage, which reports 0 if process has not
            // run.
            tabelas = rs.getInt(1);
        } finally {
            rs.close();
        }
        logger.info(tabelas + " tabelas");
    }

    public SentryServerMessage getSentryServerMessage() {
        SentryServerMessage message = new SentryServerMessage();
        message.addInfo("Tabelas", "Tabelas que o utilizador da base de dados vê", false, String.valueOf(tabelas));
        return message;
    }
}
