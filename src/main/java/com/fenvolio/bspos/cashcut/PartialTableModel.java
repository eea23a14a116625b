/*
 * Table model that lists partial withdrawals (RetiroParcial) in four columns: the user, the
 * translated type, and the start and end times formatted as day/month/year and 24-hour time.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

public class PartialTableModel extends BaseTableModel {

    public PartialTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("user"), 100),
            new TableColumn(Basic.instance.translate("type"), 80),
            new TableColumn(Basic.instance.translate("start"), 100),
            new TableColumn(Basic.instance.translate("end"), 100)});
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // An out-of-range row gives an empty string instead of throwing.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        RetiroParcial partial = (RetiroParcial) getItem(rowIndex);

        switch (columnIndex) {
            case 0:
                return partial.getUsuario();
            case 1:
                return Inside.instance.translate(partial.getTipo());
            case 2:
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(partial.getFechaInicial());
            case 3:
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(partial.getFecha());
            default:
                // Any column past the fourth gives null.
                return null;
        }
    }
}
