/*
 * Table model for profit report rows with the columns code, product, quantity, cost, sale and
 * utility, where the last four show as two-decimal numbers.
 */
package com.fenvolio.bspos.report;

import com.fenvolio.propsbs.reporting.sales.rows.ProfitRow;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProfitTableModel extends BaseTableModel {

    public ProfitTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.texts.get("code"), 100),
            new TableColumn(Basic.texts.get("product"), 100),
            new TableColumn(Basic.texts.get("quantity"), 100),
            new TableColumn(Basic.texts.get("cost"), 100),
            new TableColumn(Basic.texts.get("sale"), 100),
            new TableColumn(Basic.texts.get("utility"), 100)
        });
    }

    /**
     * Columns 0 and 1 are text; every other index reports BigDecimal.
     */
    @Override
    public Class<?> getColumnClass(int colIndex) {
        switch(colIndex){
        case 0:
        case 1:
            return String.class;
        }
        return BigDecimal.class;
    }

    /**
     * Out-of-range indices give an empty string, and null spacer rows give null in every column.
     * Numeric columns are rounded half up to two places, so 2.345 shows as 2.35 and 7 as 7.00. A
     * null value stays null, so rows carrying only a description show blanks.
     */
    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        if(rowIndex < 0 || rowIndex >= getRowCount()) return "";
        ProfitRow rep = (ProfitRow) getRow(rowIndex);
        if(rep == null) return null;
        switch(colIndex){
        case 0: return rep.getCode();
        case 1: return rep.getDescription();
        case 2:
            if(rep.getQuantity() == null) return null;
            return rep.getQuantity().setScale(2, RoundingMode.HALF_UP);
        case 3:
            if(rep.getCost() == null) return null;
            return rep.getCost().setScale(2, RoundingMode.HALF_UP);
        case 4:
            if(rep.getSale() == null) return null;
            return rep.getSale().setScale(2, RoundingMode.HALF_UP);
        case 5:
            if(rep.getUtility() == null) return null;
            return rep.getUtility().setScale(2, RoundingMode.HALF_UP);
        }
        return null;
    }
}
