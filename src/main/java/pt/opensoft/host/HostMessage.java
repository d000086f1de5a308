package pt.opensoft.host;

/**
 * Mensagem trocada com o host: cabeçalho (código, versão, comprimento dos dados) seguido dos dados.
 */
public interface HostMessage {

	void validate();

	/**
	 * strm is the whole message text, with the header first and then the data.
	 */
	void readFrom(String strm);

	void writeTo(StringBuffer strm);
}
