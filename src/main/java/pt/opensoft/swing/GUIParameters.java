package pt.opensoft.swing;

import java.awt.Color;
import java.util.StringTokenizer;

import pt.opensoft.util.SimpleParameters;

/**
 * Parâmetros gráficos dos componentes, lidos do recurso opcional GUIParameters.properties deste package.
 */
public class GUIParameters extends SimpleParameters {

	/** Largura máxima da coluna com o número da linha das tabelas. */
	public static final int TABLE_INDEX_COLUMN_WIDTH = 30;

	private static GUIParameters instance;

	/**
	 * Synchronized so that concurrent first calls create and read a single instance. Later calls
	 * return it without reading the resource again.
	 */
	public static synchronized GUIParameters instance() {
		if (instance == null) {
			instance = new GUIParameters();
			instance.read(GUIParameters.class.getResourceAsStream("GUIParameters.properties"));
		}
		return instance;
	}

	/**
	 * @return se o texto dos campos é todo seleccionado quando ganham o foco (parâmetro select.text.on.focus, por
	 *         omissão sim)
	 */
	public static boolean selectTextOnFocusGained() {
		return instance().getBooleanValue("select.text.on.focus", true);
	}

	/**
	 * @return a cor do parâmetro, escrita "r,g,b", ou a cor dada se não existir
	 */
	public Color getColor(String name, Color defaultColor) {
		String value = getString(name);
		if (value == null) {
			return defaultColor;
		}
		// Only the first three comma-separated parts are read, e.g. "200, 200, 200". Fewer parts
		// throw NoSuchElementException, and parts outside 0 to 255 make Color throw
		// IllegalArgumentException.
		StringTokenizer rgb = new StringTokenizer(value, ",");
		return new Color(Integer.parseInt(rgb.nextToken().trim()), Integer.parseInt(rgb.nextToken().trim()),
				Integer.parseInt(rgb.nextToken().trim()));
	}
}
