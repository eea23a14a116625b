/*
 * Table model for the stock matrix. Column 0 shows the product code and column 1 the name. Every
 * later column reads StockRow quantity index column - 2, with the computed total at the end.
 * addQuantity merges incoming stock by StockRow equality, so each product id occupies one row.
 * Sorting uses RowComparator and is limited to the name column.
 */
package com.fenvolio.bspos.stock.matrix;

import com.fenvolio.propsbs.stock.StockItem;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StockTableModel extends BaseTableModel {

    public StockTableModel(TableColumn[] pColumns) {
        super(pColumns);
    }

    @Override
    public Class<?> getColumnClass(int pColIdx) {
        // Columns 0 and 1 are text. All others, including the "branch" column at index 2, hold
        // BigDecimal quantities, which affects rendering and sorting.
        switch (pColIdx) {
            case 0:
            case 1:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row index yields an empty string rather than an exception.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        StockRow row = (StockRow) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.item.getProductCode();
            case 1:
                return row.item.getProductName();
            default:
                // Subtracting the two text columns maps table columns onto quantity slots. For
                // example, column 2 gives slot 0, and the last column gives a slot past the list,
                // which is the balance.
                return row.getQuantity(columnIndex - 2);
        }
    }

    @Override
    protected Comparator getRowComparator() {
        return new RowComparator(sortColumn, ascending);
    }

    @Override
    protected List<Integer> getSortColumns() {
        // Only column 1, the product name, is offered for sorting, matching the single case
        // RowComparator handles.
        return Arrays.asList(1);
    }

    /**
     * The lookup scans the rows with StockRow.equals, by item id. If a match exists, the given row
     * is discarded and only the match's slot is set. A second item with the same id for the same
     * slot overwrites the earlier quantity; it does not add to it.
     */
    public void addQuantity(int columnIndex, StockItem item, StockRow row) {
        int index = rows.indexOf(row);
        if (index >= 0) {
            ((StockRow) getRow(index)).setQuantity(columnIndex, item.getQuantity());
        } else {
            row.setQuantity(columnIndex, item.getQuantity());
            rows.add(row);
        }
    }
}
