/*
 * Turns the two-resource hooks of DoubleResourceTransaction into hooks that receive two DBConnect
 * objects, casting each resource to JDBCResource. The first connection comes from the resource
 * named r1Name and the second from r2Name, in that order. Each of validate, process and render
 * converts both resources the same way before calling its abstract overload.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DoubleDBTransaction extends DoubleResourceTransaction {

    public DoubleDBTransaction(String name, String r1Name, String r2Name) {
        super(name, r1Name, r2Name);
    }

    public DoubleDBTransaction(String app, String name, String r1Name, String r2Name) {
        super(app, name, r1Name, r2Name);
    }

    public DoubleDBTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
        super(name, r1Name, r1Timeout, r2Name, r2Timeout);
    }

    public DoubleDBTransaction(String app, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
        super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
    }

    protected abstract Response process(DBConnect dbc1, DBConnect dbc2, Request request) throws Exception;

    protected Response process(Resource r1, Resource r2, Request request) throws Exception {
        // Each resource is converted on its own, so a missing one gives null only in its own slot;
        // for example, r1 present and r2 null passes (dbc1, null).
        DBConnect dbc1 = r1 != null ? ((JDBCResource) r1).getDBConnect() : null;
        DBConnect dbc2 = r2 != null ? ((JDBCResource) r2).getDBConnect() : null;
        return process(dbc1, dbc2, request);
    }
    
    protected abstract InvalidRequest validate(DBConnect dbc1, DBConnect dbc2, Request request) throws Exception;

    protected InvalidRequest validate(Resource r1, Resource r2, Request request) throws Exception {
        // Validation uses the same per-slot null rule as process, so subclasses must handle either
        // connection being null.
        DBConnect dbc1 = r1 != null ? ((JDBCResource) r1).getDBConnect() : null;
        DBConnect dbc2 = r2 != null ? ((JDBCResource) r2).getDBConnect() : null;
        return validate(dbc1, dbc2, request);
    }
    
    protected abstract Response render(DBConnect dbc1, DBConnect dbc2, Request request, InvalidRequest invalid) throws Exception;

    protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid) throws Exception {
        // Render repeats the conversion rather than reusing an earlier one, so getDBConnect is
        // called again for this hook.
        DBConnect dbc1 = r1 != null ? ((JDBCResource) r1).getDBConnect() : null;
        DBConnect dbc2 = r2 != null ? ((JDBCResource) r2).getDBConnect() : null;
        return render(dbc1, dbc2, request, invalid);
    }

}
