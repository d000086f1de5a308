/*
 * Adapts the resource-based validate, process and render hooks of ResourceTransaction to database
 * hooks. Each hook casts the acquired resource to JDBCResource and passes its DBConnect to the
 * matching abstract overload that subclasses implement. The constructors only forward to the
 * matching superclass constructors.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DBTransaction extends ResourceTransaction {
    public DBTransaction(String name, String resourceName) {
        super(name, resourceName);
    }

    public DBTransaction(String app, String name, String resourceName) {
        super(app, name, resourceName);
    }

  	public DBTransaction(String name, String resourceName, long resourceTimeout) {
        super(name, resourceName, resourceTimeout);
    }
  	
    public DBTransaction(String app, String name, String resourceName, long resourceTimeout) {
        super(app, name, resourceName, resourceTimeout);
    }

    protected InvalidRequest validate(Resource resource, Request request) throws Exception {
        // A null resource yields a null connection, so a subclass validate must accept dbc ==
        // null.
        DBConnect dbc = resource != null ? ((JDBCResource) resource).getDBConnect() : null;
        return validate(dbc, request);
    }

    protected abstract InvalidRequest validate(DBConnect dbc, Request request) throws Exception;

    protected Response process(Resource resource, Request request) throws Exception {
        // There is no null guard here, unlike validate and render, so process needs a non-null
        // JDBCResource.
        DBConnect dbc = ((JDBCResource) resource).getDBConnect();
        return process(dbc, request);
    }

    protected abstract Response process(DBConnect dbc, Request request) throws Exception;

    protected Response render(Resource resource, Request request, InvalidRequest invalid) throws Exception {
        // Same null handling as validate, so render can run without an acquired resource and then
        // receives null.
        DBConnect dbc = resource != null ? ((JDBCResource) resource).getDBConnect() : null;
        return render(dbc, request, invalid);
    }

    protected abstract Response render(DBConnect dbc, Request request, InvalidRequest invalid) throws Exception;
}
