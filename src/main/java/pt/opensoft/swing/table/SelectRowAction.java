package pt.opensoft.swing.table;

/**
 * O que fazer quando se escolhe uma linha de uma tabela de resultados.
 */
public interface SelectRowAction {

	/**
	 * @param row o objecto da linha escolhida
	 */
	void selectedRow(Object row);
}
