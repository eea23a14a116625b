/*
 * Lists the price lists available to the current user, each with a checkbox, and reports which
 * ones are checked. The constructor loads the lists through ListaDePrecio.load, passing whether
 * the user holds the permission for lists that require authorization. Each list is wrapped in a
 * PriceListEntry that starts checked. The checkbox column writes straight into the entry, and
 * getAuthorizedPriceLists reads the flags back in row order so other code can build one price
 * column per checked list.
 */
package com.fenvolio.bspos.pricing2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.util.ArrayList;
import java.util.List;

public class PriceListTableModel extends BaseTableModel
{
    public PriceListTableModel() throws AppException {
        super(new TableColumn[] {
            new TableColumn(Basic.translator.translate("price list"), 100),
            new TableColumn(Basic.translator.translate("see"), 50)
        } 
        );
        for( ListaDePrecio row : (List<ListaDePrecio>) (List) ListaDePrecio.load( 
                AppContext.current.permissions.has("price list, list that requires authorization")) ) {
            // Every loaded list starts checked, so a first search shows prices for all of them.
            addRow(new PriceListEntry(row, true));
        }
    }
    
    @Override
    public Class<?> getColumnClass(int column) {
        if( column == 0 ) {
            return String.class;
        } else {
            return Boolean.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the checkbox column is editable; price list names stay read-only.
        if( columnIndex == 0 ) return false;
        else return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if( rowIndex < 0 || rowIndex >= getRowCount() ) return "";
        
        PriceListEntry entry = (PriceListEntry) getRow(rowIndex);
        
        switch(columnIndex) {
            case 0:
                return entry.priceList.getName();
            case 1:
                return entry.requiresAuth;
        }
        
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        PriceListEntry entry = (PriceListEntry) getRow(rowIndex);
        // Writes to column 0 are ignored, which matches isCellEditable.
        if( columnIndex == 1 ) entry.requiresAuth = (Boolean) aValue;
    }
    
    public List<ListaDePrecio> getAuthorizedPriceLists() {
        // A new list is built on each call, in table row order. Callers can therefore compare two
        // results with equals to detect a change in which lists are checked.
        List<ListaDePrecio> authorized = new ArrayList();
        for( PriceListEntry es : (List<PriceListEntry>) (List) rows ) {
            if( es.requiresAuth ) authorized.add(es.priceList);
        }
        return authorized;
    }

}
