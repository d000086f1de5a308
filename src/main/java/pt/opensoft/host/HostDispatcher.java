package pt.opensoft.host;

/**
 * Escolhe o servidor (um dos ids configurados em MultipleHostProxyResource) a que se envia um pedido.
 * As implementações têm de ter um construtor público sem argumentos.
 */
public interface HostDispatcher {

	/**
	 * request is the request text; the returned id names the chosen server.
	 */
	String getServerId(String request);
}
