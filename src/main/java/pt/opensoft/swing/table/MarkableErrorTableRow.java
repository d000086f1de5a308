package pt.opensoft.swing.table;

/**
 * Uma linha de tabela que pode estar marcada com erro (é mostrada com as cores de erro).
 */
public interface MarkableErrorTableRow {

	/**
	 * False leaves the row with its normal colours.
	 */
	boolean hasError();
}
