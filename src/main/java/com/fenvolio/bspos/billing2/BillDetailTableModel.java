/*
 * Presents FacturaDet detail rows in a six-column Swing table: code, product name, quantity, unit,
 * unit price and total. The three numeric columns are returned as BigDecimal rounded to two
 * decimals.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.persist.FacturaDet;
import com.fenvolio.propsui.table.Column;
import com.fenvolio.propsui.table.ListTableModel;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BillDetailTableModel extends ListTableModel {

    /**
     * Headers are looked up in Basic.BUNDLE, and the order of this array fixes the indexes 0 to 5
     * that getColumnClass and getValueAt switch on.
     */
    public BillDetailTableModel() {
        super(new Column[]{
                    new Column(Basic.BUNDLE.get("code"), 50),
                    new Column(Basic.BUNDLE.get("product"), 250),
                    new Column(Basic.BUNDLE.get("quantity"), 50),
                    new Column(Basic.BUNDLE.get("unit of measure"), 50),
                    new Column(Basic.BUNDLE.get("unit price"), 50),
                    new Column(Basic.BUNDLE.get("total"), 50)
                });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Code, product and unit are text, while indexes 2, 4 and 5 report BigDecimal so a JTable
        // renders them as numbers.
        switch (columnIndex) {
            case 0:
            case 1:
            case 3:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index outside the list yields an empty string instead of an exception.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        FacturaDet row = (FacturaDet) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getCode();
            case 1:
                return row.getProductName();
            case 2:
                // HALF_UP to two places turns 2.345 into 2.35, 2.344 into 2.34 and 3 into 3.00.
                return row.getQuantity().setScale(2, RoundingMode.HALF_UP);
            case 3:
                return row.getUnit();
            case 4:
                return row.getUnitPrice().setScale(2, RoundingMode.HALF_UP);
            case 5:
                return row.getTotal().setScale(2, RoundingMode.HALF_UP);
        }
        return null;
    }
}
