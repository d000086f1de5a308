package pt.opensoft.msg;

/**
 * Representa um erro de validação genérico.
 */
public class InvalidMessage {

	/**
	 * Campo/Atributo inválido, tal como é referenciado no form HTML/jsp.
	 */
	protected String input = null;

	/**
	 * O form ao qual pertence o atributo inválido/campo.
	 */
	protected String form = null;

	/**
	 * A mensagem que dá a conhecer o warning/error ao utilizador do sistema.
	 */
	protected String warning = null;

	/**
	 * Construtor protegido.
	 * @param input Atributo.
	 * @param error Mensagem de erro.
	 */
	protected InvalidMessage(String input, String error) {
		// Leaves form null. Only the public three-argument constructor sets it.
		this.input = input;
		this.warning = error;
	}

	/**
	 * Constrói o erro de validação apartir do campo associado e da mensagem de erro.
	 * @param input Campo do form.
	 * @param error Mensagem de erro.
	 * @param form Form associado.
	 */
	public InvalidMessage(String input, String error, String form) {
		this(input, error);
		this.form = form;
	}

	/**
	 * Devolve o campo input do form.
	 * @return Campo do form.
	 */
	public String getInput() {
		return this.input;
	}

	/**
	 * Dá o form associado ao erro.
	 * @return Form.
	 */
	public String getForm() {
		return this.form;
	}

	/**
	 * Dá o warning associado à mensagem de erro.
	 * @return Mensagem de erro.
	 */
	public String getWarning() {
		return this.warning;
	}

	/**
	 * Representação do erro.
	 * @return representação do erro
	 */
	public String toString() {
		// form is not included. A null input or warning prints as "null", e.g. "null, campo
		// obrigatório".
		return this.input + ", " + this.warning;
	}
}
