package exemplo.webapp.faces;

import javax.faces.context.FacesContext;

import pt.opensoft.beans.SimpleBean;
import pt.opensoft.msg.FacesRequest;

/**
 * O backing bean de faces/saudacao.jsp ("saudacaoBean" em WEB-INF/faces-config.xml): a acção saudar corre a transacção
 * JSF {@link Saudar}. Não pede utilizador autenticado (SimpleBean).
 */
public class SaudacaoBean extends SimpleBean {

	private static final long serialVersionUID = 1L;

	private String nome;

	private String saudacao;

	/**
	 * FacesContext.getCurrentInstance only exists during a JSF request. The returned string is the
	 * outcome from the transaction.
	 */
	public String saudar() throws Exception {
		return new Saudar().execute(this, new FacesRequest(FacesContext.getCurrentInstance()));
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSaudacao() {
		return saudacao;
	}

	public void setSaudacao(String saudacao) {
		this.saudacao = saudacao;
	}
}
