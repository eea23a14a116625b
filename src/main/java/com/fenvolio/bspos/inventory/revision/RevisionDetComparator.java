/*
 * Sorts revision detail rows for the detail table: compare reads the product name for column 1 or
 * the product's category name for column 2, then flips the sign when the order is descending. Any
 * other column leaves every pair equal.
 */
package com.fenvolio.bspos.inventory.revision;

import com.fenvolio.propsbs.persist.InventarioRevisionDet;

import java.util.Comparator;

/**
 * Orders revision details by product name (column 1) or by category name
 * (column 2), ascending or descending.
 */
class RevisionDetComparator implements Comparator {

    /**
     * Column chosen by the table model; only 1 and 2 change the result.
     */
    int sortColumn;
    boolean ascending;

    public RevisionDetComparator(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
    }

    public int compareRevisionDets(InventarioRevisionDet revisionDet1, InventarioRevisionDet revisionDet2){
        int result = 0;
        switch(sortColumn) {
            case 1:
                result = revisionDet1.getProduct().getName()
                        .compareTo(revisionDet2.getProduct().getName());
                break;

            case 2:
                result = revisionDet1.getProduct().getCategory().getName().compareTo(revisionDet2.getProduct().getCategory().getName());
                break;
        }
        // Negating turns an ascending result into a descending one; a tie of 0 stays 0.
        if (!ascending) {
            result = -result;
        }
        return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareRevisionDets((InventarioRevisionDet)o1, (InventarioRevisionDet) o2);
    }


}
