/*
 * Declares the SOAP contract for four remote operations: selling a top-up, fetching the product
 * catalog, checking a transaction's status and fetching the account balance. The JAX-WS runtime
 * turns each Java call into a request element built from the class in @RequestWrapper, whose
 * fields take the method's parameters in declared order, and unwraps the reply from the return
 * element of the @ResponseWrapper class. The operationName and wrapper localName strings, not the
 * Java method names, go on the wire, so Java methods can be renamed but those strings must match
 * the server's WSDL. Proxies of this interface come from
 * ProntipagosTopUpServiceEndPoint_Service.getProntipagosTopUpServiceEndPointPort.
 */
package com.ws.prontipagos;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "ProntipagosTopUpServiceEndPoint", targetNamespace = "http://prontipagos.ws.com")
@XmlSeeAlso({ ObjectFactory.class })
public interface ProntipagosTopUpServiceEndPoint {

    /**
     * 
     * @param amount
     * @param reference
     * @param sku
     * @param clientReference
     * @return returns TransactionResponseDto
     */
    @WebMethod(operationName = "sellService")
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "sellService", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.SellService")
    @ResponseWrapper(localName = "sellServiceResponse", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.SellServiceResponse")
    @Action(input = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/sellServiceRequest", output = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/sellServiceResponse")
    public TransactionResponseDto sell(
            @WebParam(name = "amount", targetNamespace = "") Double amount,
            @WebParam(name = "reference", targetNamespace = "") String reference,
            @WebParam(name = "sku", targetNamespace = "") String sku,
            @WebParam(name = "clientReference", targetNamespace = "") String clientReference);

    /**
     * 
     * @return returns ResponseCatalogProductTO
     */
    @WebMethod(operationName = "obtainCatalogProducts")
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "obtainCatalogProducts", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.ObtainCatalogProducts")
    @ResponseWrapper(localName = "obtainCatalogProductsResponse", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.ObtainCatalogProductsResponse")
    @Action(input = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/obtainCatalogProductsRequest", output = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/obtainCatalogProductsResponse")
    public ResponseCatalogProductTO fetchCatalogProducts();

    /**
     * 
     * @param arg1
     * @param arg0
     * @return returns TransactionResponseTO
     */
    @WebMethod(operationName = "checkStatusService")
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "checkStatusService", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.CheckStatusService")
    @ResponseWrapper(localName = "checkStatusServiceResponse", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.CheckStatusServiceResponse")
    @Action(input = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/checkStatusServiceRequest", output = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/checkStatusServiceResponse")
    public TransactionResponseTO checkStatus(
            @WebParam(name = "transactionId", targetNamespace = "") String arg0,
            @WebParam(name = "clientReference", targetNamespace = "") int arg1);

    /**
     * 
     * @return returns ResponseBalanceTO
     */
    @WebMethod(operationName = "balanceService")
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "balanceService", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.BalanceService")
    @ResponseWrapper(localName = "balanceServiceResponse", targetNamespace = "http://prontipagos.ws.com", className = "com.ws.prontipagos.BalanceServiceResponse")
    @Action(input = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/balanceServiceRequest", output = "http://prontipagos.ws.com/ProntipagosTopUpServiceEndPoint/balanceServiceResponse")
    public ResponseBalanceTO fetchBalance();
}
