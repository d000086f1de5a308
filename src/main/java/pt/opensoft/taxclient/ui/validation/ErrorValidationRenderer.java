package pt.opensoft.taxclient.ui.validation;

import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.jgoodies.validation.ValidationMessage;

import pt.opensoft.taxclient.app.ErrorsParameters;

/**
 * Mostra as mensagens de validação numa lista, com os textos dos ErrorsParameters da aplicação.
 */
public class ErrorValidationRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * This is shared by every renderer. Until it is set, getMessage returns the codes themselves.
     */
    private static ErrorsParameters parameters;

    public static void setParameters(ErrorsParameters errorsParameters) {
        parameters = errorsParameters;
    }

    /**
     * @return o texto do código com {0}, {1}... trocados pelos argumentos, ou o próprio código se não houver texto
     */
    public static String getMessage(String code, String[] args) {
        String text = parameters == null ? null : parameters.getString(code);
        // Single quotes are doubled so MessageFormat prints them. Otherwise "o campo '{0}'" would
        // print {0} literally.
        return text == null ? code : MessageFormat.format(text.replace("'", "''"), (Object[]) args);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        boolean message = value instanceof ValidationMessage;
        // Values that are not messages, such as the NO_ERRORS line, are shown as they are.
        super.getListCellRendererComponent(list, message ? ((ValidationMessage) value).formattedText() : value, index,
                isSelected, cellHasFocus);
        // Selected rows keep the selection colours so the text stays readable.
        if (message && !isSelected) {
            setForeground(Color.RED.darker());
        }
        return this;
    }
}
