/*
 * Shows the items of an order in a Swing table. Each row is cast to an OrderItem and mapped to
 * seven columns. The last three columns are BigDecimal values rounded to two places with HALF_UP.
 */
package com.fenvolio.bspos.orders;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * OrderDetailTableModel
 */
public class OrderDetailTableModel extends BaseTableModel {

    /**
     * Creates the table model with its columns
     */
    public OrderDetailTableModel() {
        // The order of the columns here sets the indexes that getColumnClass and getValueAt switch
        // on. The integers are the widths passed to TableColumn.
        super(new TableColumn[]{
            new TableColumn(Basic.TEXT.translate("code"), 40),
            new TableColumn(Basic.TEXT.translate("product"), 100),
            new TableColumn(Basic.TEXT.translate("process"), 80),
            new TableColumn(Basic.TEXT.translate("measure"), 250),
            new TableColumn(Basic.TEXT.translate("quantity"), 60),
            new TableColumn(Basic.TEXT.translate("price"), 60),
            new TableColumn(Basic.TEXT.translate("total"), 60)});
    }

    @Override
    public Class<?> getColumnClass(int i) {
        // Declaring BigDecimal for indexes 4 to 6 lets a JTable look up its number renderer for
        // quantity, price and total instead of treating them as text.
        switch (i) {
            case 4:
            case 5:
            case 6:
                return BigDecimal.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int i) {
        // A row index outside the list gives an empty string before the cast below is reached.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }
        com.fenvolio.propsbs.processorder.model.dto.item.OrderItem model = (com.fenvolio.propsbs.processorder.model.dto.item.OrderItem) getRow(row);
        switch (i) {
            case 0:
                return model.getCode();
            case 1:
                return model.getProductName();
            case 2:
                return model.getProcessName();
            case 3:
                return String.valueOf(model.getWidth())
                        + " x " + String.valueOf(model.getHeight())
                        + ", ml:" + String.valueOf(model.getLinearMeters())
                        + ", m2:" + String.valueOf(model.getSquareMeters());
            case 4:
                return model.getQuantity().setScale(2, RoundingMode.HALF_UP);
            case 5:
                // A missing price leaves both the price cell and the total cell null.
                if (model.getPrice() == null) {
                    return null;
                }
                return model.getPrice().setScale(2, RoundingMode.HALF_UP);
            // The total multiplies the unrounded price by the unrounded quantity and rounds once.
            // It can therefore differ from the shown values multiplied together: price 1.005 and
            // quantity 3 give 3.015, shown as 3.02, while the price itself shows as 1.01.
            case 6:
                if (model.getPrice() == null) {
                    return null;
                }
                return model.getPrice().multiply(model.getQuantity()).setScale(2, RoundingMode.HALF_UP);
        }
        return null;
    }

}
