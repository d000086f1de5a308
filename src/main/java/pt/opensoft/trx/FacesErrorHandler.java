package pt.opensoft.trx;

/**
 * Gives the outcome a JSF transaction or bean returns when it fails.
 */
public interface FacesErrorHandler {

	/**
	 * JSFTransaction.execute returns this outcome instead of rethrowing the exception.
	 */
	public String getErrorMsg(String app, Exception e);
}
