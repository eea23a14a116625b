/*
 * Presents factor records as a read-only three-column table: the code and description of each
 * factor's product, then the factor value itself. The base model holds the rows, and this class
 * maps a row and column to a value and reports each column's type.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.persist.Factor;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class FactorTableModel extends BaseTableModel {

    public FactorTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("code"), 120),
            new TableColumn(Basic.labels.translate("product"), 250),
            new TableColumn(Basic.labels.translate("factor"), 120)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the factor column is numeric, so it reports BigDecimal; every other index,
        // including ones past the end, reports String.
        switch (columnIndex) {
            case 2:
                return BigDecimal.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        Factor category = (Factor) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return category.getProduct().getCode();
            case 1:
                return category.getProduct().getDescription();
            case 2:
                return category.getFactor();
        }
        return null;
    }
}
