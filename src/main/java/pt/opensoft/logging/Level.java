package pt.opensoft.logging;

/**
 * Nível de log. Uma mensagem é escrita se o seu nível for menor ou igual ao do logger:
 * OFF &lt; ERROR &lt; WARNING &lt; INFO &lt; DEBUG &lt; FINE &lt; FINER &lt; FINEST &lt; ALL.
 */
public class Level {

	/**
	 * Lower numbers are more severe. A message is written when its number is at most the logger's,
	 * so ALL (8) admits every level.
	 */
	public static final Level OFF = new Level("OFF", 0);
	public static final Level ERROR = new Level("ERROR", 1);
	public static final Level WARNING = new Level("WARNING", 2);
	public static final Level INFO = new Level("INFO", 3);
	public static final Level DEBUG = new Level("DEBUG", 4);
	public static final Level FINE = new Level("FINE", 5);
	public static final Level FINER = new Level("FINER", 6);
	public static final Level FINEST = new Level("FINEST", 7);
	public static final Level ALL = new Level("ALL", 8);

	/**
	 * parse only finds levels listed here, so a new constant must be added to this array too.
	 */
	private static final Level[] LEVELS = { OFF, ERROR, WARNING, INFO, DEBUG, FINE, FINER, FINEST, ALL };

	public static Level getDefault() {
		return INFO;
	}

	/**
	 * @param name o nome do nível ("info", "FINE"...)
	 * @return o nível com esse nome
	 * @throws IllegalArgumentException se o nome não for de nenhum nível
	 */
	public static Level parse(String name) {
		for (int i = 0; i < LEVELS.length; i++) {
			// Case is ignored, so "info" and "INFO" both give INFO. null matches no name and
			// throws.
			if (LEVELS[i].name.equalsIgnoreCase(name)) {
				return LEVELS[i];
			}
		}
		throw new IllegalArgumentException("Nível de log desconhecido: " + name);
	}

	private final String name;
	private final int level;

	/**
	 * Protected so subclasses can create levels, but parse only knows the ones in LEVELS.
	 */
	protected Level(String name, int level) {
		this.name = name;
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
