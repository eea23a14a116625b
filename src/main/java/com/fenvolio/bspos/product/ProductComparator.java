/*
 * Orders products by one table column, chosen by number, and reverses the order when sorting is
 * descending.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.persist.Producto;

import java.util.Comparator;

class ProductComparator implements Comparator {

    int sortColumn;
    boolean ascending;

    public ProductComparator(int sortColumn, boolean ascending) {
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    public int compareProducts(Producto a, Producto b) {
        int result = 0;
        // Column numbers are 1 description, 2 unit, 3 type and 4 category name. Any other number
        // leaves the result at 0, so those rows compare equal, and callers must map their own
        // indexes to these.
        switch (sortColumn) {
            case 1:
                result = a.getDescription().compareTo(b.getDescription());
                break;
            case 2:
                result = a.getUnit().compareTo(b.getUnit());
                break;
            case 3:
                result = a.getType().compareTo(b.getType());
                break;
            case 4:
                result = a.getCategory().getName().compareTo(b.getCategory().getName());
                break;
        }

        // Negating flips the sign, so a result of -3 becomes 3 and b sorts before a.
        if (!ascending) {
            result = -result;
        }
        return result;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareProducts((Producto) a, (Producto) b);
    }
}
