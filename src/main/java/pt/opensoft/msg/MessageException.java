package pt.opensoft.msg;

/**
 * Para exceçoes relacionadas com mensagens.
 */
public class MessageException extends Exception {

    /**
     * Campo de Input.
     */
    private String inputField;

    /**
     *Código associado ao erro.
     */
    private int code;

    /**
     * Construtor por defeito.
     */
    public MessageException() {
        super();
    }

    /**
     * Construtor por mensagem.
     * @param msg Mensagem de erro.
     */
    public MessageException(String msg) {
        super(msg);
    }

    /**
     * Contrução por mensagem e nome, que precede a mensagem.
     * @param name Nome a anteceder a mensagem.
     * @param msg Mensagem de erro.
     */
    public MessageException(String name, String msg) {
        // The name is joined with a single space, e.g. ("campo", "inválido") gives "campo
        // inválido". A null name leaves msg alone.
        super(name != null ? name + " " + msg : msg);
    }

    /**
     * Construção por mensagem, input e código de erro.
     * @param inputField Campo de input,.
     * @param msg Mensagem de erro.
     * @param code Código de erro.
     */
    public MessageException(String inputField, String msg, int code) {
        // Only this constructor sets inputField and code. All others leave them null and 0.
        this(msg);
            this.inputField = inputField;
            this.code = code;
        }

    /**
     * Devolve o campo de Input.
     * @return Campo de input.
     */
    public String getInputField() {
        return this.inputField;
    }

    /**
     * Campo com o código do erro.
     * @return Código de erro.
     */
    public int getCode() {
        return this.code;
    }
}
