/*
 * One matrix row: a stock item plus a fixed-length list of quantities. Any index past the list
 * returns a computed balance. Equality rests only on the item id, which lets the table model find
 * and reuse an existing row for the same product.
 */
package com.fenvolio.bspos.stock.matrix;

import com.fenvolio.propsbs.stock.StockItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class StockRow {
    StockItem item;
    List<BigDecimal> quantities;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StockRow)) {
            return false;
        }
        StockRow curr = (StockRow) other;
        if ((this.item.getId() == null && curr.item.getId() == null)
                || (this.item.getId() != null && this.item.getId().equals(curr.item.getId()))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the item id, matching equals.
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this.item.getId());
        return hash;
    }

    StockRow(int columnCount, StockItem item) {
        this.item = item;
        quantities = new ArrayList<>();
        for (int x = 0; x < columnCount; x++) {
            quantities.add(BigDecimal.ZERO);
        }
    }

    /**
     * An index at or past the list size returns the balance, not an error. For example, with
     * quantities [10, 3, 2], asking for index 3 returns 10 - 3 - 2 = 5.
     */
    BigDecimal getQuantity(int columnIndex) {
        if (columnIndex < quantities.size()) {
            return quantities.get(columnIndex);
        }
        return computeBalance();
    }

    /**
     * The index must be below the list size, or List.set throws IndexOutOfBoundsException.
     */
    void setQuantity(int columnIndex, BigDecimal quantity) {
        quantities.set(columnIndex, quantity);
    }

    // first quantity minus all the others
    private BigDecimal computeBalance() {
        // The list always holds at least one entry when built with a positive count. A count of 0
        // would make get(0) throw.
        BigDecimal balance = quantities.get(0);
        for (int x = 1; x < quantities.size(); x++) {
            balance = balance.subtract(quantities.get(x));
        }
        return balance;
    }
}
