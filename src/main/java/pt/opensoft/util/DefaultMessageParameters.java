package pt.opensoft.util;

import java.text.MessageFormat;

/**
 * Mensagens por omissão da aplicação, lidas do recurso DefaultMessageParameters.properties deste package.
 */
public class DefaultMessageParameters extends SimpleParameters {

	public static final String RESOURCE_NAME = "DefaultMessageParameters.properties";

	private static DefaultMessageParameters instance = null;

	private static boolean loaded = false;

	/**
	 * @return as mensagens, ou null se o recurso não existir
	 */
	public static synchronized DefaultMessageParameters getInstance() {
		if (!loaded) {
			// Marked as loaded before the lookup, so a missing resource is checked once and later
			// calls return null without trying again.
			loaded = true;
			if (DefaultMessageParameters.class.getResource(RESOURCE_NAME) != null) {
				instance = new DefaultMessageParameters();
				instance.read(DefaultMessageParameters.class.getResourceAsStream(RESOURCE_NAME));
			}
		}
		return instance;
	}

	/**
	 * @return a mensagem com {0}, {1}... substituídos pelos argumentos, ou null se não existir
	 */
	public String getMessageWithReplaces(String key, String[] args) {
		String message = getString(key);
		// MessageFormat rules apply, so a single quote escapes. For example, "{0} de {1}" with
		// ["a", "b"] gives "a de b".
		return message == null ? null : MessageFormat.format(message, (Object[]) args);
	}
}
