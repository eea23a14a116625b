/*
 * Table model for a list of layaways, with one LayawayEntry per row: creation date, due date,
 * client, translated status and three money columns. The constructor fixes translated titles and
 * widths, and getValueAt formats each cell. reloadRow refreshes a single row by searching its
 * Apartado again by id and passing the result to updateRow.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.documents.layaway.LayawayEntry;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

@SuppressWarnings("serial")
public class LayawayListModel extends BaseTableModel {

    public LayawayListModel() {
        super(new TableColumn[]{new TableColumn(Basic.basicTexts.translate("date"), 100),
                new TableColumn(Basic.basicTexts.translate("due date"), 100),
                new TableColumn(Basic.basicTexts.translate("client"), 300),
                new TableColumn(Basic.basicTexts.translate("status"), 80),
                new TableColumn(Basic.basicTexts.translate("total"), 80),
                new TableColumn(Basic.basicTexts.translate("compost"), 80),
                new TableColumn(Basic.basicTexts.translate("balance"), 80)});
    }

    /**
     * The four leading text columns are dates, client and status; columns 4 to 6 report
     * BigDecimal.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;

            default:
                return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LayawayEntry le;

        // A row index outside 0 to getRowCount()-1 yields an empty string rather than reaching
        // getRow.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        le = (LayawayEntry) getRow(rowIndex);

        switch (columnIndex) {
            case 0:
                // Dates are shown as two-digit day, two-digit month and four-digit year, separated
                // by slashes. A new formatter is built per call.
                return new SimpleDateFormat("dd/MM/yyyy").format(le.getDate());

            case 1:
                return new SimpleDateFormat("dd/MM/yyyy").format(le.getDueDate());

            case 2:
                return le.getClientName();

            case 3:
                // The status is stored as an internal key and is translated through Inside only
                // for display.
                return Inside.insideTexts.translate(le.getStatus());

            case 4:
                // Total, paid and balance are rounded HALF_UP to two decimals for display, so a
                // balance of 10.005 shows as 10.01.
                return le.getTotal().setScale(2, RoundingMode.HALF_UP);

            case 5:
                return le.getPaid().setScale(2, RoundingMode.HALF_UP);

            case 6:
                return le.getBalance().setScale(2, RoundingMode.HALF_UP);
        }

        // A column index past 6 falls out of the switch and returns null, not the empty string
        // used for bad rows.
        return null;
    }

    /** Lee de nuevo el apartado del renglon (estatus, abonado), como lo lista la busqueda. */
    @Override
    public void reloadRow(int row) throws AppException {
        // The query matches on the row's Apartado id, and the first result replaces the row. An
        // empty result makes get(0) throw instead of updating.
        updateRow(row, Apartado.search("A.id = " + ((LayawayEntry) getRow(row)).getApartadoId()).get(0));
    }
}
