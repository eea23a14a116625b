package com.fenvolio.propsbs.document.model;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.document.SaleTotals;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceResult;

/** El documento que captura una ventana de venta ({@code payment.SaleWindow}): venta, cotizacion, apartado o pedido. */
public interface SaleModel {

    /** El documento en captura (null: aun no tiene renglones). */
    Object getDocument();

    List<?> getLines();

    SaleTotals getTotals();

    /** El enganche que pide el total (null: el documento no lleva enganche). */
    BigDecimal getHitch(BigDecimal total);

    /** El precio del producto en la lista dada, para el cliente del documento. */
    PriceResult getPrice(Producto product, ListaDePrecio priceList) throws AppException;

    void removeLine(OrderItem line) throws AppException;

    /** La lista de precios con que se agregan los renglones. */
    void setPriceList(ListaDePrecio priceList) throws AppException;

    String getObservation();

    /** Deja la ventana lista para un documento nuevo. */
    void clear();
}
