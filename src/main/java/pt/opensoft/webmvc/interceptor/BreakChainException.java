/*
 * Checked signal an interceptor throws to stop the chain and skip the action.
 */
package pt.opensoft.webmvc.interceptor;

public class BreakChainException extends Exception
{
}
