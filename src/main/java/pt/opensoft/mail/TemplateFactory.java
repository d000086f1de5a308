package pt.opensoft.mail;

/**
 * Factory de templates.
 */
public class TemplateFactory extends AbstractTemplateFactory {

	/**
	 * Created lazily by instance(). The private constructor means there is only this one instance.
	 */
	private static TemplateFactory _instance;

	/**
	 * Construtor da classe.
	 */
	private TemplateFactory() {
		super();
	}

	/**
	 * Este metodo instancia o object TemplateFactory, caso não esteja criado.
	 * @return TemplateFactory. Instancia de TemplateFactory.
	 */
	public static synchronized TemplateFactory instance() {
		// instance() is synchronized, so concurrent first calls still create a single factory.
		if (_instance == null) {
			_instance = new TemplateFactory();
		}
		return _instance;
	}
}
