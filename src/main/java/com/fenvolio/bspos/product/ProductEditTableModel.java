/*
 * Shows products in a seven-column table where the code and status cells can be edited in place.
 * Each edit goes through a new DataService built with the current session, and the product it
 * returns replaces the row. Sorting is offered on description, type and category through
 * ProductComparator, with the column number translated.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ProductEditTableModel extends BaseTableModel {

    public ProductEditTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("code"), 120),
            new TableColumn(Basic.labels.translate("description"), 350),
            new TableColumn(Basic.labels.translate("type"), 100),
            new TableColumn(Basic.labels.translate("status"), 40),
            new TableColumn(Basic.labels.translate("category"), 80),
            new TableColumn(Basic.labels.translate("location"), 80),
            new TableColumn(Basic.labels.translate("sat code"), 120)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Status is reported as Boolean so it is handled as a true/false value; all other columns
        // are text.
        switch (columnIndex) {
            case 3:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        Producto product = (Producto) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return product.getCode();
            case 1:
                return product.getDescription();
            case 2:
                return Inside.terms.translate(product.getType());
            case 3:
                return product.getStatus();
            case 4:
                return product.getCategory();
            case 5:
                // The location is looked up for the store of the current session.
                return product.getLocation(AppContext.session.store);
            case 6:
                return product.getSatCode();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only code (0) and status (3) are editable, matching the two cases handled in setValueAt.
        switch (columnIndex) {
            case 0:
            case 3:
                return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        try {
            Producto product = (Producto) rows.get(rowIndex);
            // The cast of aValue follows the column type: String for code, Boolean for status.
            // When an update fails, the error is shown and updateRow is not called, so the row
            // stays as it was.
            switch (columnIndex) {
                case 0:
                    updateRow(rowIndex, new DataService(product, AppContext.session).updateCode((String) aValue));
                    break;
                case 3:
                    updateRow(rowIndex, new DataService(product, AppContext.session).updateStatus((Boolean) aValue));
                    break;
            }
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }

    @Override
    protected Comparator createComparator() {
        // This table has no unit column, so its type column 2 maps to the comparator's type case
        // 3, while columns 1 and 4 already match; sorting on type builds ProductComparator(3,
        // ascending).
        return new ProductComparator(sortColumn == 2 ? 3 : sortColumn, ascending);
    }

    @Override
    protected List<Integer> getSortableColumns() {
        return Arrays.asList(1, 2, 4);
    }

}
