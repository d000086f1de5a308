package pt.opensoft.swing.model.catalogs;

/**
 * Um item de um catálogo: o valor que se guarda e a descrição que se mostra.
 */
public interface ICatalogItem {

	/**
	 * The value that is kept; getDescription is what is shown instead.
	 */
	Object getValue();

	String getDescription();
}
