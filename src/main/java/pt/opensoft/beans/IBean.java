package pt.opensoft.beans;

/**
 * A JSF backing bean; JSF transactions ask it whether its user must be logged in.
 */
public interface IBean {

	/**
	 * True when transaction trx of application app requires a logged-in user.
	 */
	public boolean needsLogin(String app, String trx);
}
