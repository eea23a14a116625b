/*
 * Builds the JAX-WS client entry point for the top-up service: a static initializer parses the
 * built-in WSDL URL once, and the constructors pass a WSDL location and service QName to
 * javax.xml.ws.Service. A malformed built-in URL does not break class loading; the error is stored
 * and thrown by __getWsdlLocation, so only the constructors without a URL argument fail.
 * getProntipagosTopUpServiceEndPointPort then asks the Service for a proxy implementing
 * ProntipagosTopUpServiceEndPoint, bound to the named port.
 */
package com.ws.prontipagos;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ProntipagosTopUpServiceEndPoint", targetNamespace = "http://prontipagos.ws.com", wsdlLocation = "https://topup-dev.example/endpoint-ws-1.0-SNAPSHOT/ProntipagosTopUpServiceEndPoint?wsdl")
public class ProntipagosTopUpServiceEndPoint_Service extends Service {

    /**
     * After static initialization exactly one of this field and the exception below is non-null:
     * the parsed URL on success, the wrapped parse error on failure.
     */
    private final static URL PRONTIPAGOSTOPUPSERVICEENDPOINT_WSDL_LOCATION;
    private final static WebServiceException PRONTIPAGOSTOPUPSERVICEENDPOINT_EXCEPTION;
    /**
     * Must name a service in the WSDL; every constructor without a serviceName argument uses it.
     */
    private final static QName PRONTIPAGOSTOPUPSERVICEENDPOINT_QNAME = new QName(
            "http://prontipagos.ws.com", "ProntipagosTopUpServiceEndPoint");

    static {
        // Temporaries are needed because each static final field may be assigned only once, so the
        // assignments wait until after the try/catch.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL(
                    "https://topup-dev.example/endpoint-ws-1.0-SNAPSHOT/ProntipagosTopUpServiceEndPoint?wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping instead of throwing keeps the class loadable; an exception escaping here
            // would surface as ExceptionInInitializerError.
            e = new WebServiceException(ex);
        }
        PRONTIPAGOSTOPUPSERVICEENDPOINT_WSDL_LOCATION = url;
        PRONTIPAGOSTOPUPSERVICEENDPOINT_EXCEPTION = e;
    }

    public ProntipagosTopUpServiceEndPoint_Service() {
        // __getWsdlLocation runs before the superclass constructor and throws the stored exception
        // if the built-in URL failed to parse.
        super(__getWsdlLocation(), PRONTIPAGOSTOPUPSERVICEENDPOINT_QNAME);
    }

    public ProntipagosTopUpServiceEndPoint_Service(WebServiceFeature... features) {
        super(__getWsdlLocation(), PRONTIPAGOSTOPUPSERVICEENDPOINT_QNAME,
                features);
    }

    /**
     * Uses the caller's WSDL URL and skips the built-in one, so it works even when that one is
     * malformed.
     */
    public ProntipagosTopUpServiceEndPoint_Service(URL wsdlLocation) {
        super(wsdlLocation, PRONTIPAGOSTOPUPSERVICEENDPOINT_QNAME);
    }

    public ProntipagosTopUpServiceEndPoint_Service(URL wsdlLocation,
            WebServiceFeature... features) {
        super(wsdlLocation, PRONTIPAGOSTOPUPSERVICEENDPOINT_QNAME, features);
    }

    public ProntipagosTopUpServiceEndPoint_Service(URL wsdlLocation,
            QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ProntipagosTopUpServiceEndPoint_Service(URL wsdlLocation,
            QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return returns ProntipagosTopUpServiceEndPoint
     */
    @WebEndpoint(name = "ProntipagosTopUpServiceEndPointPort")
    public ProntipagosTopUpServiceEndPoint getProntipagosTopUpServiceEndPointPort() {
        // The port QName must name a port of this service in the WSDL, or getPort fails.
        return super
                .getPort(
                        new QName("http://prontipagos.ws.com",
                                "ProntipagosTopUpServiceEndPointPort"),
                        ProntipagosTopUpServiceEndPoint.class);
    }

    /**
     * 
     * @param features A list of {@link javax.xml.ws.WebServiceFeature} to configure on the
     *        proxy. Supported features not in the <code>features</code> parameter
     *        will have their default values.
     * @return returns ProntipagosTopUpServiceEndPoint
     */
    @WebEndpoint(name = "ProntipagosTopUpServiceEndPointPort")
    public ProntipagosTopUpServiceEndPoint getProntipagosTopUpServiceEndPointPort(
            WebServiceFeature... features) {
        // The given features apply only to the proxy returned here; unlisted ones keep their
        // defaults.
        return super
                .getPort(
                        new QName("http://prontipagos.ws.com",
                                "ProntipagosTopUpServiceEndPointPort"),
                        ProntipagosTopUpServiceEndPoint.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrows the same stored exception instance on every call.
        if (PRONTIPAGOSTOPUPSERVICEENDPOINT_EXCEPTION != null) {
            throw PRONTIPAGOSTOPUPSERVICEENDPOINT_EXCEPTION;
        }
        return PRONTIPAGOSTOPUPSERVICEENDPOINT_WSDL_LOCATION;
    }
}
