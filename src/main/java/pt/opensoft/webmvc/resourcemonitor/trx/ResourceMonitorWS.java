/*
 * Answers a SOAP call by taking a snapshot of the shared ResourceMonitor and turning it into a
 * ResourceMonitorWSResponse tree of JAXB beans. process first gathers each monitored resource's
 * statistics map, availability value and status into HashMap fields. It then derives each action's
 * status from the finished resource-status map, and only after that builds the ResourceBean and
 * ActionRMBean lists from those maps. The maps, the monitor reference and the response are
 * instance fields that each process call replaces, so getResponseBean and getInvalidResponseBean
 * return what the latest call built.
 */
package pt.opensoft.webmvc.resourcemonitor.trx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.interceptor.BeanAware;
import pt.opensoft.webmvc.resourcemonitor.ResourceMonitor;
import pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ActionRMBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ActionResourcesBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ActionsBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.AvailabilityBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.KeyValueElementBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ResourceActionsBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ResourceBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ResourceMonitorWSRequest;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ResourceMonitorWSResponse;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ResourcesBean;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.StatisticsBean;
import pt.opensoft.webmvc.resourcemonitor.view.ResourceMonitorConstants;
import pt.opensoft.webmvc.ws.ActionableWebservice;

/**
 * Exposed as an RPC-style, wrapped SOAP service whose operations are declared by the named
 * endpoint interface rather than by this class.
 */
@WebService(serviceName = "ResourceMonitorWS",
targetNamespace = "http://www.opensoft.com/services", endpointInterface = "pt.opensoft.webmvc.resourcemonitor.trx.ResourceMonitorWSInterface")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.WRAPPED, style = SOAPBinding.Style.RPC)
@ActionableWebservice
public class ResourceMonitorWS implements Actionable, BeanAware<ResourceMonitorWSRequest, ResourceMonitorWSResponse, ResourceMonitorWSResponse> {

    /**
     * Key of the availability entry carrying the raw availability number; the next two constants
     * are the keys of the description and response-time entries.
     */
    public static final String AVAILABLE_KEY_TAG = "Available";
    public static final String AVAILABLE_DESCRIPTION_TAG = "AvailableDescription";
    public static final String RESPONSE_TIME_TAG = "Response Time";
    /**
     * Placed in the Application element by getInvalidResponseBean.
     */
    public static final String ERRO_STR = "Erro";

    private ResourceMonitorWSRequest requestBean;
    private ResourceMonitorWSResponse responseBean;
    /**
     * Filled from the monitor on each process call; as TreeSets they iterate in sorted order,
     * which fixes the order of resources and actions in the response.
     */
    private TreeSet<String> actions;
    private TreeSet<String> resources;
    private ResourceMonitor monitor;
    /**
     * Per-resource snapshots keyed by resource name, filled in the first loop of process and read
     * while building beans, so each resource's values are fetched from the monitor once per call.
     */
    private HashMap<String,HashMap> resourcesStatistics;
    private HashMap<String,Long> resourcesAvailabilities;
    private HashMap<String,Integer> resourcesStatus;
    /**
     * Per-action status, computed from resourcesStatus.
     */
    private HashMap<String, Integer> actionsStatus;

    /**
     * Returns null for every request, so no InvalidRequest is produced here.
     */
    public InvalidRequest validate(Request o) throws Exception {
        return null;
    }

    public void process(Request o) throws Exception {
        // A new response and new maps on every call keep results from an earlier call from leaking
        // into this one.
        responseBean = new ResourceMonitorWSResponse();

        monitor = ResourceMonitor.getInstance();

        actions = monitor.getActionsList();
        resources = monitor.getResourcesList();

        resourcesStatistics = new HashMap<String, HashMap>();
        resourcesAvailabilities = new HashMap<String, Long>();
        resourcesStatus = new HashMap<String, Integer>();
        actionsStatus = new HashMap<String, Integer>();

        for(String resourceName : resources){
            // Statistics and availability are fetched first because getResourceStatus derives the
            // status from both.
            HashMap stats = monitor.getResourceStats(resourceName);
            resourcesStatistics.put(resourceName, stats);

            Long avail = monitor.getResourceAvailability(resourceName);
            resourcesAvailabilities.put(resourceName, avail);

            Integer status = monitor.getResourceStatus(resourceName,stats,avail);
            resourcesStatus.put(resourceName,status);
        }

        // Runs only after the resource loop has filled resourcesStatus, since each action's status
        // is computed from that whole map; moving it earlier would pass a partial map.
        for(String actionName : actions){
            Integer actionStatus = monitor.getActionStatus(actionName,resourcesStatus);
            actionsStatus.put(actionName, actionStatus);
        }

        //Set Application Name and Node
        responseBean.setApplicationName(monitor.getApplicationName());
        responseBean.setNode(monitor.getNodeName());

        //Set Monitored Resources
        ResourcesBean resourcesBean = new ResourcesBean();
        ArrayList<ResourceBean> resourcesList = new ArrayList<ResourceBean>();

        for(String resourceName : resources){
            ResourceBean resource = new ResourceBean();

            resource.setResourceName(resourceName);
            resource.setResourceDescription(monitor.getResourceDescription(resourceName));
            resource.setResourceStatus(resourcesStatus.get(resourceName));
            resource.setResourceStatusDescripion(ResourceMonitorConstants.getStatusDescription(resourcesStatus.get(resourceName)));
            resourcesList.add(resource);

            AvailabilityBean avail = new AvailabilityBean();
            // An availability equal to ResourceAvailability.ERROR yields Success false and no
            // AvailabilityInfo list; any other value yields Success true with Available and
            // AvailableDescription entries.
            if(resourcesAvailabilities.get(resourceName).longValue() == ResourceAvailability.ERROR){
                avail.setSuccess(false);
            }else{
                Long availValue = resourcesAvailabilities.get(resourceName);
                avail.setSuccess(true);
                ArrayList<KeyValueElementBean> propertiesList = new ArrayList<KeyValueElementBean>();

                KeyValueElementBean availBean = new KeyValueElementBean();
                availBean.setKey(AVAILABLE_KEY_TAG);
                availBean.setValue(availValue.toString());
                propertiesList.add(availBean);

                KeyValueElementBean availDescription = new KeyValueElementBean();
                availDescription.setKey(AVAILABLE_DESCRIPTION_TAG);
                availDescription.setValue(ResourceMonitorConstants.getAvailabilityDescription(availValue));
                propertiesList.add(availDescription);

                // Non-negative values also get a Response Time entry with the same number: for
                // 120, Available and Response Time are both "120", while a negative value other
                // than ERROR gets only the first two entries.
                if(availValue >= 0){
                    KeyValueElementBean responseTime = new KeyValueElementBean();
                    responseTime.setKey(RESPONSE_TIME_TAG);
                    responseTime.setValue(availValue.toString());
                    propertiesList.add(responseTime);
                }

                avail.setAvailInfoList(propertiesList);
            }
            resource.setAvailability(avail);

            StatisticsBean stats = new StatisticsBean();
            // A null statistics map gives Success false; an empty map gives Success true with an
            // empty StatisticInfo list.
            if(resourcesStatistics.get(resourceName) == null){
                stats.setSuccess(false);
            }else{
                stats.setSuccess(true);

                ArrayList<KeyValueElementBean> propertiesList = new ArrayList<KeyValueElementBean>();
                HashMap statsMap = resourcesStatistics.get(resourceName);

                // Keys and values become strings through toString, in HashMap iteration order,
                // which is not sorted.
                for(Object key : statsMap.keySet()){
                    Object value = statsMap.get(key);

                    KeyValueElementBean statsValue = new KeyValueElementBean();
                    statsValue.setKey(key.toString());
                    statsValue.setValue(value.toString());
                    propertiesList.add(statsValue);
                }

                stats.setStatsInfoList(propertiesList);
            }
            resource.setStatistics(stats);

            ResourceActionsBean resourceActions = new ResourceActionsBean();
            // Action names linked to this resource, taken from the monitor's resource-to-actions
            // map.
            resourceActions.setActionNames(getResourceActions(resourceName));
            resource.setResourceActions(resourceActions);
        }
        resourcesBean.setResourceList(resourcesList);
        responseBean.setResources(resourcesBean);

        //Set Actions
        ActionsBean actionsBean = new ActionsBean();
        ArrayList<ActionRMBean> actionList = new ArrayList<ActionRMBean>();

        for(String actionName : actions){
            ActionRMBean actionBean = new ActionRMBean();

            actionBean.setActionName(actionName);
            // getActionDescription takes no action name, so every action gets the same
            // description, which is null here and leaves out the ActionDescription element.
            actionBean.setActionDescription(getActionDescription());
            actionBean.setActionStatus(actionsStatus.get(actionName));
            actionBean.setActionStatusDescripion(ResourceMonitorConstants.getStatusDescription(actionsStatus.get(actionName)));

            // Actions whose resource set is empty get no ActionResources element at all.
            if(hasActionResources(actionName)){
                ActionResourcesBean actionResources = new ActionResourcesBean();
                // This local shadows the resources field for the rest of the loop body.
                Set<String> resources = getActionResources(actionName);
                actionResources.setResourceNames(resources);
                actionBean.setActionResources(actionResources);
            }
            actionList.add(actionBean);
        }
        actionsBean.setActionList(actionList);
        responseBean.setActions(actionsBean);
    }

    /**
     * Returns the action description; no description is provided by default.
     */
    public String getActionDescription(){
        
        return null;
    }

    /**
     * Casts the monitor's map value for this resource to TreeSet; that set becomes the
     * ResourceActions names as is.
     */
    public TreeSet getResourceActions(String resourceName){
        return (TreeSet) monitor.getResourceActionMap().get(resourceName);
    }

    /**
     * True when the action maps to a set with at least one resource name; expects the action to be
     * present in the action-to-resources map.
     */
    public boolean hasActionResources(String actionName){
        return (((TreeSet) monitor.getActionResourceMap().get(actionName)).size() > 0);
    }

    public TreeSet getActionResources(String actionName){
        return (TreeSet) monitor.getActionResourceMap().get(actionName);
    }

    /**
     * Stores the incoming request bean, which has no fields.
     */
    public void setRequestBean(ResourceMonitorWSRequest t) {
        requestBean = t;
    }

    public ResourceMonitorWSResponse getResponseBean() {
        return responseBean;
    }

    /**
     * Reuses the response built by the latest process call and replaces only its application name
     * with ERRO_STR; the other fields keep their values.
     */
    public ResourceMonitorWSResponse getInvalidResponseBean(InvalidRequest invalidrequest) {
        responseBean.setApplicationName(ERRO_STR);
        return responseBean;
    }

}
