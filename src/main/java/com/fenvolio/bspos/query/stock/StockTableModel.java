/*
 * Table model whose rows are ProductStock objects. Columns 0 and 1 show product code and name as
 * text, and each later column maps to a stock entry, starting with column 2 for entry 0. Sorting
 * is offered only on the name column, through StockRowComparator. replaceEntry merges incoming
 * records into the rows and reuses a row whose product id matches.
 */
package com.fenvolio.bspos.query.stock;

import com.fenvolio.propsbs.stock.StockRecord;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StockTableModel extends BaseTableModel {

    public StockTableModel(TableColumn[] cols) {
        super(cols);
    }

    @Override
    public Class<?> getColumnClass(int col) {
        Class retval = BigDecimal.class;

        if (col == 0 || col == 1) {
            retval = String.class;
        }

        return retval;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Out-of-range rows give an empty string rather than an exception.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }
        
        ProductStock item = (ProductStock) getRow(row);

        switch (col) {
            case 0:
                return item.product.getCode();
            case 1:
                return item.product.getName();
            default:
                // With three entries, column 4 shows entry 2 and column 5 shows the computed
                // total.
                return item.getEntry(col - 2);
        }

    }

    @Override
    protected Comparator getComparator() {
        return new StockRowComparator(sortColumn, ascending);
    }

    @Override
    protected List<Integer> getSortColumns() {
        return Arrays.asList(1);
    }
    
    public void replaceEntry(int i, StockRecord stock, ProductStock product) {
        // indexOf relies on ProductStock.equals, so any row with the same product id counts as a
        // match, even if it is a different instance.
        int index = rows.indexOf(product);
        
        if (index >= 0) {
            ((ProductStock) getRow(index)).setEntry(i, stock);
        } else {
            // A row that is not yet present gets the entry first and is then appended at the end.
            product.setEntry(i, stock);
            rows.add(product);
        }
    }

}
