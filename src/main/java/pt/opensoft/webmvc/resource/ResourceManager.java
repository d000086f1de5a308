/*
 * Builds and holds a table of resource dispensers, one per id listed in the resource.manager.use
 * parameter. Each dispenser is created by reflection from a configured class name and initialised
 * with the shared Parameters. getInstance runs init once for each new manager. After that, callers
 * fetch, release or inspect resources by dispenser id, and each of these lookups goes through
 * getResourceDispenser, which refuses to work until init has marked the manager initialised. stop
 * shuts down every registered dispenser.
 */
package pt.opensoft.webmvc.resource;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceDispenser;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.MapUtil;
import pt.opensoft.util.Parameters;

/**
 * ResourceManager Classe que implementa um gestor de recursos. Os recursos são obtidos de um pool de resources respectivo.
 * Para a adição de um tipo de pool a este gestor implementar a interface ResourceDispenser
 */
public class ResourceManager {

    /**
     * Dispensers keyed by resource id. This stays null when no ids are configured, and it holds
     * only dispensers whose creation and init completed.
     */
    private Hashtable<String, ResourceDispenser> resourceDispensers;
    /**
     * Wrapper of the init logger, used later by release and stop; init itself logs through the
     * logger it was given.
     */
    private Logger logger;
    /**
     * Set at the end of init even if some or all dispensers failed to load. It stays false when no
     * ids are configured, and the lookups then throw.
     */
    private boolean initialized;

    /*
     * ############## Startup & Cleanup ##############
     */

    private ResourceManager() {
    }

    /**
     * Each call builds and initialises a fresh manager, so two calls give two independent
     * dispenser tables.
     */
    public static ResourceManager getInstance(final Logger log, final Parameters params) throws IOException {
        final ResourceManager manager = new ResourceManager();
        manager.init(log, params);
        return manager;
    }

    /**
     * Inicializacao do Resource Manager.
     * 
     * @param log log
     * @param parameters Parametros iniciais
     * @throws IOException
     */
    private void init(final Logger log, final Parameters parameters) throws IOException {
        this.logger = log.getWrapper();

        // Ids of the dispensers to create, e.g. [db, mail]; each id also selects its own
        // resource.<id>.* keys.
        final Vector<String> resources = parameters.getVector("resource.manager.use");
        if (resources == null || resources.isEmpty()) {
            // Sem recursos definidos o gestor fica por inicializar
            return;
        }

        resourceDispensers = new Hashtable<String, ResourceDispenser>();
        for (int i = 0; i < resources.size(); i++) {
            final String resourceId = resources.get(i);
            // The per-id key wins over the shared default: with resource.db.dispenser unset, id db
            // uses resource.dispenser.
            final String resourceDispenserClassName =
                    parameters.getString("resource." + resourceId + ".dispenser", parameters.getString("resource.dispenser"));
            // maxWaiters falls back the same way, ending at -1 when neither resource.db.maxWaiters
            // nor resource.maxWaiters is set.
            final int maxWaiters = parameters.getInt("resource." + resourceId + ".maxWaiters",
                    parameters.getInt("resource.maxWaiters", -1));
            try {
                final Class<?> newClass = Class.forName(resourceDispenserClassName);
                final ResourceDispenser resourceDispenser = (ResourceDispenser) newClass.newInstance();

                // Id, logger and wait limit are set before init(parameters), so the dispenser can
                // use them while it initialises.
                resourceDispenser.setId(resourceId);
                resourceDispenser.setLogger(log);
                resourceDispenser.setMaxWaiters(maxWaiters);

                log.info("[ResourceManager] initializing " + resourceId + "...");
                resourceDispenser.init(parameters);
                // The dispenser is registered only after its init returns, so one whose init
                // throws is never put in the table.
                resourceDispensers.put(resourceId, resourceDispenser);

            } catch (final ClassNotFoundException e1) {
                // A class that fails in one of these three ways is logged and skipped, so the
                // remaining ids still load; any other exception leaves init.
                log.error("[ResourceManager] Error reading class " + resourceDispenserClassName + " " + e1);
            } catch (final InstantiationException e2) {
                log.error("[ResourceManager] Error instantiating class " + resourceDispenserClassName + " " + e2);
            } catch (final IllegalAccessException e3) {
                log.error("[ResourceManager] Error accessing class " + resourceDispenserClassName + " " + e3);
            }
        }

        initialized = true;

        log.debug("[ResourceManager] initialized " + resourceDispensers);
    }

    /*
     * ############## * Resource Dispensers * ##############
     */

    public boolean isResourceDispenserInitialized(final String resourceDispenser) {
        // Unlike the other lookups, this one does not throw before init; it answers false instead.
        if (resourceDispensers == null) {
            return false;
        }
        final ResourceDispenser rd = resourceDispensers.get(resourceDispenser);
        // A dispenser counts as initialised only when it is registered and holds a nonzero number
        // of resources.
        return rd != null && rd.getNumResources() != 0;
    }

    public Resource get(final String resourceDispenser) throws ResourceException {
        return getResourceDispenser(resourceDispenser).get();
    }

    public Resource get(final String resourceDispenser, final long timeout) throws ResourceException {
        return getResourceDispenser(resourceDispenser).get(timeout);
    }

    public Resource get(final String resourceDispenser, final int version, final long timeout) throws ResourceException {
        return getResourceDispenser(resourceDispenser).get(version, timeout);
    }

    /**
     * Shared lookup behind get, release and stop. An uninitialised manager throws
     * RuntimeException, and an unknown id throws ResourceException.
     */
    public ResourceDispenser getResourceDispenser(final String resourceDispenser) throws ResourceException {
        if (!initialized) {
            throw new RuntimeException("ResourceManager not initialized! - call init(LogStream log) before use");
        }
        final ResourceDispenser rd = resourceDispensers.get(resourceDispenser);
        if (rd == null) {
            throw new ResourceException("resourceDispenser " + resourceDispenser + " not found");
        }
        return rd;
    }

    public Set getResourceDispensersNamesSet() {
        if (!initialized) {
            throw new RuntimeException("ResourceManager not initialized! - call init(LogStream log) before use");
        }
        // Returns the table's live key view, so it reflects later changes to the table.
        return resourceDispensers.keySet();
    }

    public String[] getResourceDispensersNames() {
        if (!initialized) {
            throw new RuntimeException("ResourceManager not initialized! - call init(LogStream log) before use");
        }
        // Copies the ids into a new array in the table's enumeration order.
        return resourceDispensers.keySet().toArray(new String[resourceDispensers.keySet().size()]);
    }

    public void release(final String resourceDispenser, final Resource res) {
        // A null resource is ignored, and an unknown id is only logged as a warning, so release
        // never throws ResourceException.
        if (res != null) {
            try {
                getResourceDispenser(resourceDispenser).release(res);
            } catch (final ResourceException e) {
                logger.warning(e.getMessage());
            }
        }
    }

    public void stop() {
        // Each dispenser is stopped on its own; a lookup failure is logged and the loop goes on to
        // the next id.
        if (!MapUtil.isEmpty(resourceDispensers)) {
            for (final Enumeration<String> e = resourceDispensers.keys(); e.hasMoreElements();) {
                final String resourceDispenserId = e.nextElement();
                try {
                    getResourceDispenser(resourceDispenserId).stop();
                } catch (final ResourceException ex) {
                    logger.error("unable to stop ResourceDispenser " + resourceDispenserId + ": " + ex);
                }
            }
        }
    }

}
