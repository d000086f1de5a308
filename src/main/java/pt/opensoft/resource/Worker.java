package pt.opensoft.resource;

/**
 * Trabalho executado por um <code>ThreadResource</code>: é criado com o construtor sem argumentos, recebe os dados
 * em <code>setData</code> e corre em <code>run</code>.
 */
public interface Worker extends Runnable {

	/**
	 * Called before run. The data is passed on as given by the ThreadResource.
	 */
	public void setData(Object data);
}
