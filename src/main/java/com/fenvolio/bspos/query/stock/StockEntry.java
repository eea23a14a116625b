/*
 * Holds one stock cell: quantity, value, age in days and expiry date, plus flags that decide which
 * of these toString prints. It is built either empty, with zero amounts and no expiry, or from a
 * StockRecord, where a null quantity, value or entry date becomes zero. The age is computed once,
 * against the clock at construction.
 */
package com.fenvolio.bspos.query.stock;

import com.fenvolio.propsbs.stock.StockRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

class StockEntry {
    
    /**
     * Equals 86,400,000, which fits in an int, so the int multiplication does not overflow before
     * widening to long.
     */
    static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    boolean showPrice;
    boolean showAge;
    boolean showExpiry;
    BigDecimal quantity;
    BigDecimal value;
    Long ageDays;
    Date expiryDate;

    StockEntry(boolean showPrice, boolean showAge, boolean showExpiry) {

        this.showPrice = showPrice;
        this.showAge = showAge;
        this.showExpiry = showAge;
        this.quantity = BigDecimal.ZERO;
        this.value = BigDecimal.ZERO;
        this.ageDays = 0L;
        this.expiryDate = null;
    }

    public StockEntry(boolean showPrice, boolean showAge, boolean showExpiry, StockRecord stock) {
        
        this.showPrice = showPrice;
        this.showAge = showAge;
        this.showExpiry = showExpiry;

        if (stock.getQuantity() != null) {
            this.quantity = stock.getQuantity();
        } else {
            this.quantity = BigDecimal.ZERO;
        }

        if (stock.getValue() != null) {
            this.value = stock.getValue();
        } else {
            this.value = BigDecimal.ZERO;
        }

        if (stock.getEntryDate() != null) {
            // Integer division truncates, so an entry date 36 hours ago gives 1 day; an entry date
            // in the future gives zero or a negative age.
            this.ageDays = (new Date().getTime() - stock.getEntryDate().getTime()) / MILLIS_PER_DAY;
        } else {
            this.ageDays = 0L;
        }
        
        this.expiryDate = stock.getExpiryDate();
    }

    @Override
    public String toString() {
        String output = "";

        // Quantity is always printed, rounded half-up to two places, so 2.345 prints as 2.35.
        output = quantity.setScale(2, RoundingMode.HALF_UP).toString();

        // With all flags on, quantity 3, value 45.5 and age 7 print as "3.00 - 45.50 -  7".
        if (showPrice) {
            output += " - " + value.setScale(2, RoundingMode.HALF_UP).toString();
        }

        if (showAge) {
            String spaces = "";
            
            if (ageDays < 10) {
                spaces = " ";
            } else if (ageDays < 100) {
                spaces = " ";
            }            
            
            output += " - " + spaces + ageDays;
        }
        
        // Nothing is appended when there is no expiry date, even if showExpiry is on.
        if (showExpiry) {
            if (expiryDate != null) {
                output += ", Cad:" + new SimpleDateFormat("dd/MM/yyyy").format(expiryDate);
            }
        }

        return output;
    }

}
