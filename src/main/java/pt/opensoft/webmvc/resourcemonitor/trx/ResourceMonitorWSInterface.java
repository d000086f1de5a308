package pt.opensoft.webmvc.resourcemonitor.trx;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import pt.opensoft.webmvc.resourcemonitor.trx.beans.ResourceMonitorWSRequest;
import pt.opensoft.webmvc.resourcemonitor.trx.beans.ResourceMonitorWSResponse;

/**
 * A interface SOAP do ResourceMonitorWS (o seu endpointInterface): uma só operação, getResourceMonitorInfo. Sem ela o
 * JAX-WS publicaria como operações todos os métodos públicos da action.
 * <p>
 * O JAX-WS exige que a classe do endpoint tenha um método com o nome e os parâmetros do da interface: é o
 * setRequestBean da action, o seu único método público que recebe o pedido. O ActionableWebserviceInstanceResolver
 * não o chama: corre a action com o pedido (validate, process) e responde com o getResponseBean().
 */
@WebService(name = "ResourceMonitorWS", targetNamespace = "http://www.opensoft.com/services")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.WRAPPED, style = SOAPBinding.Style.RPC)
public interface ResourceMonitorWSInterface {

    /**
     * Clients see getResourceMonitorInfo, while the Java name must stay setRequestBean to match
     * the action. The WebParam and WebResult names are the message part names in the WSDL, so
     * changing them changes the contract.
     */
    @WebMethod(operationName = "getResourceMonitorInfo")
    @WebResult(name = "ResourceMonitorWSResponse")
    ResourceMonitorWSResponse setRequestBean(@WebParam(name = "ResourceMonitorWSRequest") ResourceMonitorWSRequest request);
}
