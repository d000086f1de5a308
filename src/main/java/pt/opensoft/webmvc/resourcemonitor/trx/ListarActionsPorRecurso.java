/*
 * Lists the actions that use one resource, each with its status. validate checks and stores
 * resourceName against the dispenser names and the resources used by actions. process uses that
 * name to look up the resource's action set in the monitor's resource-to-actions map. It then
 * fills actionsStatus with one computed status per action.
 */
package pt.opensoft.webmvc.resourcemonitor.trx;

import java.util.HashMap;
import java.util.TreeSet;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.util.VectorUtil;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.action.InvalidResult;
import pt.opensoft.webmvc.resourcemonitor.ResourceMonitor;
import pt.opensoft.webmvc.resourcemonitor.view.ResourceMonitorConstants;

@InvalidResult(value = "listarActionsPorRecurso.htm")
public class ListarActionsPorRecurso implements Actionable {

	private TreeSet resourceActions;

	private HashMap actionsStatus;

	private String resourceName;

	public void process(Request request) throws Exception {
		ResourceMonitor monitor = ResourceMonitor.getInstance();

		resourceActions = (TreeSet) ResourceMonitor.getInstance().getResourceActionMap().get(resourceName);

		actionsStatus = new HashMap();

		// A resource known only as a dispenser may have no entry in the map; resourceActions then
		// stays null and actionsStatus stays empty.
		if (resourceActions != null) {
			// Shared by every getActionStatus call for this resource's actions within the request.
			HashMap testedResources = new HashMap();

			for (Object actionNameObj : resourceActions){
				actionsStatus.put((String) actionNameObj, testedResources.get(actionNameObj));
				Integer actionState = monitor.getActionStatus((String) actionNameObj, testedResources);
				// This put replaces the value stored just above, so each entry ends up holding the
				// computed status.
				actionsStatus.put((String) actionNameObj, actionState);
			}

		}
	}

	public InvalidRequest validate(Request request) throws Exception {
		String[] names = ResourceMonitor.getInstance().getResourceManager().getResourceDispensersNames();

		if (request.getString("resourceName") == null)
			return new InvalidRequest(null, "Não foi indicado o recurso");

		resourceName = request.getString("resourceName");

		if (!(VectorUtil.toVector(names)).contains(resourceName) &&
				!ResourceMonitor.getInstance().getResourcesUsedByActions().contains(resourceName))
			return new InvalidRequest(null, "O recurso não existe");

		return null;
	}

	public TreeSet getActionsList() {
		return resourceActions;
	}

	public String getResourceName() {
		return resourceName;
	}

	public HashMap getActionsStatus() {
		return actionsStatus;
	}

	public boolean hasRecursos(String actionName) {
		// True when the action's resource set is not empty.
		return !(((TreeSet) (ResourceMonitor.getActionResourceMap().get(actionName)))).isEmpty();
	}

	public String getResourceDescription(String resourceName) {
		return ResourceMonitor.getInstance().getResourceDescription(resourceName);
	}

	public String getActionDescription(String actionName) {
		return null;
	}

	public ResourceMonitorConstants getResourceMonitorConstants() {
		return ResourceMonitorConstants.getInstance();
	}
}
