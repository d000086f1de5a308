package pt.opensoft.swing.table;

/**
 * Formato das colunas de uma tabela de resultados: o TableFormat do glazedlists mais a largura mínima de cada coluna.
 */
public interface TableFormat<E> extends ca.odell.glazedlists.gui.TableFormat<E> {

	/**
	 * @return a largura mínima de cada coluna, em pixels, pela ordem das colunas
	 */
	int[] getColumnsMinWidth();
}
