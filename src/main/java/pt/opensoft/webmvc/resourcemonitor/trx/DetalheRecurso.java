/*
 * Shows the detail of one named resource. validate checks the request's resourceName against the
 * monitor's dispenser names and the resources used by actions, and stores it. process reads that
 * stored name to fetch statistics, availability and status from the ResourceMonitor singleton, and
 * the getters expose the results to the view.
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
import pt.opensoft.webmvc.resourcemonitor.stats.ResourceStatistics;
import pt.opensoft.webmvc.resourcemonitor.view.ResourceMonitorConstants;

@InvalidResult(value = "detalheRecurso.htm")
public class DetalheRecurso implements Actionable {

	private HashMap resourceStats;

	private Long resourceAvailable;

	private String resourceName;

	private Integer resourceStatus;

	public void process(Request request) throws Exception {
		ResourceMonitor monitor = ResourceMonitor.getInstance();

		resourceStats = monitor.getResourceStats(resourceName);
		resourceAvailable = monitor.getResourceAvailability(resourceName);
		// Status is derived from the stats and availability just fetched, so all three values
		// describe the same reading.
		resourceStatus = monitor.getResourceStatus(resourceName, resourceStats, resourceAvailable);

	}

	public InvalidRequest validate(Request request) throws Exception {
		String[] names = ResourceMonitor.getInstance().getResourceManager().getResourceDispensersNames();

		if (request.getString("resourceName") == null)
			return new InvalidRequest(null, "Não foi indicado o recurso");

		resourceName = request.getString("resourceName");

		// The name passes if either source knows it, so a resource that appears only in action
		// mappings is accepted.
		if (!(VectorUtil.toVector(names)).contains(resourceName) &&
				!ResourceMonitor.getInstance().getResourcesUsedByActions().contains(resourceName))
			return new InvalidRequest(null, "O recurso não existe");

		return null;
	}

	public HashMap getResourceStats() {
		return resourceStats;
	}

	public String getResourceName() {
		return resourceName;
	}


	public Long getResourceAvailable() {
		return resourceAvailable;
	}

	public Integer getResourceStatus() {
		return resourceStatus;
	}

	public Integer getOcupacao() {
		int taxa_ocupacao = ResourceStatistics.getOccupationRate(resourceStats);

		// A rate of -1 becomes null; any other rate, such as 40, is returned unchanged.
		if (taxa_ocupacao == -1) {
			return null;
		}

		return taxa_ocupacao;
	}

	public boolean hasActions() {
		// True only when the resource has an entry in the resource-to-actions map and that set is
		// not empty; a missing key gives false.
		if (ResourceMonitor.getInstance().getResourceActionMap().containsKey(resourceName)) {
			return (((TreeSet) ResourceMonitor.getInstance().getResourceActionMap().get(resourceName)).size() != 0);
		}

		return false;
	}

	public String getResourceDescription(String resourceName) {
		return ResourceMonitor.getInstance().getResourceDescription(resourceName);
	}

	public ResourceMonitorConstants getResourceMonitorConstants() {
		return ResourceMonitorConstants.getInstance();
	}
}
