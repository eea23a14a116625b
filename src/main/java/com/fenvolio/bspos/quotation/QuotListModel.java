/*
 * Table model that lists quotations (Cotizacion) with id, issue date, expiration, client and
 * status columns. getValueAt formats both dates as day/month/four-digit year, joins the client's
 * text with its optional detail, and shows the stored status through the Inside translation table.
 */
package com.fenvolio.bspos.quotation;

import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

public class QuotListModel extends BaseTableModel {

    public QuotListModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.INSTANCE.get("id"), 80),
            new TableColumn(Basic.INSTANCE.get("date"), 80),
            new TableColumn(Basic.INSTANCE.get("expiration"), 80),
            new TableColumn(Basic.INSTANCE.get("client"), 300),
            new TableColumn(Basic.INSTANCE.get("status"), 80)
        });
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index outside the list returns an empty string, so getItem is only called with a
        // valid index.
        if(rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        
        Cotizacion quota = (Cotizacion) getItem(rowIndex);
        
        switch(columnIndex) {
            case 0:
                return quota.getDisplayName();
            case 1:
                // A new SimpleDateFormat is built on each call for the pattern dd/MM/yyyy, which
                // puts slashes between day, month and year.
                return new SimpleDateFormat("dd/MM/yyyy").format(quota.getDate());
            case 2:
                return new SimpleDateFormat("dd/MM/yyyy").format(quota.getExpiration());
            case 3:
                String cliente = quota.getClient().toString();
                
                // The detail is added directly after the client text with no separator, and only
                // when it is not null.
                if(quota.getClientDetail() != null) {
                    cliente += quota.getClientDetail();
                }
                
                return cliente;
            case 4:
                // The status is kept as a key such as active, which Inside translates for display.
                return Inside.INSTANCE.get(quota.getStatus());
            default:
                return null;
        }
    }
}
