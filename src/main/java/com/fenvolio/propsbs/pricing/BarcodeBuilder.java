package com.fenvolio.propsbs.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.logic.BarcodeType;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.session.Session;

import java.math.BigDecimal;

/**
 * Prepara los datos de la etiqueta de anaquel de un producto: su codigo de barras (con su
 * simbologia), su nombre y su precio con impuestos en la lista por omision, si la sucursal
 * imprime el precio calculado.
 */
public class BarcodeBuilder {

    private final Session session;
    private Producto product;
    private String code;
    private BarcodeType barcodeType;
    private String name;
    private BigDecimal price;

    public BarcodeBuilder(Session session) {
        this.session = session;
    }

    /** Toma los datos de la etiqueta del producto. */
    public void prepare(Producto product) throws AppException {
        // Checked before any field changes, so a rejected product leaves the previous preparation
        // intact.
        if (product == null || product.getCode() == null || product.getCode().trim().isEmpty()) {
            throw new PriceException("the code format is not valid");
        }
        this.product = product;
        // The trimmed code is what the label prints.
        this.code = product.getCode().trim();
        this.barcodeType = product.getBarcodeType();
        // With a session the name is the one for its branch; without one it is the plain product
        // name.
        this.name = session == null ? product.getName() : product.getNameFor(session.branch);
        // Reset so that a price from a previous product does not carry over when the branch does
        // not calculate prices.
        this.price = null;
        if (session != null && session.branch != null && session.branch.isPriceCalculated()) {
            // The price includes taxes and comes from the default price list for the session's
            // branch.
            this.price = new PriceCalculator(true, session).calculateTaxed(product, ListaDePrecio.getDefault(), session.branch)
                    .getPrice();
        }
    }

    public Producto getProduct() {
        return product;
    }

    /** El texto del codigo de barras. */
    public String getCode() {
        return code;
    }

    public BarcodeType getBarcodeType() {
        return barcodeType;
    }

    public String getName() {
        return name;
    }

    /** El precio a imprimir, o null si la sucursal no imprime precio. */
    public BigDecimal getPrice() {
        return price;
    }
}
