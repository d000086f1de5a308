package exemplo.webapp.faces;

import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.TestResource;
import pt.opensoft.trx.JSFResourceTransaction;

/**
 * A transacção JSF da página faces/saudacao.jsp, com um recurso do pool "teste" (WEB-INF/faces.properties): sem nome
 * dá uma mensagem de erro na página; com nome, a saudação leva a chamada ao recurso (id:contagem).
 */
public class Saudar extends JSFResourceTransaction {

	public Saudar() {
		// "teste" is the pool whose resource is passed to validate and process.
		super("EXEMPLO", "Saudar", "teste");
	}

	protected String validate(Resource resource, Object backingBean, FacesRequest request) throws Exception {
		String nome = ((SaudacaoBean) backingBean).getNome();
		// A null, empty or whitespace-only name gives the "invalido" outcome; null lets processing
		// go on.
		if (nome == null || nome.trim().length() == 0) {
			request.addGlobalError("Falta o nome.");
			return "invalido";
		}
		return null;
	}

	protected String process(Resource resource, Object backingBean, FacesRequest request) throws Exception {
		SaudacaoBean bean = (SaudacaoBean) backingBean;
		// Example: nome "  Ana " gives "Olá, Ana! (…)" with the resource result inside the
		// parentheses.
		bean.setSaudacao("Olá, " + bean.getNome().trim() + "! (" + ((TestResource) resource).exec() + ")");
		return null;
	}

	/**
	 * The "login" outcome.
	 */
	protected String renderNotLoggedIn(Object backingBean, FacesRequest request, String application, String name) {
		return "login";
	}
}
