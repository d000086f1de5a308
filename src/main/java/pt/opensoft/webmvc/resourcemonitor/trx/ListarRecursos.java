/*
 * Lists monitored resources in two passes. The first pass keeps resources whose name or
 * description contains the expression, ignoring case. The second pass fetches each kept resource's
 * statistics and availability and derives its status. When problemasChecked is set, it drops
 * resources below HEAVY_LOADED. validate must run first, since it sets the expression and flag
 * that process reads, and the maps filled in the second pass back the getters and getOcupacao.
 */
package pt.opensoft.webmvc.resourcemonitor.trx;

import java.util.HashMap;
import java.util.TreeSet;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.resourcemonitor.ResourceMonitor;
import pt.opensoft.webmvc.resourcemonitor.stats.ResourceStatistics;
import pt.opensoft.webmvc.resourcemonitor.status.ResourceStatus;
import pt.opensoft.webmvc.resourcemonitor.view.ResourceMonitorConstants;

public class ListarRecursos implements Actionable {

	private TreeSet resourceList;

	private HashMap resourcesAvailability;

	private HashMap resourcesStatistics;

	private HashMap resourcesStatus;

	private String expression;

	private boolean problemasChecked;

	public void process(Request request) throws Exception {
		ResourceMonitor monitor = ResourceMonitor.getInstance();

		resourceList = monitor.getResourcesList();
		resourcesAvailability = new HashMap();
		resourcesStatus = new HashMap();
		resourcesStatistics = new HashMap();

		TreeSet filteredResourceList = new TreeSet();

		for (Object resourceNameObj : resourceList) {

			String resourceName = (String) resourceNameObj;

			// Fetched for every resource but consulted only when an expression is given and the
			// name itself does not match.
			String description = getResourceDescription(resourceName);

			if (expression != null) {

				if (resourceName.toLowerCase().contains(expression.toLowerCase())) {
					filteredResourceList.add(resourceName);
					// A name match is enough, and continue skips the description test for that
					// resource.
					continue;
				}

				if (description != null) {
					if (description.toLowerCase().contains(expression.toLowerCase())) {
						filteredResourceList.add(resourceName);
					}

				}
			}
			else
				filteredResourceList.add(resourceName);
		}

		resourceList = filteredResourceList;
		// The set is reused as the output of the status pass, while resourceList now holds the
		// text-filtered names being iterated.
		filteredResourceList = new TreeSet();

		/*
		 * Builds the availability, statistics and status maps for each filtered resource;
		 * when problemasChecked is set, only resources at or above HEAVY_LOADED are kept.
		 */
		for (Object resourceNameObj : resourceList) {
			String resourceName = (String) resourceNameObj;

			HashMap stats = monitor.getResourceStats(resourceName);
			Long availability = monitor.getResourceAvailability(resourceName);

			Integer state = monitor.getResourceStatus(resourceName, stats, availability);

			// With the flag set, a resource whose status is below HEAVY_LOADED is left out of the
			// list and out of all three maps.
			if (problemasChecked) {
				if (state >= ResourceStatus.HEAVY_LOADED) {
					filteredResourceList.add(resourceName);
					resourcesAvailability.put(resourceName, availability);
					resourcesStatistics.put(resourceName, stats);
					resourcesStatus.put(resourceName, state);
				}
			} else {
				filteredResourceList.add(resourceName);
				resourcesAvailability.put(resourceName, availability);
				resourcesStatistics.put(resourceName, stats);
				resourcesStatus.put(resourceName, state);
			}
		}

		// After this, the list and the three maps hold exactly the same names.
		resourceList = filteredResourceList;
	}

	public InvalidRequest validate(Request request) throws Exception {
		expression = request.getString("expression");

		if (request.containsName("problemasChecked"))
			problemasChecked = true;
		else
			problemasChecked = false;

		return null;
	}

	public TreeSet getResourcesList() {
		return resourceList;
	}

	public HashMap getResourcesAvailability() {
		return resourcesAvailability;
	}

	public HashMap getResourcesStatus() {
		return resourcesStatus;
	}

	public Integer getOcupacao(String resourceName) {
		// Uses the statistics stored by process, so only resources kept in the list have an entry;
		// a rate of -1 becomes null.
		int taxa_ocupacao = ResourceStatistics.getOccupationRate((HashMap) resourcesStatistics.get(resourceName));

		if (taxa_ocupacao == -1) {
			return null;
		}

		return taxa_ocupacao;
	}

	public boolean hasActions(String resourceName) {
		if (ResourceMonitor.getInstance().getResourceActionMap().containsKey(resourceName)) {
			return (((TreeSet) ResourceMonitor.getInstance().getResourceActionMap().get(resourceName)).size() != 0);
		}
		return false;
	}

	public String getResourceDescription(String resourceName) {
		return ResourceMonitor.getInstance().getResourceDescription(resourceName);
	}

	public String getExpression() {
		return expression;
	}

	public boolean isProblemasChecked() {
		return problemasChecked;
	}

	public ResourceMonitorConstants getResourceMonitorConstants() {
		return ResourceMonitorConstants.getInstance();
	}
}
