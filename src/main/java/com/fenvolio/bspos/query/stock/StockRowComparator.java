/*
 * Orders ProductStock rows: column 1 compares product names, every other column leaves rows equal,
 * and descending order negates the result.
 */
package com.fenvolio.bspos.query.stock;

import java.util.Comparator;

class StockRowComparator implements Comparator {

    int sortColumn;
    boolean ascending;

    public StockRowComparator(int sortColumn, boolean ascending) {
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    public int compareRows(ProductStock a, ProductStock b) {
        int result = 0;

        switch (sortColumn) {
            case 1:
                // String.compareTo is case-sensitive, so upper-case names sort before lower-case
                // ones.
                result = a.product.getName().compareTo(b.product.getName());
                break;
        }

        if (!ascending) {
            result = -result;
        }

        return result;
    }

    @Override
    public int compare(Object a, Object b) {
        // Any argument that is not a ProductStock throws ClassCastException.
        return compareRows((ProductStock) a, (ProductStock) b);
    }

}
