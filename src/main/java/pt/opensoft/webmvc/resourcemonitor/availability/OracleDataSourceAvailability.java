/*
 * Checks whether an Oracle data source answers by running SELECT 1 FROM DUAL. isAvailable borrows
 * a resource from the dispenser, runs the query, rolls back and releases the resource.
 * testAvailabilityAndGetLatencyTime turns the timed outcome into milliseconds or UNAVAILABLE.
 */
package pt.opensoft.webmvc.resourcemonitor.availability;

import java.sql.SQLException;
import java.util.HashMap;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.View;
import pt.opensoft.resource.DataSourceResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceDispenser;

public class OracleDataSourceAvailability extends ResourceAvailability{

    private static String testQuery = "SELECT 1 FROM DUAL";
    private long executionTime = -1;
    /**
     * This is per-call state, reset at the start of isAvailable so that the finally block releases
     * only what the current call obtained.
     */
    Resource resource = null;
    ResourceDispenser dispenser;
    DBConnect dbc = null;
    
    public OracleDataSourceAvailability(HashMap map) {
        super(map);
    }

    public long testAvailabilityAndGetLatencyTime() {
        getLogger().push("OracleDataSourceAvailability");
        try {
            long startTestTime = System.currentTimeMillis();
            Boolean available = isAvailable();
            long endTestTime = System.currentTimeMillis();
            // The elapsed time is measured even on failure, but it is returned only when the query
            // succeeded.
            executionTime = endTestTime - startTestTime;
            if (available) {
                return executionTime;
            } else {
                return UNAVAILABLE;
            }
        } finally {
            getLogger().pop();
        }
    }

    public boolean isAvailable() {
        try {
            resource = null;
            dbc = null;
            dispenser = getDispenser();
            resource = dispenser.get();
            dbc = ((DataSourceResource) resource).getDBConnect();
            new View().getRecord(dbc, testQuery);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (dbc != null) {
                    // The rollback ends any transaction the query opened before the connection
                    // goes back to the dispenser; a failure here is logged without altering the
                    // result.
                    dbc.rollback();
                }
            } catch (SQLException e) {
                getLogger().error("Erro na obtenção da disponibilidade", e);
            }
            if (resource != null) {
                dispenser.release(resource);
            }
        }
    }
}
