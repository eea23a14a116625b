package com.fenvolio.propsbs.document.model;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.taxes.TaxBreakdown;
import com.fenvolio.propsbs.document.SaleTotals;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceResult;

/** El documento que captura una ventana de venta ({@code payment.SaleWindow}): venta, cotizacion, apartado o pedido. */
public interface SaleModel {

    /** Un documento de venta (venta, cotizacion, apartado, pedido): su id y sus renglones. */
    interface Document {

        Integer getId();

        List<? extends ItemValue> getDetails();

        /** El importe de sus renglones: cantidad por precio. */
        default BigDecimal getAmount() {
            // An empty list of details gives zero.
            BigDecimal amount = BigDecimal.ZERO;
            for (ItemValue line : getDetails()) {
                amount = amount.add(line.getSubtotal());
            }
            return amount;
        }
    }

    /** El documento en captura (null: aun no tiene renglones). */
    Document getDocument();

    default Integer getId() {
        return getDocument() == null ? null : getDocument().getId();
    }

    /**
     * This returns an empty list, not null, when there is no document.
     */
    default List<?> getLines() {
        return getDocument() == null ? List.of() : getDocument().getDetails();
    }

    /** Importe, IVA e IEPS (incluidos en los precios) de los renglones; los descuentos bajan los precios. */
    default SaleTotals getTotals() {
        // Taxes are split per line and then summed, so rounding happens line by line. The discount
        // slot is always zero here.
        BigDecimal total = BigDecimal.ZERO, iva = BigDecimal.ZERO, ieps = BigDecimal.ZERO;
        for (Object line : getLines()) {
            ItemValue d = (ItemValue) line;
            // Each product's taxed flag and special tax decide how its subtotal is split into IVA
            // and IEPS.
            TaxBreakdown taxes = BillRepGenerator.computeTaxes(d.getSubtotal(), d.getProduct().isTaxed(), d.getProduct().getSpecialTax());
            total = total.add(d.getSubtotal());
            iva = iva.add(taxes.getIva());
            ieps = ieps.add(taxes.getIeps());
        }
        return new SaleTotals(BigDecimal.ZERO, iva, ieps, total);
    }

    /** El enganche que pide el total (null: el documento no lleva enganche). */
    BigDecimal getHitch(BigDecimal total);

    /** Lo que queda por pagar en plazos de ese importe: sin el enganche. */
    default BigDecimal computeTotal(BigDecimal amount) {
        // A null hitch means no down payment. For example, 1000 with a hitch of 200 leaves 800.
        BigDecimal hitch = getHitch(amount);
        return hitch == null ? amount : amount.subtract(hitch);
    }

    /** El precio del producto en la lista dada, para el cliente del documento. */
    PriceResult getPrice(Producto product, ListaDePrecio priceList) throws AppException;

    void removeLine(OrderItem line) throws AppException;

    /** La lista de precios con que se agregan los renglones. */
    void setPriceList(ListaDePrecio priceList) throws AppException;

    String getObservation();

    /** Deja la ventana lista para un documento nuevo. */
    void clear();
}
