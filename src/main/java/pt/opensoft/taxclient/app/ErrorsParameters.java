package pt.opensoft.taxclient.app;

import pt.opensoft.util.SimpleParameters;

/**
 * Os textos das mensagens de validação, por código de erro ("L101=..."), com os argumentos {0}, {1}...
 */
public class ErrorsParameters extends SimpleParameters {

    /**
     * Protected, so instances come only from subclasses or this package.
     */
    protected ErrorsParameters() {
        super();
    }
}
