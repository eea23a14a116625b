/*
 * Backs a six-column table of GastoPedidoDeCompra rows: date, id, description, a fixed type label,
 * translated status and amount. Sorting is handed to PurchaseExpenseComparator, which is created
 * from the base model's current sort column and direction. Only the columns listed by
 * getSortableColumns can be sorted.
 */
package com.fenvolio.bspos.expense;

import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PurchaseExpenseTableModel extends BaseTableModel {

    public PurchaseExpenseTableModel() {
        // This column order sets the indexes used by getValueAt, getColumnClass and the
        // comparator's cases; reordering one means changing all of them.
        super(new TableColumn[]{
            new TableColumn(Basic.INSTANCE.translate("date"), 100),
            new TableColumn(Basic.INSTANCE.translate("expense"), 100),
            new TableColumn(Basic.INSTANCE.translate("description"), 250),
            new TableColumn(Basic.INSTANCE.translate("type"), 80),
            new TableColumn(Basic.INSTANCE.translate("status"), 80),
            new TableColumn(Basic.INSTANCE.translate("amount"), 100)
        });
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            // Only the amount column is declared numeric.
            case 5:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowNum, int colNum) {
        // Row indexes outside the current count yield an empty string.
        if (rowNum < 0 || rowNum >= getRowCount()) {
            return "";
        }

        GastoPedidoDeCompra expense = (GastoPedidoDeCompra) getRow(rowNum);

        switch (colNum) {
            case 0:
                // A new formatter is made on each call. Sorting on this column compares the raw
                // date, not this text.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(expense.getDate());
            case 1:
                return expense.getId();
            case 2:
                return expense.getDescription();
            case 3:
                // Every row shows the same translated "purchase order" label in the type column.
                return Basic.INSTANCE.translate("purchase order");
            case 4:
                return Inside.INSTANCE.translate(expense.getStatus());
            case 5:
                // Rounded half-up to two decimals, so 4.005 is shown as 4.01.
                return expense.getAmount().setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
        }
    }

    @Override
    protected Comparator createComparator() {
        // Built fresh from the sort column and direction held by the base model each time a
        // comparator is requested.
        return new PurchaseExpenseComparator(sortColumn, sortAscending);
    }

    @Override
    protected List<Integer> getSortableColumns() {
        return Arrays.asList(0, 1, 4);
    }
}
