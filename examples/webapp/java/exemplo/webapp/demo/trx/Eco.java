/*
 * Echo action. Before validate runs, the request bean must be set, holding a name and an optional
 * count. validate rejects a count outside 1 to 5 with code 470, and process builds the repeated
 * message and the letter count. A name with digits is caught only in process, as an exception with
 * code 471.
 */
package exemplo.webapp.demo.trx;

import exemplo.webapp.demo.trx.beans.EcoRequest;
import exemplo.webapp.demo.trx.beans.EcoResponse;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.action.InvalidRequestException;
import pt.opensoft.webmvc.interceptor.BeanAware;

/**
 * @description Repete o nome dado as vezes pedidas e conta as suas letras (JSON em eco.json, XML em eco.xml; só POST).
 */
public class Eco implements Actionable, BeanAware<EcoRequest, EcoResponse, EcoResponse> {

	protected EcoRequest pedido;

	protected EcoResponse resposta = new EcoResponse();

	public void setRequestBean(EcoRequest pedido) {
		this.pedido = pedido;
	}

	public InvalidRequest validate(Request request) {
		// A null count passes validation and counts as one repetition in process.
		Integer vezes = pedido.getVezes();
		/*SUPL001>vezes tem de estar entre 1 e 5*/
		if (vezes != null && (vezes < 1 || vezes > 5)) {
			return new InvalidRequest("vezes", "vezes tem de estar entre 1 e 5", 470);
		}
		return null;
	}

	public void process(Request request) {
		// A name is required because trim is called on it directly. Trimming happens before both
		// the digit check and the count.
		String nome = pedido.getNome().trim();
		/*SUPL002>o nome não pode ter algarismos*/
		if (nome.matches(".*[0-9].*")) {
			throw new InvalidRequestException("nome", "o nome não pode ter algarismos", 471);
		}
		StringBuilder mensagem = new StringBuilder();
		// With name " Ana " and a count of 3, the message is "Ana! Ana! Ana!", and with a null
		// count it is "Ana!".
		for (int i = 0; i < (pedido.getVezes() == null ? 1 : pedido.getVezes()); i++) {
			mensagem.append(i == 0 ? "" : " ").append(nome).append('!');
		}
		resposta.setMensagem(mensagem.toString());
		// Only Unicode letters are counted, so "Zé Maria" gives 7.
		resposta.setLetras(nome.replaceAll("[^\\p{L}]", "").length());
	}

	public EcoResponse getResponseBean() {
		return resposta;
	}

	public EcoResponse getInvalidResponseBean(InvalidRequest invalid) {
		// A separate bean holds only the field, the warning and the code, so the normal response
		// is left untouched.
		EcoResponse erro = new EcoResponse();
		erro.setCampo(invalid.getInput());
		erro.setErro(invalid.getWarning());
		erro.setCodigo(invalid.getCode());
		return erro;
	}
}
