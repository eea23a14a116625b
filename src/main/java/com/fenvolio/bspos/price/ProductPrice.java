/*
 * Pairs a price calculation result with the product it belongs to, forming one row of
 * ProductTableModel, and builds the short promotion text shown in that table's promo column.
 */
package com.fenvolio.bspos.price;

import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.pricing.PricedProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductPrice {
    
    /**
     * Price calculation result
     */
    private PriceResult price;
    
    /**
     * Product
     */
    private PricedProduct product;
    

    
    public ProductPrice(PriceResult price, PricedProduct product){
        this.price = price;
        this.product = product;
    }
    

    public PriceResult getPrice() {
        return price;
    }

    public void setPrice(PriceResult price) {
        this.price = price;
    }

    public PricedProduct getProduct() {
        return product;
    }

    public void setProduct(PricedProduct product) {
        this.product = product;
    }

    /**
     * Returns an empty string when the discount is zero or less. Otherwise it gives the normal
     * price and the from value, each rounded HALF_UP to two decimals, for example "Normal: $10.00,
     * Apartir de: 3.00 ->", and puts " .01" in place of a null from value.
     */
    public String getPriceSummary(){
        String s = "";
        if(price.getDiscount().compareTo(BigDecimal.ZERO) > 0){
            s = s + "Normal: $" + price.getNormalPrice().setScale(2, RoundingMode.HALF_UP);
            s = s + ", Apartir de: " + (price.getFromValue() != null ? price.getFromValue().setScale(2, RoundingMode.HALF_UP) : " .01") + " ->";
        }
        return s;
    }

}
