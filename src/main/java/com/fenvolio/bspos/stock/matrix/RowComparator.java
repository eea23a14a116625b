/*
 * Orders stock matrix rows for the table model's sorting: only sort column 1, the product name,
 * compares anything. The direction flag reverses the result.
 */
package com.fenvolio.bspos.stock.matrix;

import java.util.Comparator;

class RowComparator implements Comparator {

    int sortColumn;
    boolean ascending;

    public RowComparator(int pSortColumn, boolean pAscending) {
        sortColumn = pSortColumn;
        ascending = pAscending;
    }

    /**
     * Any column other than 1 leaves the result at 0, so rows count as equal and keep their order.
     * Negating 0 for a descending sort still gives 0.
     */
    public int compareRows(StockRow pRow1, StockRow pRow2) {

        int result = 0;
        switch (sortColumn) {
            case 1:
                result = pRow1.item.getProductName().compareTo(pRow2.item.getProductName());
                break;
            default:
        }

        if (!ascending) {
            result = -result;
        }

        return result;
    }

    @Override
    public int compare(Object pO1, Object pO2) {
        // Both arguments must be StockRow instances, or the casts throw ClassCastException.
        return compareRows((StockRow) pO1, (StockRow) pO2);
    }
}
