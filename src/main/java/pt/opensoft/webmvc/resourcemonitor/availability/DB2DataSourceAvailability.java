/*
 * Checks whether a DB2 data source answers. It borrows a resource from the dispenser, runs a
 * trivial query on SYSIBM.SYSDUMMY1 through its DBConnect, then rolls back and releases the
 * resource. testAvailabilityAndGetLatencyTime times a call to isAvailable and returns either the
 * elapsed milliseconds or UNAVAILABLE.
 */
package pt.opensoft.webmvc.resourcemonitor.availability;

import java.sql.SQLException;
import java.util.HashMap;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.View;
import pt.opensoft.resource.DataSourceResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceDispenser;

public class DB2DataSourceAvailability extends ResourceAvailability {

    private static String testQuery = "SELECT COUNT(*) FROM SYSIBM.SYSDUMMY1";
    private long executionTime = -1;
    private Resource resource = null;
    private ResourceDispenser dispenser;
    private DBConnect dbc = null;

    public DB2DataSourceAvailability(HashMap map) {
        super(map);
    }

    /**
     * Determina se o datasource está disponível através da execução de uma query
     * de teste.
     * 
     * @see pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability#testAvailabilityAndGetLatencyTime()
     */
    public long testAvailabilityAndGetLatencyTime() {
        getLogger().push("DB2DataSourceAvailability");
        try {
            long startTestTime = System.currentTimeMillis();
            Boolean available = isAvailable();
            long endTestTime = System.currentTimeMillis();
            // The timing spans the whole probe, rollback and release included; a start of 1000 and
            // an end of 1042 give 42.
            executionTime = endTestTime - startTestTime;
            if (available) {
                return executionTime;
            }
            else {
                return UNAVAILABLE;
            }
        }
        finally {
            getLogger().pop();
        }
    }

    /**
     * Determina se o datasource está disponível através da execução de uma query
     * de teste.
     * 
     * @see pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability#isAvailable()
     */
    public boolean isAvailable() {
        try {
            // These are cleared first so that, if get() or getDBConnect() throws, the finally
            // block does not touch objects from an earlier call.
            resource = null;
            dbc = null;
            dispenser = getDispenser();
            resource = dispenser.get();
            dbc = ((DataSourceResource) resource).getDBConnect();
            // The returned record is ignored; only finishing without an exception counts as
            // success.
            new View().getRecord(dbc, testQuery);
            return true;
        }
        catch (Exception e) {
            // Any exception, including a resource that is not a DataSourceResource, means the data
            // source is unavailable.
            return false;
        }
        finally {
            try {
                if (dbc != null) {
                    // A rollback error is only logged; the result already chosen in the try block
                    // stands.
                    dbc.rollback();
                }
            }
            catch (SQLException e) {
                getLogger().error("Erro na obtenção da disponibilidade", e);
            }
            if (resource != null) {
                dispenser.release(resource);
            }
        }

    }

}
