/*
 * Presents Venta rows in nine columns for a sales list, from date and client through to the paid
 * flag and the total. Column 7 returns a Boolean, and column 8 returns the total rounded HALF_UP
 * to two decimals. The other columns return text, or the raw id, and a row outside the model
 * yields an empty string.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class SalesTableModel extends BaseTableModel {

    public SalesTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.bundle.get("date"), 120),
            new TableColumn(Basic.bundle.get("client"), 250),
            new TableColumn(Basic.bundle.get("id"), 80),
            new TableColumn(Basic.bundle.get("note"), 180),
            new TableColumn(Basic.bundle.get("bill"), 80),
            new TableColumn(Basic.bundle.get("status"), 100),
            new TableColumn(Basic.bundle.get("pay condition"), 100),
            new TableColumn(Basic.bundle.get("paid"), 100),
            new TableColumn(Basic.bundle.get("total"), 100)            
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 7:
                return Boolean.class;
            case 8:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex< 0 || rowIndex >= this.getRowCount()) {
            return "";
        }
        final Venta sale = (Venta)this.getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(sale.getDate());
            case 1:
                return sale.getClientName();
            case 2:
                return sale.getId();
            case 3:
                // Combines serie, folio and an optional note: serie B, folio 17 and note gift give
                // "B  # 17 gift". Without a note the text ends after the folio.
                return sale.getSerie() + "  # " + sale.getFolio() +
                    (sale.getNote()!=null ? " " + sale.getNote() : "");
            case 4:
                return sale.getInvoice();
            case 5:
                return Inside.bundle.get(sale.getStatus());
            case 6: 
                return Inside.bundle.get(sale.getPayCondition());
            case 7:
                return sale.getPaid();
            case 8:
                // A null total stays null; otherwise it is rounded, so 12.345 shows as 12.35.
                if (sale.getTotal()!=null)
                    return sale.getTotal().setScale(2, RoundingMode.HALF_UP);
                else 
                    return null;
        }
        // Column indexes past 8 yield null.
        return null;
    }

}
