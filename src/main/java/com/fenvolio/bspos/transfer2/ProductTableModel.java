/*
 * Table model that shows each transfer request detail line as its product's code and name and the
 * line's quantity, with column widths of 100, 300 and 100.
 */
package com.fenvolio.bspos.transfer2;

import com.fenvolio.propsbs.persist.TraspasoSolicitudDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductTableModel extends BaseTableModel {

    public ProductTableModel() {

        super(new TableColumn[] {
            new TableColumn(Basic.bundle.translate("code"), 100),
            new TableColumn(Basic.bundle.translate("name"), 300),
            new TableColumn(Basic.bundle.translate("quantity"), 100)
        });

    }

    @Override
    public Class<?> getColumnClass(int col) {

        // The quantity column reports BigDecimal; the code and name columns report String.
        if (col == 2)
            return BigDecimal.class;
        else
            return String.class;

    }

    @Override
    public Object getValueAt(int nRow, int nCol) {

        TraspasoSolicitudDet item;

        // Rows outside 0 to rowCount minus 1 yield an empty string, so the item lookup never sees
        // a bad index.
        if (nRow < 0
                || nRow >= getRowCount()) {

            return "";

        }

        item = (TraspasoSolicitudDet)getItem(nRow);

        switch(nCol) {

            case 0: return item.getProduct().getCode();
            case 1: return item.getProduct().getName();
            // The quantity is rounded half up to two decimals for display: 2.345 becomes "2.35"
            // and 4 becomes "4.00".
            case 2: return item.getQuantity().setScale(2, RoundingMode.HALF_UP).toString();
            default: return null;

        }

    }

}
