/*
 * Registry of factory methods that JAXB reads for this package. Each method calls the no-argument
 * constructor of one of the package's request, response or transfer types and returns the object
 * empty, with no field set. Callers fill it through its setters before it is marshalled. The
 * request and response wrappers come first, and the transfer objects they carry follow.
 */
package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlRegistry;

/** Factory of the service's request/response wrappers and transfer objects (the JAXB registry of the package). */
@XmlRegistry
public class ObjectFactory {

    /**
     * Request wrapper for the sale call, followed by its response wrapper. The same
     * request-then-response pairing repeats for the catalogue, status and balance calls.
     */
    public SellService createSellService() {
        return new SellService();
    }

    public SellServiceResponse createSellServiceResponse() {
        return new SellServiceResponse();
    }

    public ObtainCatalogProducts createObtainCatalogProducts() {
        return new ObtainCatalogProducts();
    }

    public ObtainCatalogProductsResponse createObtainCatalogProductsResponse() {
        return new ObtainCatalogProductsResponse();
    }

    public CheckStatusService createCheckStatusService() {
        return new CheckStatusService();
    }

    public CheckStatusServiceResponse createCheckStatusServiceResponse() {
        return new CheckStatusServiceResponse();
    }

    public BalanceService createBalanceService() {
        return new BalanceService();
    }

    public BalanceServiceResponse createBalanceServiceResponse() {
        return new BalanceServiceResponse();
    }

    /**
     * From here on the methods build the transfer objects that the response wrappers carry.
     */
    public TransactionResponseDto createTransactionResponseDto() {
        return new TransactionResponseDto();
    }

    public TransactionResponseTO createTransactionResponseTO() {
        return new TransactionResponseTO();
    }

    public ResponseCatalogProductTO createResponseCatalogProductTO() {
        return new ResponseCatalogProductTO();
    }

    public ProductWsTO createProductWsTO() {
        return new ProductWsTO();
    }

    public ReferencesProductsTO createReferencesProductsTO() {
        return new ReferencesProductsTO();
    }

    public ResponseBalanceTO createResponseBalanceTO() {
        return new ResponseBalanceTO();
    }

    public BalanceTO createBalanceTO() {
        return new BalanceTO();
    }

    public ErrorResponseTO createErrorResponseTO() {
        return new ErrorResponseTO();
    }
}
