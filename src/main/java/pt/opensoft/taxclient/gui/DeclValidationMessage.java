package pt.opensoft.taxclient.gui;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;

import pt.opensoft.taxclient.ui.validation.ErrorValidationRenderer;

/**
 * Um erro de validação da declaração: o código (o texto vem dos ErrorsParameters), a ligação ao quadro ou tabela
 * onde está e as ligações aos campos ou células em causa.
 */
public class DeclValidationMessage implements ValidationMessage {

    private final String code;
    private final String mainLink;
    private final String[] fieldLinks;
    private final String[] args;

    public DeclValidationMessage(String code, String mainLink, String[] fieldLinks) {
        // No arguments, so the message's {0}, {1}... placeholders get no values.
        this(code, mainLink, fieldLinks, new String[0]);
    }

    public DeclValidationMessage(String code, String mainLink, String[] fieldLinks, String[] args) {
        this.code = code;
        this.mainLink = mainLink;
        this.fieldLinks = fieldLinks;
        this.args = args;
    }

    /**
     * @return a ligação mais precisa (a última dos campos em causa), ou a do quadro ou tabela se não houver
     */
    public String getLink() {
        // Example: fieldLinks {a, b} gives b, and an empty array gives mainLink. fieldLinks must
        // not be null.
        return fieldLinks.length > 0 ? fieldLinks[fieldLinks.length - 1] : mainLink;
    }

    @Override
    public Severity severity() {
        // Every message is an error, never a warning.
        return Severity.ERROR;
    }

    @Override
    public String formattedText() {
        return code + " - " + ErrorValidationRenderer.getMessage(code, args);
    }

    @Override
    public Object key() {
        // Messages share a key when they point to the same quadro or table.
        return mainLink;
    }

    @Override
    public String toString() {
        return formattedText();
    }
}
