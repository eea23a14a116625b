/*
 * Holds the outcome of the balance call as two optional parts, the balance and an error. The
 * field-level binding writes them as XML elements in that order.
 */
package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Answer of balanceService: the account's balance, or an error. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "responseBalanceTO", propOrder = {
    "balanceTO",
    "errorResponseTO"
})
public class ResponseBalanceTO {

    // Null when there is no balance; the example client then prints a fallback message.
    protected BalanceTO balanceTO;
    protected ErrorResponseTO errorResponseTO;

    public BalanceTO getBalanceTO() {
        return balanceTO;
    }

    public void setBalanceTO(BalanceTO value) {
        this.balanceTO = value;
    }

    public ErrorResponseTO getErrorResponseTO() {
        return errorResponseTO;
    }

    public void setErrorResponseTO(ErrorResponseTO value) {
        this.errorResponseTO = value;
    }

}
