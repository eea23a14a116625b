/*
 * Holds one product's stock as a fixed-size list of per-column entries, which setEntry fills in
 * one at a time. Any column index past the end of that list yields a total built on demand. The
 * three display flags are passed to every entry it creates. Equality and hashing use only the
 * product's id, so list lookups such as indexOf find an existing row for the same product.
 */
package com.fenvolio.bspos.query.stock;

import com.fenvolio.propsbs.stock.StockRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ProductStock {
    
    boolean showPrice;
    boolean showAge;
    boolean showExpiry;
    StockRecord product;
    List<StockEntry> entries;

    /**
     * The list is pre-filled with size empty entries so setEntry can replace any index below size;
     * an index at or above size makes List.set throw IndexOutOfBoundsException.
     */
    ProductStock(int size, boolean showPrice, boolean showAge, boolean showExpiry, StockRecord product) {

        this.showPrice = showPrice;
        this.showAge = showAge;
        this.showExpiry = showExpiry;
        this.product = product;
        
        StockEntry entry;

        entries = new ArrayList();

        for (int i = 0; i < size; i++) {
            entry = new StockEntry(showPrice, showAge, showExpiry);

            entries.add(entry);
        }
    }

    /**
     * With three entries, columns 0 to 2 return stored entries and column 3 or higher returns a
     * freshly summed entry, so edits to that total are not kept.
     */
    StockEntry getEntry(int col) {
        StockEntry entry;
        
        if (col < entries.size()) {
            entry = entries.get(col);
        } else {
            // columns past the per-branch entries show the total
            entry = sumEntries();
        }

        return entry;
    }

    void setEntry(int i, StockRecord stock) {
        entries.set(i, new StockEntry(showPrice, showAge, showExpiry, stock));
    }

    /**
     * Quantity, value and age are all added, so ages of 5 and 12 days give 17, not an average; the
     * total's expiry date stays null.
     */
    private StockEntry sumEntries() {
        StockEntry sum = new StockEntry(showPrice, showAge, showExpiry);

        for (StockEntry entry : entries) {
            sum.quantity = sum.quantity.add(entry.quantity);
            sum.value = sum.value.add(entry.value);
            sum.ageDays += entry.ageDays;
        }

        return sum;

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProductStock)) {
            return false;
        }

        ProductStock other = (ProductStock) obj;
        
        // A null id matches only another null id, so two rows for unsaved products compare equal.
        if ((this.product.getId() == null && other.product.getId() != null) 
                || (this.product.getId() != null && !this.product.getId().equals(other.product.getId()))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this.product.getId());
        return hash;
    }

}
