package pt.opensoft.util;

/**
 * Objecto com nome.
 */
public class NamedObject {

	protected String name = null;

	public NamedObject() {
	}

	public NamedObject(String name) {
		this(name, false);
	}

	/**
	 * @param name o nome
	 * @param trim se o nome é guardado sem espaços nas pontas
	 */
	public NamedObject(String name, boolean trim) {
		// A null name stays null even when trim is asked for.
		this.name = (trim && name != null) ? name.trim() : name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null when the name was never set.
	 */
	public String toString() {
		return name;
	}
}
