/*
 * Shows sale records as read-only rows of date, user, client and sale folio; out-of-range rows
 * read as empty text and unknown columns as null.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class SaleTableModel extends BaseTableModel {

    public SaleTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("date"), 100),
            new TableColumn(Basic.labels.translate("user"), 100),
            new TableColumn(Basic.labels.translate("client"), 350),
            new TableColumn(Basic.labels.translate("sale"), 100)});
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        // Each row must be a Venta, or the cast fails.
        Venta operation = (Venta) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                // The date shows day/month/year only, with no time.
                return new SimpleDateFormat("dd/MM/yyyy").format(operation.getDate());
            case 1:
                return operation.getUser();
            case 2:
                return operation.getClient();
            case 3:
                // The sale column holds the folio rather than an id.
                return operation.getFolio();
        }
        return null;
    }
}
