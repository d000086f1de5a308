/*
 * Lists action names, optionally filtered by a text expression and by load status. validate stores
 * the expression and whether problemasChecked was sent. process then matches names against the
 * expression and calls buildActionsStateMap, which computes each action's status. When the flag is
 * set, it drops actions below HEAVY_LOADED. The view reads the resulting sorted set and status map
 * through the getters.
 */
package pt.opensoft.webmvc.resourcemonitor.trx;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.resourcemonitor.ResourceMonitor;
import pt.opensoft.webmvc.resourcemonitor.status.ResourceStatus;
import pt.opensoft.webmvc.resourcemonitor.view.ResourceMonitorConstants;

public class ListarActions implements Actionable {

	private TreeSet matchedActions;

	private HashMap actionsStatus;

	private String expression;

	private boolean problemasChecked;

	private ResourceMonitor monitor;

	public void process(Request request) throws Exception {
		monitor = ResourceMonitor.getInstance();

		Set names = monitor.getActionsList();
		matchedActions = new TreeSet();

		// With no expression every action is kept, and the TreeSet holds the names in sorted
		// order.
		if (expression == null)
			matchedActions.addAll(names);
		else {

			for (Object actionObj : names) {

				String actionObjName = (String) actionObj;

				// The match is a case-insensitive substring test, so the expression "rec" matches
				// an action named "listarRecursos".
				if (actionObjName.toLowerCase().contains(expression.toLowerCase())) {
					this.matchedActions.add(actionObjName);
					String actionDescr = getActionDescription(actionObjName);
					continue;
				}

				String actionDescr = getActionDescription(actionObjName);

				if (actionDescr != null) {
					if (actionDescr.toLowerCase().contains(expression.toLowerCase())) {
						this.matchedActions.add(actionObjName);
					}
				}
			}
		}

		buildActionsStateMap();
	}

	/**
	 * Builds a map with the status of each matched action; when problemasChecked is set,
	 * only actions at or above HEAVY_LOADED are kept.
	 */
	public void buildActionsStateMap() {
		TreeSet filteredMatchedActions = new TreeSet();
		// One map is passed to every getActionStatus call in this pass, so whatever the monitor
		// records in it is shared across all actions of a single request.
		HashMap testedResources = new HashMap();
		actionsStatus = new HashMap();

		for (Object actionObj : matchedActions) {
			String actionObjName = (String) actionObj;

			Integer state = monitor.getActionStatus(actionObjName, testedResources);

			if (problemasChecked) {
				if (state >= ResourceStatus.HEAVY_LOADED) {
					filteredMatchedActions.add(actionObjName);
					actionsStatus.put(actionObjName, state);
				}
			} else {
				filteredMatchedActions.add(actionObjName);
				actionsStatus.put(actionObjName, state);
			}
		}

		// Replacing matchedActions with the filtered set keeps the list and actionsStatus holding
		// the same names.
		matchedActions = filteredMatchedActions;
	}


	public InvalidRequest validate(Request request) throws Exception {
		expression = request.getString("expression");

		// Only the presence of the parameter counts; its value is ignored.
		if (request.containsName("problemasChecked"))
			problemasChecked = true;
		else
			problemasChecked = false;

		return null;
	}

	public TreeSet getActionsList() {
		return matchedActions;
	}

	public String getExpression() {
		return expression;
	}

	public HashMap getActionsStatus() {
		return actionsStatus;
	}

	public boolean hasRecursos(String actionName) {
		return !(((TreeSet) (ResourceMonitor.getActionResourceMap().get(actionName)))).isEmpty();
	}

	public boolean isProblemasChecked() {
		return problemasChecked;
	}

	public String getActionDescription(String actionName) {
		return null;
	}

	public ResourceMonitorConstants getResourceMonitorConstants() {
		return ResourceMonitorConstants.getInstance();
	}
}
