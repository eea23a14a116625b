/*
 * Table model that lists one currency's MonedaDet movements in five columns: a taken flag, a
 * formatted date, the user, and the quantity and total rounded to two decimals. Rows come from the
 * base model's getRow. Only the taken column is editable, and an edit goes through
 * CajaDetMapper.toggleTaken, whose returned record replaces the row.
 */
package com.fenvolio.bspos.exchange;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.mapper.CajaDetMapper;
import com.fenvolio.propsbs.persist.MonedaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lista de movimientos de una moneda.
 */
@SuppressWarnings("serial")
public class CurrencyDetailTableModel extends BaseTableModel {

    /**
     * The column order here is the index used by getColumnClass, getValueAt and isCellEditable, so
     * adding or moving a column means changing all four together.
     */
    public CurrencyDetailTableModel() {
        super(new TableColumn[]{
                    //<editor-fold defaultstate="collapsed" desc="Fields">
                    new TableColumn(Basic.INSTANCE.translate("taked"), 40),
                    new TableColumn(Basic.INSTANCE.translate("date"), 120),
                    new TableColumn(Basic.INSTANCE.translate("user"), 100),
                    new TableColumn(Basic.INSTANCE.translate("quantity"), 100),
                    new TableColumn(Basic.INSTANCE.translate("total"), 100),
                    // </editor-fold>
                });
    }

    public Class<?> getColumnClass(int columnIndex) {
        // The default branch covers columns 3 and 4 and any other index. Returning Boolean for
        // column 0 lets a JTable's default renderer draw it as a check box.
        switch (columnIndex) {
            case 0:
                return Boolean.class;// Tomado
            case 1:
                return String.class;// Fecha
            case 2:
                return String.class;// Usuario
            default:
                return BigDecimal.class;// Cantidad, Total
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row gives an empty string rather than throwing, and an unknown column
        // falls through to the null at the end.
        if (rowIndex < 0 || rowIndex >= getRowCount()) return "";
        MonedaDet monedaDet = (MonedaDet) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return monedaDet.getTaken();
            case 1:
                return (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(monedaDet.getDate());
            case 2:
                return monedaDet.getUser();
            case 3:
                // HALF_UP at scale 2 means a stored 12.345 shows as 12.35 and 12.344 shows as
                // 12.34.
                return monedaDet.getQuantity().setScale(2, RoundingMode.HALF_UP);
            case 4:
                return monedaDet.getTotal().setScale(2, RoundingMode.HALF_UP);
        }
        return null;
    }

    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    /**
     * The passed value is ignored. The mapper flips the stored flag, and the record it returns
     * replaces the row. On AppException the error is logged and the row stays as it was.
     */
    public void setValueAt(Object aValue, int row, int column) {
        try {
            switch (column) {
                case 0:
                    MonedaDet monedaDet = (MonedaDet) getRow(row);
                    updateRow((new CajaDetMapper(AppContext.INSTANCE)).toggleTaken(monedaDet));
                    break;
            }
        } catch (AppException exception) {
            Logger.getGlobal().log(Level.SEVERE, exception.getMessage(), exception);
        }
    }
}
