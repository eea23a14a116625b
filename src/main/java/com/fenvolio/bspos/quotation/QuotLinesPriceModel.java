/*
 * Table model for quotation detail lines (CotizacionDet) that shows the quoted quantity, under the
 * headers code, product, quantity, unit, price and total. The product column is wider and the
 * numeric columns are narrower than in QuotLinesModel. getValueAt reads the line for the row and
 * rounds quantity, price and total to two decimals, half-up.
 */
package com.fenvolio.bspos.quotation;

import com.fenvolio.propsbs.persist.CotizacionDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class QuotLinesPriceModel extends BaseTableModel {
    public QuotLinesPriceModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.INSTANCE.get("code"), 80),
            new TableColumn(Basic.INSTANCE.get("product"), 350),
            new TableColumn(Basic.INSTANCE.get("quantity"), 80),
            new TableColumn(Basic.INSTANCE.get("um"), 40),
            new TableColumn(Basic.INSTANCE.get("price"), 80),
            new TableColumn(Basic.INSTANCE.get("total"), 80)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Here BigDecimal is the default: only columns 0, 1 and 3 are text, so any index above 5
        // is also reported as BigDecimal.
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
        // An out-of-range row index, including -1, returns an empty string instead of reaching
        // getItem.
        if(rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        CotizacionDet linea = (CotizacionDet) getItem(rowIndex);

        switch(columnIndex) {
            case 0:
                return linea.getProduct().getCode();
            case 1:
                return linea.getProduct().getDisplayName();
            case 2:
                // The quantity comes from getQuotedQuantity, not getQuantity. Rounding half-up
                // turns 1.005 into 1.01.
                return linea.getQuotedQuantity().setScale(2, RoundingMode.HALF_UP);
            case 3:
                return linea.getProduct().getUnitName();
            case 4:
                return linea.getUnitPrice().setScale(2, RoundingMode.HALF_UP);
            case 5:
                return linea.getTotal().setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
        }
    }
}
