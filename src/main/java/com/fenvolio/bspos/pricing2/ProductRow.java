/*
 * Holds one product result for the lookup table: the last purchase unit cost, the price record,
 * the available and reserved quantities, and the per-list prices appended in column order. The
 * taxed price is computed once in the constructor. The getters round money values to two decimals
 * with HALF_UP for display.
 */
package com.fenvolio.bspos.pricing2;

import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.taxes.TaxCalculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ProductRow
{
    BigDecimal onOrder;
    ProductoPrecio productPrice;
    List<BigDecimal> prices = new ArrayList<>();
    BigDecimal finalPrice;
    BigDecimal available;
    BigDecimal separated;
    
    public ProductRow(
            BigDecimal onOrder, 
            ProductoPrecio productPrice, 
            BigDecimal available, 
            BigDecimal separated,
            Session appcontext) {
        this.onOrder = onOrder;
        this.productPrice = productPrice;
        this.available = available;
        this.separated = separated;
        
        // Each tax applies only when the product has it: a taxed product uses the store rate and a
        // special-tax product uses its own rate, otherwise the tax stays zero.
        // TaxCalculator.compute applies both to the price record's cost. productPrice must be
        // non-null because it is read here.
        BigDecimal impuesto1 = BigDecimal.ZERO;
        BigDecimal impuesto2 = BigDecimal.ZERO;
        if( productPrice.getProduct().isTaxed() ) impuesto1 = appcontext.store.getTaxRate();
        if( productPrice.getProduct().hasSpecialTax() ) impuesto2 = productPrice.getProduct().getSpecialTax();
        
        this.finalPrice = TaxCalculator.compute(
                impuesto1, impuesto2, productPrice.getCost());
    }
    
    BigDecimal priceAt(int position) {
        // A position past the prices added so far gives null, so that column shows as blank.
        if( position >= prices.size() ) return null;
        return prices.get(position);
    }
    
    Producto getProduct() {
        return this.productPrice.getProduct();
    }
    
    BigDecimal getAvailable() {
        return this.available;
    }
    
    BigDecimal getSeparated() {
        return this.separated;
    }
    
    BigDecimal getFinalPrice() {
        
        if( finalPrice == null ) return null;
        return finalPrice.setScale(2, RoundingMode.HALF_UP);
    }
    
    /**
     * Returns the price record's cost, rounded; this is the amount the constructor taxes.
     */
    BigDecimal getBasePrice() {
        if( productPrice == null ) return null;
        return productPrice.getCost().setScale(2, RoundingMode.HALF_UP);
    }
    
    /**
     * Returns the price record's base price, rounded.
     */
    BigDecimal getCost() {
        if( productPrice == null ) return null;
        return productPrice.getBasePrice().setScale(2, RoundingMode.HALF_UP);
    }
    
    void addPrice( BigDecimal price ) {
        prices.add(price);
    }

    public BigDecimal getOnOrder() {
        if( onOrder == null ) return null;
        return onOrder.setScale(2, RoundingMode.HALF_UP);
    }

}
