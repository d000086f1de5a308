package pt.opensoft.msg;

import pt.opensoft.util.DateTime;

/**
 * Representa um request.
 */
public abstract class Request extends Message {
	/**
	 * Vaziu de datas..
	 */
	public static final String EMPTY_DATE = "    -  -  ";

	/**
	 * Cria um request.
	 */
	public Request() {
		super("Request");
	}

	/**
	 * Cria um request.
	 * @param name Nome do request.
	 */
	public Request(String name) {
		super(name);
	}
	/**
	 * Devolve uma data.
	 * @param name Nome do campo que contém a data
	 * @return Data inserida.
	 */
	public DateTime getDate(String name) {
		// The cast is needed because Message's getDate(String, DateTime, String) also accepts
		// (name, null, null), which would make the call ambiguous.
		return this.getDate(name, null, (DateTime)null);
	}

	/**
	 * Devolve uma data.
	 * @param name Nome
	 * @param format Formato em que a data é guardada.
	 * @return Data.
	 */
	public DateTime getDate(String name, String format) {
		return getDate(name, format, null);
	}

	public DateTime getDate(String name, DateTime defaultValue) {
		return this.getDate(name, null, defaultValue);
	}

	/**
	 * A null value and the empty edit mask EMPTY_DATE both return defaultValue. A null format uses
	 * Message's default parsing, and otherwise the format is passed through.
	 */
	public DateTime getDate(String name, String format, DateTime defaultValue) {

		String date = getString(name);

		if (date == null) {
			return defaultValue;
		}

		// caso venha do campo em formato de edição_de_dados data imprimia o seguinte: EMPTY_DATE= "    -  -  "
		if (Request.EMPTY_DATE.equals(date)) {
			return defaultValue;
		}

		if (format == null) {
			return super.getDate(name, defaultValue);

		}
		else {
			return super.getDate(name, defaultValue, format);
		}
	}

	/**
	 * Devolve a sessão associada a este request.<br>
	 * Equivalente a <code>getSession(true)</code>.
	 *
	 * @return Sessão.
	 */
	public abstract Session getSession();

	/**
	 * Devolve a sessão associada a este request se <code>create</code> for false.<br>
	 * Se <code>create</code> for true e não houver uma sessão activa esta será criada.
	 * @param create A sessão deve ser criada?
	 * @return A sessão.
	 */
	public abstract Session getSession(boolean create);

	/**
	 * O método.
	 * @return O método do request aceite pelo servidor ou null se for desconhecido.
	 */
	public abstract String getMethod();

	/**
	 * É um get?
	 * @return Verdadeiro, senão falso.
	 */
	public boolean isGet() {
		// A null method gives false. equalsIgnoreCase also accepts "get", for example.
		return "GET".equalsIgnoreCase(getMethod());
	}

	/**
	 * É um post?
	 * @return Verdadeiro, senão falso.
	 */
	public boolean isPost() {
		return "POST".equalsIgnoreCase(getMethod());
	}

	/**
	 * O protocolo é seguro?
	 * @return True caso seja seguro, false caso contrário.
	 */
	public abstract boolean isSecure();

}
