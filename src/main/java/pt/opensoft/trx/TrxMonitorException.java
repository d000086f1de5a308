package pt.opensoft.trx;

/**
 * Erro do monitor de transacções (por exemplo, uma transacção que já está a ser monitorizada).
 */
public class TrxMonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail carried; there is no cause.
	 */
	public TrxMonitorException(String message) {
		super(message);
	}
}
