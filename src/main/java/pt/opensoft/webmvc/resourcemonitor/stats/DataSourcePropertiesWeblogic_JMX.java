/*
 * Reads connection-pool statistics for a WebLogic data source over JMX. Each getResourceStats call
 * opens a fresh JMX connection to the runtime MBean server. It then finds, by name, the data
 * source's JDBCDataSourceRuntime MBean and the pool parameters of its JDBCDataSourceBean, copies
 * selected attributes into a map and closes the connector in finally. The data source name is read
 * once at construction from resource.<name>.dataSourceName, while the provider URL is read on each
 * connection. The map carries the Total, Used, Waiting, Blocked and Type keys that
 * ResourceStatistics expects, plus further WebLogic attributes.
 */
package pt.opensoft.webmvc.resourcemonitor.stats;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

public class DataSourcePropertiesWeblogic_JMX extends ResourceStatistics {

    /**
     * Set by initDataSourceProperties_JMX and used by both lookups and every attribute read; the
     * connector is kept so that getResourceStats can close it afterwards.
     */
    private MBeanServerConnection connection;
    private JMXConnector connector;
    
    private String datasourceName;
    private Parameters params;
    private Logger logger;
    private String resourceName;


    public DataSourcePropertiesWeblogic_JMX(HashMap map) {
        super(map);
        resourceName = getResourceName();
        params = getParams();
        logger = getLogger();
        // Construction needs the parameters entry in the map, since params is dereferenced here.
        datasourceName = params.getString("resource." + resourceName
                + ".dataSourceName");
        connection = null;
    }

    /**
     * Inicializa as propriedades do datasource, utilizando JMX Weblogic
     * 
     */
    private void initDataSourceProperties_JMX() {

        try {
            // The URL is rebuilt on each call: a providerUrl value U gives
            // service:jmx:U/jndi/weblogic.management.mbeanservers.runtime.
            String url = params.getString("resource." + resourceName + ".providerUrl");
            // setup the connection
            String jndiroot = "/jndi/";
            String mserver = "weblogic.management.mbeanservers.runtime";
            JMXServiceURL serviceURL = new JMXServiceURL("service:jmx:" + url + jndiroot + mserver);

            Hashtable h = new Hashtable();
            // The credentials come from jmx.service.username and jmx.service.password, with fixed
            // fallbacks when these are unset.
            h.put(Context.SECURITY_PRINCIPAL, params.getString(
                    "jmx.service.username", "weblogic"));
            h.put(Context.SECURITY_CREDENTIALS, params.getString(
                    "jmx.service.password", "weblogic"));
            // Tells the JMX connector factory which package to load the WebLogic protocol provider
            // from.
            h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                    "weblogic.management.remote");
            // This value is passed to the connector as its request waiting timeout.
            h.put("jmx.remote.x.request.waiting.timeout", new Long(10000));

            connector = JMXConnectorFactory.connect(serviceURL, h);
            connection = connector.getMBeanServerConnection();

        }
        catch (Exception e) {
            // Errors are printed, not thrown, so getResourceStats goes on with whatever the
            // connection field then holds.
            e.printStackTrace();
        }
    }

    /**
     * Devolve o objecto que referencia as propriedades do datasource
     * 
     * @param datasourceName
     * @return ObjectName
     * @throws IOException
     */
    private ObjectName getJDBCDataSourceRuntime(String datasourceName)
            throws IOException {

        // queryNames with a null name and a null query lists every registered MBean. The loop
        // returns the first one whose Name key equals the data source name and whose Type key is
        // JDBCDataSourceRuntime, or null if none matches.
        Set<ObjectName> mbeans = connection.queryNames(null, null);

        for (ObjectName mbeanName : mbeans) {

            if (mbeanName.getKeyPropertyList().get("Name") != null
                    && mbeanName.getKeyPropertyList().get("Name").equals(
                            datasourceName)
                    && mbeanName.getKeyPropertyList().get("Type") != null
                    && mbeanName.getKeyPropertyList().get("Type").equals(
                            "JDBCDataSourceRuntime")) {
                return mbeanName;
            }
        }
        return null;
    }


    /**
     * Devolve o objecto que referencia as propriedades do connection-pool
     * associado ao datasource
     * 
     * @param datasourceName
     * @return ObjectName
     * @throws IOException
     * @throws ReflectionException
     * @throws MBeanException
     * @throws InstanceNotFoundException
     * @throws AttributeNotFoundException
     */
    private ObjectName getJDBCDataSource(String datasourceName)
            throws IOException, AttributeNotFoundException,
            InstanceNotFoundException, MBeanException, ReflectionException {

        try {

            Set<ObjectName> mbeans = connection.queryNames(null, null);

            for (ObjectName mbeanName : mbeans) {

                // This matches the configuration bean of the same data source. Its
                // JDBCConnectionPoolParams attribute holds the ObjectName of the pool-parameters
                // bean, and that ObjectName is what gets returned.
                if (mbeanName.getKeyPropertyList().get("Name") != null
                        && mbeanName.getKeyPropertyList().get("Name").equals(
                                datasourceName)
                        && mbeanName.getKeyPropertyList().get("Type") != null
                        && mbeanName.getKeyPropertyList().get("Type").equals(
                                "weblogic.j2ee.descriptor.wl.JDBCDataSourceBean")) {
                    ObjectName poolParams = (ObjectName) connection
                            .getAttribute(mbeanName, "JDBCConnectionPoolParams");
                    return poolParams;
                }
            }
            return null;

        }
        catch (Exception e) {
            // Any error, including a failed attribute read, yields null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Obtém as estatísticas de utilização do datasource
     * 
     * @return HashMap
     */
    public HashMap getResourceStats() {
        logger.push("DataSourcePropertiesWeblogic_JMX");
        try {

            // A new connection is made on every call and closed in finally, so no JMX connection
            // outlives this method.
            initDataSourceProperties_JMX();
            ObjectName jdbcDataSourceRuntimeBean = getJDBCDataSourceRuntime(datasourceName);
            ObjectName jdbcDataSourceBean = getJDBCDataSource(datasourceName);

            HashMap stats = new HashMap();

            // Total comes from the pool's MaxCapacity, Used and Waiting come from the current
            // runtime counts, and Blocked is always zero. getOccupationRate casts Total, Used and
            // Waiting to Integer, so these attributes must arrive as Integer values.
            stats.put(TOTAL_STR, connection.getAttribute(jdbcDataSourceBean,
                    "MaxCapacity"));
            stats.put(BLOCKED_STR, new Integer(0));
            stats.put(USED_STR, connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "ActiveConnectionsCurrentCount"));
            stats.put(WAITING_STR, connection.getAttribute(
                    jdbcDataSourceRuntimeBean,
                    "WaitingForConnectionCurrentCount"));
            stats.put(TYPE_STR, "WeblogicDataSource");
            // The entries from here on add further WebLogic runtime and pool attributes to the
            // map, beyond the standard keys.
            stats.put("Name", connection.getAttribute(jdbcDataSourceRuntimeBean,
                    "Name"));
            stats.put("ActiveConnectionsCurrentCount",
                    connection.getAttribute(jdbcDataSourceRuntimeBean,
                            "NumAvailable"));
            stats.put("MaxCapacity", connection.getAttribute(jdbcDataSourceBean,
                    "MaxCapacity"));
            stats.put("ActiveConnectionsCurrentCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "ActiveConnectionsCurrentCount"));
            stats.put("ActiveConnectionsAverageCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "ActiveConnectionsAverageCount"));
            stats.put("ActiveConnectionsAverageCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "ActiveConnectionsAverageCount"));
            stats.put("ConnectionsTotalCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "ConnectionsTotalCount"));
            stats.put("CurrCapacity", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "CurrCapacity"));
            stats.put("CurrCapacityHighCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "CurrCapacityHighCount"));
            stats.put("HighestNumAvailable", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "HighestNumAvailable"));
            stats.put("NumAvailable", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "NumAvailable"));
            stats.put("NumUnavailable", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "NumUnavailable"));
            stats.put("LeakedConnectionCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "LeakedConnectionCount"));
            stats.put("WaitSecondsHighCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "WaitSecondsHighCount"));
            stats.put("WaitingForConnectionCurrentCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean,
                    "WaitingForConnectionCurrentCount"));
            stats.put("WaitingForConnectionFailureTotal", connection.getAttribute(
                    jdbcDataSourceRuntimeBean,
                    "WaitingForConnectionFailureTotal"));
            stats.put("WaitingForConnectionTotal", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "WaitingForConnectionTotal"));
            stats.put("WaitingForConnectionHighCount", connection.getAttribute(
                    jdbcDataSourceRuntimeBean, "WaitingForConnectionHighCount"));
            return stats;

        }
        catch (Exception e) {
            // If either bean lookup returned null or any read failed, the error is logged and null
            // is returned; getOccupationRate maps a null map to SEM_TAXA_OCUPACAO.
            logger.error("Erro ao aceder a estatisticas", e);
            return null;
        }
        finally {
            // The logger context is popped and the connector closed whether or not statistics were
            // read; any error from closing is printed and swallowed.
            logger.pop();
            try {
                connector.close();
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
