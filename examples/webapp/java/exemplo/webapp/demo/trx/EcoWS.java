/*
 * SOAP contract with one operation, eco, which takes an EcoRequest element and returns an
 * EcoResponse element in the same namespace.
 */
package exemplo.webapp.demo.trx;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

import exemplo.webapp.demo.trx.beans.EcoRequest;
import exemplo.webapp.demo.trx.beans.EcoResponse;

/**
 * A interface SOAP do eco: uma só operação.
 */
@WebService(name = "Eco", targetNamespace = "http://exemplo/webapp/demo")
public interface EcoWS {

	@WebMethod(operationName = "eco")
	@WebResult(name = "EcoResponse")
	EcoResponse eco(@WebParam(name = "EcoRequest") EcoRequest pedido);
}
