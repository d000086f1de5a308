/*
 * Contract for an action: validate checks a request, returning any InvalidRequest; process runs
 * it.
 */
package pt.opensoft.webmvc.action;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;

public interface Actionable
{
    InvalidRequest validate(Request request) throws Exception;

    void process(Request request) throws Exception; 
}
