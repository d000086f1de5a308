package exemplo.webapp.demo.trx;

import javax.jws.WebService;

import exemplo.webapp.demo.trx.beans.EcoRequest;
import exemplo.webapp.demo.trx.beans.EcoResponse;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.webmvc.action.WebserviceSOAP;
import pt.opensoft.webmvc.ws.ActionableWebservice;

/**
 * O eco como webservice SOAP (WEB-INF/sun-jaxws.xml). Cada chamada corre a action Eco, com os seus interceptors, pelo
 * ActionableWebserviceInstanceResolver, que devolve a resposta ou a resposta inválida.
 */
@WebService(serviceName = "EcoService", portName = "EcoPort", targetNamespace = "http://exemplo/webapp/demo",
		endpointInterface = "exemplo.webapp.demo.trx.EcoWS")
@ActionableWebservice
@WebserviceSOAP
public class EcoSoap extends Eco implements EcoWS {

	/** Só é chamado fora do resolver. */
	public EcoResponse eco(EcoRequest pedido) {
		// Eco ignores its Request argument, so passing null is enough here.
		setRequestBean(pedido);
		InvalidRequest invalid = validate(null);
		if (invalid != null) {
			return getInvalidResponseBean(invalid);
		}
		// A digit in the name throws InvalidRequestException out of this method instead of
		// returning an invalid response.
		process(null);
		return getResponseBean();
	}
}
