/*
 * Contract for a job run by BatchProcessor: it supplies its parameters and resource names, does
 * its work with the started resources, and may supply a report message.
 */
package pt.opensoft.proc;

import java.util.Map;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

public interface IBatchProcessor {

	public Parameters getProcessosParameters();

	public String[] getResourcesNames();

	public void process(Map resources, Logger logger) throws Exception;

	public SentryServerMessage getSentryServerMessage() throws Exception;

}
