/*
 * Orders ItemRow report rows by one chosen column. The constructor fixes the column number, the
 * direction, and whether cost and utility use their alternate values; compare casts both objects
 * and delegates to compareItems, which checks names for null, compares the chosen column, then
 * flips the sign for descending order.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.items.ItemRow;

import java.util.Comparator;

class ItemRowComparator implements Comparator{
    int sortColumn;
    boolean ascending;
    boolean alternate;

    public ItemRowComparator(int sortColumn, boolean ascending, boolean alternate) {
        super();
        this.sortColumn = sortColumn;
        this.ascending  = ascending;
        this.alternate  = alternate;
    }

    public int compareItems(ItemRow od1, ItemRow od2) {
        int i = 0;
        // Before any column is compared, rows with a null name sort after named ones, and two null
        // names are equal.
        if(od1.getName() == null){
            return od2.getName() == null ? 0 : 1;
        } else if(od2.getName() == null){
            return -1;
        }
                
        // Column numbers outside 2 to 8 leave i at 0, so every pair is equal; numeric columns
        // compare as doubles.
        switch (sortColumn) {
            case 2:
                i = od1.getName().compareTo(od2.getName());
                break;
            case 3:
                double a = od1.getQuantity().doubleValue();
                double b = od2.getQuantity().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 4:
                a = od1.getTotal().doubleValue();
                b = od2.getTotal().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 5:
                a = od1.getSubTotal().doubleValue();
                b = od2.getSubTotal().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 6:
                // The alternate flag selects alternate cost here and alternate utility in column
                // 7.
                a = (alternate ? od1.getAlternateCost() : od1.getCost()).doubleValue();
                b = (alternate ? od2.getAlternateCost() : od2.getCost()).doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 7:
                a = (alternate ? od1.getAlternateUtility() : od1.getUtility()).doubleValue();
                b = (alternate ? od2.getAlternateUtility() : od2.getUtility()).doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
            case 8:
                a = od1.getUtilityPercent().doubleValue();
                b = od2.getUtilityPercent().doubleValue();
                i = a < b ? -1 : a > b ? 1 : 0;
                break;
        }
        // Negation also covers the null-name results, so descending order puts unnamed rows first;
        // quantities 2 and 5 give -1, then 1.
        if (ascending == false) i = -i;
        return i;
    }

    public int compare(Object o1, Object o2) {
        return compareItems((ItemRow)o1, (ItemRow)o2);
    }
}
