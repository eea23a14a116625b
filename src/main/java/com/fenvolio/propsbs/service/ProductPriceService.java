package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceUpdater;
import com.fenvolio.propsbs.session.Session;

/** Guarda el precio general de un producto en una lista: incremento, precio fijo y descuento por cantidad. */
public class ProductPriceService {

    private final PriceUpdater updater;

    public ProductPriceService(Session session) {
        updater = new PriceUpdater(session);
    }

    /** Cada campo cambiado queda en la bitacora; un producto sin precio en la lista y sin datos no se guarda. */
    public void savePrices(BigDecimal amount, BigDecimal percentage, BigDecimal fixedPrice, BigDecimal discountFrom,
            BigDecimal discountAmount, BigDecimal discountPercentage, Producto product, ListaDePrecio priceList) throws AppException {
        // Always returns a detail; when the product has no price in the list, it has no id.
        ListaDePrecioDet det = ListaDePrecioDet.findByProduct(product, priceList, null);
        // Nothing is stored and nothing would be, so no empty detail is created.
        if (det.getId() == null && amount == null && percentage == null && fixedPrice == null && discountFrom == null
                && discountAmount == null && discountPercentage == null) {
            return;
        }
        // The first three updates may return a different detail than they received. Each later
        // call must use the returned one, so keep this order.
        det = updater.updateAmount(amount, det);
        det = updater.updatePercentage(percentage, det);
        det = updater.updateFixedPrice(null, fixedPrice, det);
        updater.updateFromQuantity1(discountFrom, det);
        updater.updateDiscountAmount1(discountAmount, det);
        updater.updateDiscountPercentage1(discountPercentage, det);
    }

    /** Alias de {@link #savePrices}. */
    public void update(BigDecimal amount, BigDecimal percentage, BigDecimal fixedPrice, BigDecimal discountFrom,
            BigDecimal discountAmount, BigDecimal discountPercentage, Producto product, ListaDePrecio priceList) throws AppException {
        savePrices(amount, percentage, fixedPrice, discountFrom, discountAmount, discountPercentage, product, priceList);
    }
}
