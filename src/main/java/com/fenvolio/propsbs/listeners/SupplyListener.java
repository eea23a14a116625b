package com.fenvolio.propsbs.listeners;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.TraspasoDet;

/** Recibe el cambio de la cantidad surtida de un renglon de traspaso (la tabla de productos del traspaso). */
public interface SupplyListener {

    /**
     * Receives the new supplied quantity and the transfer line it belongs to; may refuse it with
     * AppException.
     */
    void supplyChanged(BigDecimal supplied, TraspasoDet detail) throws AppException;
}
