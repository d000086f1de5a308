package pt.opensoft.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Dá acesso às mensagens de um ResourceBundle nos templates ($msg.get("chave") ou $msg.chave).
 */
public class ResourceBundleWraper {

	private final ResourceBundle bundle;

	/**
	 * @throws java.util.MissingResourceException se o bundle não existir
	 */
	public ResourceBundleWraper(ClassLoader loader, String bundleName, Locale locale) {
		// Looked up through the given loader, with the usual locale fallback of ResourceBundle.
		bundle = ResourceBundle.getBundle(bundleName, locale, loader);
	}

	/**
	 * @return a mensagem, ou a própria chave se não existir
	 */
	public String get(String key) {
		// A missing key shows as itself instead of throwing MissingResourceException.
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}
}
