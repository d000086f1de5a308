package pt.opensoft.host;

/**
 * Resposta do host (código de mensagem com o 2º caracter ímpar).
 */
public interface HostResponse extends HostMessage {

	/**
	 * @return o código de resposta (0 = OK)
	 */
	int getResponseCode();
}
