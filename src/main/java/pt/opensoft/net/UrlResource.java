package pt.opensoft.net;

import java.net.MalformedURLException;
import java.net.URL;

import pt.opensoft.field.Record;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.SimpleResource;

/**
 * Um recurso que dá os URLs de um serviço externo.
 * Configura-se com um único parâmetro:
 *
 * url - o início do URL, a que se junta o end point pedido.
 */
public class UrlResource extends SimpleResource implements Resource {
	protected String url = null;

	public void config(Object config) {
		Record nv = (Record) config;
		url = nv.getString("url");
	}

	/**
	 * @param endPoint o fim do URL (pode ser null)
	 */
	public URL getUrl(String endPoint) throws MalformedURLException {
		return new URL(endPoint == null ? url : url + endPoint);
	}
}
