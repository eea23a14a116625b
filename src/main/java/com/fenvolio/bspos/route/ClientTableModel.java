/*
 * Table model for route clients with two String-typed columns, client and address, whose titles
 * are translated and whose widths are 200 and 300.
 */
package com.fenvolio.bspos.route;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class ClientTableModel extends BaseTableModel {

    public ClientTableModel() {
        super(new TableColumn[]{new TableColumn(Basic.labels.translate("client"), 200),
            new TableColumn(Basic.labels.translate("address"), 300)});
    }

    @Override
    public Class<?> getColumnClass(int i) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row index outside the model renders as an empty string instead of failing.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }
        Cliente cl = (Cliente) getRow(row);
        switch (col) {
            case 0:
                return cl;
            case 1:
                // The address is computed through a new PlazoFactory on every call, so each
                // repaint of the cell repeats that work.
                return new PlazoFactory(cl, AppContext.current).getAddress();
            default:
                return null;
        }
    }

}
