/*
 * Orders GastoPedidoDeCompra rows for a table by comparing dates, statuses or amounts, using one
 * column fixed at construction. The sign is flipped for descending order.
 */
package com.fenvolio.bspos.expense;

import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;

import java.util.Comparator;

class PurchaseExpenseComparator implements Comparator {
    int column;
    boolean ascending;

    public PurchaseExpenseComparator(int column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public int comparePurchaseExpenses(GastoPedidoDeCompra p1, GastoPedidoDeCompra p2) {
        int result = 0;
        // Column numbers follow the layout of PurchaseExpenseTableModel. Columns without a case
        // leave result at 0, so their rows compare as equal.
        switch (column) {
            case 0:
                result = p1.getDate().compareTo(p2.getDate());
                break;
            case 1:
                result = p1.getDate().compareTo(p2.getDate());
                break;
            case 4:
                result = p1.getStatus().compareTo(p2.getStatus());
                break;
            case 5:
                double d1 = p1.getAmount().doubleValue();
                double d2 = p2.getAmount().doubleValue();
                // Amounts compare as doubles: 3.00 against 3.00 gives 0, and 2.50 against 3.00
                // gives -1.
                result = ((d1 < d2) ? -1 : ((d1 > d2) ? 1 : 0));
                break;
        }
        // Descending order negates the result, so -1 becomes 1.
        return (ascending ? result : -result);
    }

    public int compare(Object o1, Object o2) {
        // Arguments that are not GastoPedidoDeCompra make the cast throw ClassCastException.
        return comparePurchaseExpenses((GastoPedidoDeCompra) o1, (GastoPedidoDeCompra) o2);
    }
}
