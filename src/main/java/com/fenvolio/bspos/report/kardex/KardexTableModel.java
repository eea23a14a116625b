/*
 * Table model over Kardex rows with seven fixed columns: date, product code, product name,
 * observation, type, warehouse and quantity. Headers are translated through Basic.bundle, while
 * type values go through Inside.bundle, the same bundle whose keys the report frame offers as type
 * filter choices. Only the quantity column reports BigDecimal as its class; every other column
 * reports String.
 */
package com.fenvolio.bspos.report.kardex;

import com.fenvolio.propsbs.persist.Kardex;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class KardexTableModel extends BaseTableModel {

	public KardexTableModel() {
        // The column order here must match the indexes used in getColumnClass and getValueAt; each
        // number is the column's width.
        super(new TableColumn[]{
            new TableColumn(Basic.bundle.translate("date"), 120),
            new TableColumn(Basic.bundle.translate("code"), 100),
            new TableColumn(Basic.bundle.translate("product"), 250),
            new TableColumn(Basic.bundle.translate("observation"), 50),
            new TableColumn(Basic.bundle.translate("type"), 200),
            new TableColumn(Basic.bundle.translate("warehouse"), 100),
            new TableColumn(Basic.bundle.translate("quantity"), 100)
        });
    }

    @Override
    public Class<?> getColumnClass(int col) {
        Class retval = String.class;

        switch (col) {
            // Index 6 is quantity, so it alone is typed as a number.
            case 6:
                retval = BigDecimal.class;
                break;
        }

        return retval;

    }

    @Override
    public Object getValueAt(int row, int col) {
        // Out-of-range rows give an empty string rather than an exception.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }

        Kardex entry = (Kardex) getRow(row);

        switch (col) {
            case 0:
                // Unlike the date filter, the shown date includes hours and minutes, for example
                // 05/03/2021 14:30.
                return (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(entry.getDate());
            case 1:
                return entry.getProduct().getCode();
            case 2:
                return entry.getProduct().getName();
            case 3:
                return entry.getObservation();
            case 4:
                // The stored type is a key such as "sale" and is shown in its translated form.
                return Inside.bundle.translate(entry.getType());
            case 5:
                return entry.getWarehouse();
            case 6:
                
                // Rounded half-up to two places, so 1.005 shows as 1.01; a null quantity stays
                // null instead of showing zero.
                if (entry.getQuantity() != null)
                    return entry.getQuantity().setScale(2, RoundingMode.HALF_UP);
                else 
                    return null;
        }

        // Column indexes outside 0 to 6 give null.
        return null;
    }

}
