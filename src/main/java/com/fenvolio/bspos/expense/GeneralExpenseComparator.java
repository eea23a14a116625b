/*
 * Orders GastoGeneral rows for a table by date, status or amount, using one column fixed at
 * construction. The result is reversed for descending order.
 */
package com.fenvolio.bspos.expense;

import com.fenvolio.propsbs.persist.GastoGeneral;

import java.util.Comparator;

class GeneralExpenseComparator implements Comparator {
    int column;
    boolean ascending;

    public GeneralExpenseComparator(int column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public int compareGeneralExpenses(GastoGeneral p1, GastoGeneral p2) {
        int result = 0;
        // Columns other than 0, 2 and 3 leave result at 0, so their rows compare as equal.
        switch (column) {
            case 0:
                result = p1.getDate().compareTo(p2.getDate());
                break;
            case 2:
                result = p1.getStatus().compareTo(p2.getStatus());
                break;
            case 3:
                double d1 = p1.getAmount().doubleValue();
                double d2 = p2.getAmount().doubleValue();
                // Amounts compare as doubles and give -1, 0 or 1; for example, 10.50 against 9.99
                // gives 1.
                result = ((d1 < d2) ? -1 : ((d1 > d2) ? 1 : 0));
                break;
        }
        // Descending order negates the result, so the 1 above becomes -1.
        return (ascending ? result : -result);
    }

    public int compare(Object o1, Object o2) {
        // Both arguments must be GastoGeneral, or the cast throws ClassCastException.
        return compareGeneralExpenses((GastoGeneral) o1, (GastoGeneral) o2);
    }
}
