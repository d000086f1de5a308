package pt.opensoft.resource;

/**
 * Recurso de um pool (ligação a uma base de dados, ao host, a um URL...): o contrato do ciclo de vida que o
 * <code>ResourceDispenser</code> usa para o configurar, iniciar, reciclar e parar.
 *
 * @see ResourceManager
 */
public interface Resource {

	public void setId(String id);

	public String getId();

	/**
	 * This is the name of the pool (dispenser) that the resource belongs to.
	 */
	public void setDispenserName(String name);

	/**
	 * @param ob o registo (<code>pt.opensoft.field.Record</code>) com os parâmetros de configuração
	 */
	public void config(Object ob);

	public void start() throws ResourceException;

	public void stop() throws ResourceException;

	/**
	 * Prepara o recurso para a próxima utilização, sem o parar (por exemplo, o rollback de uma ligação).
	 */
	public void recycle() throws ResourceException;

	/**
	 * Devolve o recurso ao seu pool.
	 */
	public void release() throws ResourceException;

	/**
	 * This is part of the lifecycle the dispenser drives; it may throw like the others.
	 */
	public void checkIdleTime() throws ResourceException;
}
