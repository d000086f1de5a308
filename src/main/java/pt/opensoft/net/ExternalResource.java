package pt.opensoft.net;

import java.net.MalformedURLException;
import java.net.URL;

import pt.opensoft.field.Record;
import pt.opensoft.http.HttpConnectionWraper;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.SimpleResource;

/**
 * Um recurso que dá ligações HTTP a um serviço externo (usado pelas ExternalTransaction).
 * Parâmetros de configuração:
 *
 * url - o URL do serviço;
 * connection - a implementação da ligação (HttpConnectionWraper.COMMONS_HTTP_CONNECTION, por omissão, ou
 * JAVA_HTTP_CONNECTION); não é "type", que numa linha do ficheiro do pool é a classe do recurso;
 * encoding - o encoding da ligação (por omissão HttpConnectionWraper.DEFAULT_ENCODING);
 * streaming - se a ligação usa streams (por omissão false);
 * timeout - o timeout da ligação em milissegundos (opcional);
 * threshold - o tempo, em milissegundos, a partir do qual um pedido é registado como demorado (opcional).
 */
public class ExternalResource extends SimpleResource implements Resource {
	protected URL url = null;
	protected String type = null;
	protected String encoding = null;
	protected boolean streaming = false;
	/**
	 * -1 means "not configured". Zero and positive values are passed on to the connection.
	 */
	protected int connectionTimeout = -1;
	protected int connectionThreshold = -1;

	public void config(Object config) {
		Record nv = (Record) config;
		try {
			url = new URL(nv.getString("url"));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("url invalido: " + nv.getString("url"));
		}
		// The key is "connection", not "type", because "type" in a pool line names the resource
		// class.
		type = nv.getString("connection", HttpConnectionWraper.DEFAULT_HTTP_CONNECTION);
		encoding = nv.getString("encoding", HttpConnectionWraper.DEFAULT_ENCODING);
		streaming = nv.getBooleanValue("streaming", false);
		connectionTimeout = nv.getIntValue("timeout", -1);
		connectionThreshold = nv.getIntValue("threshold", -1);
	}

	/**
	 * @return uma nova ligação ao serviço, já configurada
	 */
	public HttpConnectionWraper getHttpConnectionWraper() {
		// Every call builds a new connection; none is cached or shared.
		HttpConnectionWraper connection = new HttpConnectionWraper(url, type, encoding, streaming);
		// A timeout of 0 is still set, because only negative values are skipped.
		if (connectionTimeout >= 0) {
			connection.setTimeout(connectionTimeout);
		}
		if (connectionThreshold >= 0) {
			connection.setThreshold(connectionThreshold);
		}
		return connection;
	}
}
