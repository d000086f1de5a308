/*
 * Outcome of an action; buildResult returns the ResultType that selects its renderer.
 */
package pt.opensoft.webmvc.view;

import pt.opensoft.webmvc.action.Actionable;

public interface Result {
	
	public ResultType buildResult(Actionable action);
	
}
