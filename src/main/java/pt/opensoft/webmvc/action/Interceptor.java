/*
 * Hooks given the HTTP request and action wrapper before an action executes and afterwards, along
 * with the resulting exception.
 */
package pt.opensoft.webmvc.action;

import pt.opensoft.http.HttpRequest;

public interface Interceptor
{
    void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception;

    void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception resultException) throws Exception;
}
