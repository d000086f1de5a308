/*
 * Monitors the dispensers of a ResourceManager and maps which actions depend on which resources.
 * initResourceMonitor must run first: it stores the single instance, then parses an action-aware
 * text stream into action/aware sets. Each aware is turned into an interceptor whose
 * getResourceName links actions to resource names. Statistics, availability and status per
 * resource come from classes named in resource.<name>.* parameters, each built by reflection from
 * one HashMap of inputs. An action's status is the highest status among its resources. The maps,
 * logger and parameters are static, shared by every instance and replaced by each new init.
 */
package pt.opensoft.webmvc.resourcemonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceDispenser;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceStats;
import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.resource.ResourceManager;
import pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability;
import pt.opensoft.webmvc.resourcemonitor.stats.GenericResourceStatistics;
import pt.opensoft.webmvc.resourcemonitor.status.GenericResourceStatus;
import pt.opensoft.webmvc.resourcemonitor.status.ResourceStatus;
import pt.opensoft.webmvc.resourcemonitor.tools.ResourceAnalyzer;

public class ResourceMonitor {

    /**
     * Set by initResourceMonitor; getInstance returns null before that.
     */
    private static ResourceMonitor instance = null;
    private InputStream isActionAware;
    /**
     * Source of dispensers for the stats, availability and status lookups; it is package-visible
     * and can be replaced after init.
     */
    ResourceManager resourceManager;

    private String applicationName;
    private String nodeName;

    private static Logger logger;
    /**
     * Maps each aware class name to the actions that use it; resourceActionMap holds these same
     * set objects.
     */
    private static HashMap awareAction;
    /**
     * Maps each action name to its aware class names, with Actionable itself left out.
     */
    private static HashMap actionAware;
    /**
     * Maps each resource name to the set of actions using it, taken from awareAction.
     */
    private static HashMap resourceActionMap;
    /**
     * Maps each action name to the resource names it uses; an action with no awares maps to an
     * empty set.
     */
    private static HashMap actionResourceMap;
    private static Parameters parameters;

    public static void initResourceMonitor(String applicationName, InputStream isActionAware, ResourceManager resourceManager, Parameters parameters, Logger logger) throws IOException {
        initResourceMonitor(applicationName, null, isActionAware, resourceManager, parameters, logger);
    }

    public static void initResourceMonitor(String applicationName, String nodeName, InputStream isActionAware, ResourceManager resourceManager, Parameters parameters, Logger logger) throws IOException {
        if (StringUtil.isEmpty(applicationName)) {
            throw new RuntimeException("ResourceMonitor: Nome da aplicação não está definido");
        }

        // A new instance replaces any earlier one, and the static maps are reset below, so the
        // last init wins for all callers.
        instance = new ResourceMonitor();

        instance.applicationName = applicationName;
        instance.nodeName = nodeName;
        instance.isActionAware = isActionAware;
        instance.resourceManager = resourceManager;

        // Writes the static logger through the instance, so every instance shares the same logger.
        instance.logger = logger.getWrapper();
        instance.logger.push("ResourceMonitor");
        instance.awareAction = new HashMap();
        instance.actionAware = new HashMap();
        instance.parameters = parameters;

        // Order matters: buildResourceActionMaps reads the actionAware and awareAction maps filled
        // here.
        importDataFromActionAwareFile(isActionAware);
        buildResourceActionMaps();
    }

    private static void importDataFromActionAwareFile(InputStream isActionAware) throws IOException {
        int bytesRead = 0;
        // The whole stream is read into memory before parsing, and the bytes become text using the
        // platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while ((bytesRead = isActionAware.read(buffer)) > 0)
            baos.write(buffer, 0, bytesRead);

        String actionContent = baos.toString();
        // Carriage returns are removed so that CRLF and LF input split into the same lines.
        actionContent = actionContent.replace("\r", "");

        String[] lines = actionContent.split("\n");

        // lines[0] deve ser o cabecalho
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            // Each line after the header must hold at least action;aware, e.g. list;x.FooAware.
            // Extra fields are ignored, and a line without ';' fails on index 1.
            String[] actionAwarePair = line.split(";");

            if (actionAware.containsKey(actionAwarePair[0])) {
                // Actionable itself is not recorded as an aware, so an action listed only with
                // Actionable ends up with an empty set.
                if (!actionAwarePair[1].equals(Actionable.class.getName())) {
                    ((TreeSet) actionAware.get(actionAwarePair[0])).add(actionAwarePair[1]);
                }
            } else {
                TreeSet awares = new TreeSet();
                if (!actionAwarePair[1].equals(Actionable.class.getName())) {
                    awares.add(actionAwarePair[1]);
                }
                actionAware.put(actionAwarePair[0], awares);
            }

            // An aware seen before gets the action added as it is. A new aware starts its set
            // without the NO_ACTION marker, and Actionable never gets an entry here.
            if (awareAction.containsKey(actionAwarePair[1])) {
                ((TreeSet) awareAction.get(actionAwarePair[1])).add(actionAwarePair[0]);
            } else if (!actionAwarePair[1].equals(Actionable.class.getName())) {
                TreeSet actions = new TreeSet();
                if (!actionAwarePair[0].equals(ResourceAnalyzer.NO_ACTION)) {
                    actions.add(actionAwarePair[0]);
                }
                awareAction.put(actionAwarePair[1], actions);
            }

        }
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    private static void buildResourceActionMaps() {
        resourceActionMap = new HashMap();
        actionResourceMap = new HashMap();

        // Collects interceptors that lack getResourceName; they are logged at debug level once the
        // loop ends.
        TreeSet interceptorsWithNoResourceName = new TreeSet();

        Set actions = actionAware.keySet();
        for (Object actionObject : actions) {
            String action = (String) actionObject;
            TreeSet awaresSet = (TreeSet) actionAware.get(action);

            if (awaresSet.size() == 0) {
                // Acções que não têm interceptor
                actionResourceMap.put(action, new TreeSet());
                continue;
            }

            for (Object awareObject : awaresSet) {
                String aware = (String) awareObject;
                // The interceptor name is the aware name with its last five characters replaced:
                // x.FooAware gives x.FooInterceptor.
                String interceptorName = aware.substring(0, aware.length() - ("Aware".length())) + "Interceptor";
                try {
                    Class interceptorClass = ClassUtil.getClass(interceptorName);
                    try {
                        // Needs a public no-argument constructor; the resource name comes from
                        // calling getResourceName on this new object.
                        Object interceptor = interceptorClass.newInstance();
                        Method resourceNameMethod = interceptorClass.getMethod("getResourceName", null);
                        String resourceName = (String) resourceNameMethod.invoke(interceptor, null);

                        // Stores the aware's own action set, not a copy. If two awares report the
                        // same resource name, the later one replaces the earlier.
                        resourceActionMap.put(resourceName, awareAction.get(aware));

                        // Every action of this aware gains the resource, so an action reached
                        // through several awares collects the resources of all of them.
                        for (Object actionNameObject : (TreeSet) awareAction.get(aware)) {
                            String actionName = (String) actionNameObject;

                            if (actionResourceMap.containsKey(actionName)) {
                                ((TreeSet) actionResourceMap.get(actionName)).add(resourceName);
                            } else {
                                TreeSet listaDeRecursos = new TreeSet();
                                listaDeRecursos.add(resourceName);
                                actionResourceMap.put(actionName, listaDeRecursos);
                            }
                        }
                    } catch (NoSuchMethodException e) {
                        interceptorsWithNoResourceName.add(interceptorName);
                    }
                } catch (Error e) {
                    // Load or call failures, including Errors, are logged and the loop moves on to
                    // the next aware.
                    logger.error("Erro na leitura do ficheiro action-aware: ", e);
                } catch (Exception e) {
                    logger.error("Erro na leitura do ficheiro action-aware: ", e);
                }
            }
        }
        logger.debug("Interceptors sem resourceName:");
        for (Object inter : interceptorsWithNoResourceName) {
            logger.debug(inter);
        }
    }

    /**
     * Returns null when the dispenser is unknown or any step fails; the pushed log context is
     * popped in finally on every path.
     */
    public HashMap getResourceStats(String resourceName) {

        logger.push("ResourceStats");
        ResourceDispenser resourceDispenser = null;

        try {
            try {
                resourceDispenser = resourceManager.getResourceDispenser(resourceName);
            } catch (ResourceException e) {
                logger.error("ResourceDispenser não iniciado");
                return null;
            }

            // A statsClass property selects a custom class built with resourceName, parameters and
            // logger. Otherwise the dispenser's getResourceStatsObject result is wrapped in
            // GenericResourceStatistics.
            String className = getResourceProperty(resourceName, "statsClass");

            if (className != null) {
                try {
                    Class statsClass = Class.forName(className);
                    HashMap initParams = new HashMap();
                    initParams.put("resourceName", resourceName);
                    initParams.put("parameters", parameters);
                    initParams.put("logger", logger);
                    // The class needs a public constructor taking one HashMap and a no-argument
                    // getResourceStats that returns a HashMap.
                    Object statsClassObj = statsClass.getConstructor(new Class[]{HashMap.class}).newInstance(new Object[]{initParams});
                    Method getResourceStatsMethod = statsClassObj.getClass().getMethod("getResourceStats");
                    HashMap statsResult = (HashMap) getResourceStatsMethod.invoke(statsClassObj, new Object[]{});
                    return statsResult;
                } catch (NoSuchMethodException e) {
                    logger.error("statsClass sem método de estatisticas", e);
                    return null;
                }
            } else {
                try {
                    // Looked up on the dispenser's runtime class; when the class has no such
                    // method, the result is null.
                    Method getResourceStatsObjectMethod = resourceDispenser.getClass().getMethod("getResourceStatsObject");
                    ResourceStats stats = (ResourceStats) getResourceStatsObjectMethod.invoke(resourceDispenser, new Object[]{});
                    className = GenericResourceStatistics.class.getName();
                    Class statsClass = Class.forName(className);
                    HashMap initParams = new HashMap();
                    initParams.put("resourceName", resourceName);
                    initParams.put("parameters", parameters);
                    initParams.put("logger", logger);
                    initParams.put("ResourceStats", stats);
                    Object genericResourceStatsObj = statsClass.getConstructor(new Class[]{HashMap.class}).newInstance(new Object[]{initParams});
                    Method getResourceStatsMethod = genericResourceStatsObj.getClass().getMethod("getResourceStats");
                    HashMap statsResult = (HashMap) getResourceStatsMethod.invoke(genericResourceStatsObj, new Object[]{});
                    return statsResult;
                } catch (NoSuchMethodException e) {
                    logger.error("ResourceDispenser sem módulo de estatisticas", e);
                    return null;
                }
            }
        } catch (Exception e) {
            logger.error("Erro na obtenção de estatisticas", e);
            return null;
        } finally {
            logger.pop();
        }
    }

    public static ResourceMonitor getInstance() {
        return instance;
    }

    /**
     * Returns a sorted copy of the manager's ids, and throws RuntimeException when the manager was
     * never initialised.
     */
    public TreeSet getResourcesList() {
        TreeSet treeSet = new TreeSet();
        treeSet.addAll(resourceManager.getResourceDispensersNamesSet());
        return treeSet;
    }

    /**
     * Returns NOT_INITIALIZED for an unknown dispenser, NOT_IMPLEMENTED without an
     * availabilityClass property and ERROR on any failure. Otherwise it returns the Long from
     * testAvailabilityAndGetLatencyTime.
     */
    public Long getResourceAvailability(String resourceName) {
        logger.push("ResourceAvailability");
        ResourceDispenser resourceDispenser = null;

        try {
            try {
                resourceDispenser = resourceManager.getResourceDispenser(resourceName);
            } catch (ResourceException e) {
                logger.error("ResourceDispenser não iniciado");
                return ResourceAvailability.NOT_INITIALIZED;
            }

            String className = getResourceProperty(resourceName, "availabilityClass");

            if (className == null) {
                return ResourceAvailability.NOT_IMPLEMENTED;
            }

            try {
                Class availClass = Class.forName(className);
                HashMap initParams = new HashMap();
                initParams.put("resourceName", resourceName);
                initParams.put("parameters", parameters);
                // Unlike the stats classes, availability classes also receive the dispenser
                // itself.
                initParams.put("resourceDispenser", resourceDispenser);
                initParams.put("logger", logger);
                Object availClassObj = availClass.getConstructor(new Class[]{HashMap.class}).newInstance(new Object[]{initParams});
                Method getResourceAvailabilityMethod = availClassObj.getClass().getMethod("testAvailabilityAndGetLatencyTime");
                Long available = (Long) getResourceAvailabilityMethod.invoke(availClassObj, new Object[]{});
                return available;
            } catch (NoSuchMethodException e) {
                logger.error("Nao foi possivel testar o resource devido a falta do metodo getAvailability:" + e.getMessage());
                return ResourceAvailability.ERROR;
            }

        } catch (Exception e) {
            logger.error("Erro na obtenção da disponibilidade", e);
            return ResourceAvailability.ERROR;
        } finally {
            logger.pop();
        }
    }

    /**
     * Returns the static map itself, which is null before initResourceMonitor.
     */
    public static HashMap getResourceActionMap() {
        return resourceActionMap;
    }

    public static HashMap getActionResourceMap() {
        return actionResourceMap;
    }

    public Integer getResourceStatus(String resourceName) {
        return getResourceStatus(resourceName, null, null);
    }

    public Integer getActionStatus(String actionName) {
        return getActionStatus(actionName, null);
    }

    /**
     * Combines the statuses of every resource the action uses by taking the highest one: statuses
     * 1 and 3 give 3.
     */
    public Integer getActionStatus(String actionName, HashMap testedResources) {
        // Unknown actions give null, and actions with no resources give NO_LOAD.
        if (!actionResourceMap.containsKey(actionName)) {
            return null;
        }
        TreeSet resourceSet = (TreeSet) actionResourceMap.get(actionName);
        int stateRes = -1;
        if (resourceSet.size() == 0) {
            return ResourceStatus.NO_LOAD;
        }
        for (Object resourceName : resourceSet) {
            Integer resourceStatus;
            // When testedResources is given, it caches each resource's status across calls, so
            // several actions sharing db test it only once.
            if (testedResources == null) {
                resourceStatus = getResourceStatus((String) resourceName);
            } else {
                if (testedResources.containsKey(resourceName)) {
                    resourceStatus = (Integer) testedResources.get(resourceName);
                } else {
                    resourceStatus = getResourceStatus((String) resourceName);
                    testedResources.put(resourceName, resourceStatus);
                }
            }
            // Null statuses are skipped; if none rises above the starting -1, the action reports
            // ERROR.
            if (resourceStatus != null && stateRes < resourceStatus) {
                stateRes = resourceStatus;
            }
        }
        if (stateRes == -1) {
            return ResourceStatus.ERROR;
        }
        return stateRes;
    }

    public TreeSet getResourcesUsedByActions() {
        return new TreeSet(resourceActionMap.keySet());
    }

    public TreeSet getActionsList() {
        return new TreeSet(actionResourceMap.keySet());
    }

    /**
     * stats and availability may be passed in precomputed; null ones are fetched here through
     * getResourceStats and getResourceAvailability.
     */
    public Integer getResourceStatus(String resourceName, HashMap stats, Long availability) {
        logger.push("ResourceStatus");
        ResourceDispenser resourceDispenser = null;

        try {
            try {
                resourceDispenser = resourceManager.getResourceDispenser(resourceName);
            } catch (ResourceException e) {
                logger.error("ResourceDispenser não iniciado");
                // An unknown dispenser counts as UNAVAILABLE rather than ERROR.
                return ResourceStatus.UNAVAILABLE;
            }

            String className = getResourceProperty(resourceName, "statusClass");

            if (className == null) {
                // Without a statusClass property, the generic status class is used.
                className = GenericResourceStatus.class.getName();
            }
            try {
                Class statusClass = Class.forName(className);

                if (stats == null) {
                    stats = getResourceStats(resourceName);
                }

                if (availability == null) {
                    availability = getResourceAvailability(resourceName);
                }

                // Null stats end in ERROR, while a null availability is passed on to the status
                // class as it is.
                if (stats == null) {
                    logger.error("A obtenção das estatisticas retornou null.");
                    return ResourceStatus.ERROR;
                }

                HashMap initParams = new HashMap();
                initParams.put("stats", stats);
                initParams.put("availability", availability);
                // The status class gets only stats and availability in its HashMap, and it needs a
                // no-argument getResourceStatus that returns an Integer.
                Object statusClassObj = statusClass.getConstructor(new Class[]{HashMap.class}).newInstance(new Object[]{initParams});
                Method getResourceStatusMethod = statusClassObj.getClass().getMethod("getResourceStatus");
                Integer available = (Integer) getResourceStatusMethod.invoke(statusClassObj, new Object[]{});
                return available;
            } catch (NoSuchMethodException e) {
                logger.error("Nao foi possivel testar o resource devido a falta do metodo getResourceStatus: " + e.getMessage());
                return ResourceStatus.ERROR;
            }

        } catch (Exception e) {
            logger.error("Erro na obtenção do estado", e);
            return ResourceStatus.ERROR;
        } finally {
            logger.pop();
        }
    }

    public String getResourceDescription(String resourceName) {
        // Reads the description property twice, and returns null unless description is listed in
        // resource.<name>.properties.
        if (getResourceProperty(resourceName, "description") != null) {
            return getResourceProperty(resourceName, "description");
        } else {
            return null;
        }
    }

    private String getResourceProperty(String resourceName, String propertyName) {
        // A property is read only when its name is listed. With resource.db.properties holding
        // statsClass, resource.db.statsClass is returned; an unlisted property gives null even if
        // it is set.
        Vector properties = parameters.getVector("resource." + resourceName + ".properties");

        if (properties != null && properties.contains(propertyName)) {
            return parameters.getString("resource." + resourceName + "." + propertyName);
        }

        return null;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
