/*
 * Presents route visits as table rows with ten columns: name, route, translated period and one
 * Boolean column per weekday. The constructor builds the translated headers and widths,
 * getColumnClass marks the first three columns as text and the rest as Boolean, and getValueAt
 * reads each cell from the RutaVisita at that row.
 */
package com.fenvolio.bspos.routevisit;

import com.fenvolio.propsbs.persist.RutaVisita;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

public class RouteVisitTableModel extends EntityForm {

    public RouteVisitTableModel() {
        super(new TableColumn[]{
                    new TableColumn(Basic.INSTANCE.get("name"), 250),
                    new TableColumn(Basic.INSTANCE.get("route"), 100),
                    new TableColumn(Basic.INSTANCE.get("period"), 80),
                    new TableColumn(Basic.INSTANCE.get("monday"), 80),
                    new TableColumn(Basic.INSTANCE.get("tuesday"), 80),
                    new TableColumn(Basic.INSTANCE.get("wednesday"), 80),
                    new TableColumn(Basic.INSTANCE.get("thursday"), 80),
                    new TableColumn(Basic.INSTANCE.get("friday"), 80),
                    new TableColumn(Basic.INSTANCE.get("saturday"), 80),
                    new TableColumn(Basic.INSTANCE.get("sunday"), 80)
                });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Every index from 3 up, including any beyond 9, reports Boolean, which lets a standard
        // JTable render the weekday flags as checkboxes.
        switch (columnIndex) {
            case 0:
            case 1:
            case 2:
                return String.class;
            default:
                return Boolean.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Out-of-range rows yield an empty string before the cast below is reached.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }
        RutaVisita entity = (RutaVisita) getEntityAt(row);
        switch (column) {
            case 0:
                return entity.getName();
            case 1:
                return entity.getRoute();
            case 2:
                // The period is stored as a key and shown through the Inside translation, the same
                // lookup the editing panel uses for its combo.
                return Inside.INSTANCE.get(entity.getPeriod());
            case 3:
                return entity.getMonday();
            case 4:
                return entity.getTuesday();
            case 5:
                return entity.getWednesday();
            case 6:
                return entity.getThursday();
            case 7:
                return entity.getFriday();
            case 8:
                return entity.getSaturday();
            case 9:
                return entity.getSunday();
        }
        // Any column outside 0 to 9 yields null.
        return null;
    }
}
