/*
 * Orders OrderRow objects for ClientBalanceTableModel's sorting by one column index and direction,
 * both fixed at construction. Rows whose client name is null, like the totals row, land after
 * client rows in either direction, because that check returns before negation. Column 4 compares
 * names as text, columns 5 to 12 compare the money and percent fields as doubles, and columns 0 to
 * 3 or any other index make every pair equal.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.reports.OrderRow;

import java.util.Comparator;

class OrderRowComparator implements Comparator{
    int sortColumn;
    boolean ascending;

    public OrderRowComparator(int sortColumn, boolean ascending) {
        super();
        this.sortColumn = sortColumn;
        this.ascending  = ascending;
    }

    public int compareItems(OrderRow od1, OrderRow od2) {
        int i = 0;
        if(od1.getClientName() == null){
            // Two null names tie; a null first name returns 1, so a totals row compared with a
            // client row goes after it.
            return od2.getClientName() == null ? 0 : 1;
        } else if(od2.getClientName() == null){
            return -1;
        }
                
        switch (sortColumn) {
            case 4:
                i = od1.getClientName().compareTo(od2.getClientName());
                break;
            case 5:
                double a = od1.getTotal().doubleValue();
                double b = od2.getTotal().doubleValue();
                // Values are compared as doubles, so 5.0 and 5.00 give 0, and 3.2 against 1.1
                // gives 1.
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 6:
                a = od1.getPaid().doubleValue();
                b = od2.getPaid().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 7:
                a = od1.getSubTotal().doubleValue();
                b = od2.getSubTotal().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 8:
                a = od1.getBonus().doubleValue();
                b = od2.getBonus().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 9:
                a = od1.getBonusPercent().doubleValue();
                b = od2.getBonusPercent().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 10:
                a = od1.getCost().doubleValue();
                b = od2.getCost().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 11:
                a = od1.getUtility().doubleValue();
                b = od2.getUtility().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 12:
                a = od1.getUtilityPercent().doubleValue();
                b = od2.getUtilityPercent().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
        }
        // Descending sorts negate the result, so 1 becomes -1; the early null-name returns never
        // reach this line.
        if (ascending == false) i = -i;
        return i;
    }

    public int compare(Object o1, Object o2) {
        // Both arguments must be OrderRow, or the cast throws ClassCastException.
        return compareItems((OrderRow)o1, (OrderRow)o2);
    }
}
