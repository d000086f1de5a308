/*
 * Shows the resources used by one action, with their availability, occupation and status. validate
 * requires actionName to be one of the monitor's actions and stores it. process looks up that
 * action's resource set. For each resource it stores availability, statistics and the status
 * derived from those two values, which the getters and getOcupacao then read.
 */
package pt.opensoft.webmvc.resourcemonitor.trx;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.action.InvalidResult;
import pt.opensoft.webmvc.resourcemonitor.ResourceMonitor;
import pt.opensoft.webmvc.resourcemonitor.stats.ResourceStatistics;
import pt.opensoft.webmvc.resourcemonitor.view.ResourceMonitorConstants;

@InvalidResult(value = "listarRecursosPorAction.htm")
public class ListarRecursosPorAction implements Actionable {

	private TreeSet actionResources;

	private HashMap resourcesAvailability;

	private HashMap resourcesStatistics;

	private HashMap resourcesStatus;

	private String actionName;

	public void process(Request request) throws Exception {
		ResourceMonitor monitor = ResourceMonitor.getInstance();

		actionResources = (TreeSet) ResourceMonitor.getInstance().getActionResourceMap().get(actionName);

		// The three maps are created only when the action has a resource set; otherwise they stay
		// null along with actionResources, and the getters return null.
		if (actionResources != null) {
			resourcesAvailability = new HashMap();
			resourcesStatus = new HashMap();
			resourcesStatistics = new HashMap();

			for (Object resourceObject : actionResources){
				String resourceName = (String) resourceObject;

				HashMap stats = monitor.getResourceStats(resourceName);
				Long avail = monitor.getResourceAvailability(resourceName);
				resourcesAvailability.put(resourceName, avail);
				resourcesStatistics.put(resourceName, stats);
				// Status is computed from the same stats and availability stored just above, so
				// the three maps agree for each resource.
				resourcesStatus.put(resourceName, monitor.getResourceStatus(resourceName, stats, avail));
			}

		}
	}

	public InvalidRequest validate(Request request) throws Exception {
		Set names = ResourceMonitor.getInstance().getActionsList();

		if (request.getString("actionName") == null)
			return new InvalidRequest(null, "Não foi indicado a Action");

		actionName = request.getString("actionName");

		// Only the monitor's action list is checked here, with no second source of names.
		if (!names.contains(actionName))
			return new InvalidRequest(null, "A Action não existe");

		return null;
	}

	public TreeSet getResourcesList() {
		return actionResources;
	}

	public String getActionName() {
		return actionName;
	}

	public HashMap getResourcesAvailability() {
		return resourcesAvailability;
	}

	public HashMap getResourcesStatus() {
		return resourcesStatus;
	}

	public Integer getOcupacao(String resourceName) {
		// Reads the statistics stored by process; a rate of -1 is returned as null, and any other
		// rate as its value.
		int taxa_ocupacao = ResourceStatistics.getOccupationRate((HashMap) resourcesStatistics.get(resourceName));

		if (taxa_ocupacao == -1) {
			return null;
		}

		return taxa_ocupacao;
	}

	public boolean hasActions(String resourceName) {
		// True only when the resource maps to a non-empty action set; a missing key gives false.
		if (ResourceMonitor.getInstance().getResourceActionMap().containsKey(resourceName)) {
			return (((TreeSet) ResourceMonitor.getInstance().getResourceActionMap().get(resourceName)).size() != 0);
		}
		return false;
	}

	public String getResourceDescription(String resourceName) {
		return ResourceMonitor.getInstance().getResourceDescription(resourceName);
	}

	public String getActionDescription() {
		return null;
	}

	public ResourceMonitorConstants getResourceMonitorConstants() {
		return ResourceMonitorConstants.getInstance();
	}
}
