package pt.opensoft.host;

/**
 * Pedido enviado ao host (código de mensagem com o 2º caracter par).
 */
public interface HostRequest extends HostMessage {
}
