/*
 * Table model that shows CashMovement rows in two columns, description and total, with widths 400
 * and 120. The total is rounded HALF_UP to two places, so 12.345 shows as 12.35. Asking for a row
 * outside the current rows returns an empty string instead of throwing, and an unknown column
 * returns null.
 */
package com.fenvolio.bspos.report2;

import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ItemTotalsTableModel extends BaseTableModel {

    public ItemTotalsTableModel()
    {
        super(new TableColumn[] {
            new TableColumn(Basic.bundle.translate("description"), 400),
            new TableColumn(Basic.bundle.translate("total"), 120),
        });
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Column 0 is text; every other index reports BigDecimal, so numeric renderers and sorting
        // apply to the total.
        switch (column) {
            case 0:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row index of -1, or one at or past getRowCount(), gives "" so a stale repaint does not
        // fail.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }

        CashMovement m = (CashMovement) getRow(row);

        switch (column) {
            case 0:
                return m.getDescription();
            case 1:
                return m.getTotal().setScale(2, RoundingMode.HALF_UP);
                
        }

        return null;
    }
}
