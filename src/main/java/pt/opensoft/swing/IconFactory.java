package pt.opensoft.swing;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Ícones da aplicação, lidos do classpath em /icons/.
 */
public class IconFactory {

	public static final String ICONS_PATH = "/icons/";

	/**
	 * @return o ícone, ou null se não existir
	 */
	public static ImageIcon getIcon(String name) {
		// The name is taken from the classpath root, so "add.png" becomes "/icons/add.png". A
		// missing resource gives null, not an exception.
		URL url = IconFactory.class.getResource(ICONS_PATH + name);
		return url == null ? null : new ImageIcon(url);
	}

	/**
	 * @return a imagem do ícone, ou null se não existir
	 */
	public static Image getImage(String name) {
		ImageIcon icon = getIcon(name);
		return icon == null ? null : icon.getImage();
	}
}
