package pt.opensoft.msg;

import java.util.Iterator;
import java.util.Map;

import pt.opensoft.util.MapUtil;

/**
 * Representa um request simples.
 */
public class SimpleRequest extends Request {

	/**
	 * Construtor por defeito.
	 */
	public SimpleRequest() {
	}

	/**
	 * Inicializa o nome do request.
	 * @param s Nome do request.
	 */
	public SimpleRequest(String s) {
		super(s);
	}

	/**
	 * Uma lista de parâmetros "nomeval" (nome/valor) com separador.
	 * @param nv Parâmetros.
	 * @param separator Separador.
	 */
	public void parseNameValue(String nv, String separator) {
		Map nvMap = MapUtil.toMap(nv, separator, "=");
		String name;
		Iterator iterator = nvMap.keySet().iterator();
		while ((iterator).hasNext()) {
			name = (String) iterator.next();
			// A value equal to the text "null" is skipped, leaving that name unset instead of
			// storing the literal string.
			if(!"null".equals(nvMap.get(name))) {
				setValue(name, nvMap.get(name));
			}
		}
	}

	// Os métodos seguintes não estão implementados neste request.

	public Session getSession() {
		// All four throw IllegalAccessError. That is an Error, so catch (Exception) does not catch
		// it. isGet and isPost fail the same way because they call getMethod.
		throw new IllegalAccessError("not implemented");
	}

	public Session getSession(boolean create) {
		throw new IllegalAccessError("not implemented");
	}

	public String getMethod() {
		throw new IllegalAccessError("not implemented");
	}

	public boolean isSecure() {
		throw new IllegalAccessError("not implemented");
	}
}
