/*
 * A client search dialog built on ListSearchDialog that filters a list of Cliente objects by id,
 * name, large name and street. It keeps only the active clients and fills the table model with the
 * matches. It also supplies the column titles, types and widths for those four fields. A non-empty
 * search text passed to the constructor goes into the name filter and is applied at once.
 */
package com.fenvolio.bspos.clientselect;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.search.ListSearchDialog;
import com.fenvolio.propsui.text.Basic;

import java.util.List;
import java.util.regex.Pattern;

public class ClientSearchDialog extends ListSearchDialog{
    /**
     * There is no search text, so no filter is applied on construction.
     */
    public ClientSearchDialog(List entityList) {
        this(null, entityList);
    }
    
    /** La busqueda sobre los clientes activos (la ventana es la principal). */
    public ClientSearchDialog(java.awt.Frame owner) {
        // Builds the list from AppContext.clients.findAll() and, like the one-argument
        // constructor, applies no initial filter.
        this(com.fenvolio.propsbs.context.AppContext.clients.findAll());
    }

    public ClientSearchDialog(String search, List entityList) {
        super(entityList);
        // A null or empty search leaves the name filter as the base dialog set it.
        if(search!=null && !search.isEmpty()){
            nameFilter.setText(search);
            applyFilter();
        }
    }
    
    // Lists the active clients that match every filled filter field
    @Override
    public void applyFilter() {
        // The model is cleared first so that each call rebuilds the rows from entities instead of
        // adding to them.
        tableModel.clear();
        for (Object item : entities) {
            Cliente entity = (Cliente)item;
            if(!idFilter.getText().isEmpty()) {
                String value = idFilter.getText().toUpperCase();
                Integer id;
                try {
                    // The id text is trimmed and must parse as an int. " 12 " matches id 12, while
                    // text such as "1a" becomes null and excludes every client.
                    id = Integer.valueOf(value.trim());
                } catch (NumberFormatException e) {
                    id = null;
                }
                if(id == null || !entity.getId().equals(id)){
                    continue;
                }
            }
            if(!nameFilter.getText().isEmpty()) {
                String value = nameFilter.getText().toUpperCase();
                // Upper-casing both sides makes this a case-insensitive substring test, and
                // Pattern.quote keeps characters such as "." or "(" in the filter literal; for
                // example, "ana" matches "MARIANA".
                if(!entity.getName().toUpperCase().matches(".*"+Pattern.quote(value)+".*")){
                    continue;
                }
            }
            if(!largeNameFilter.getText().isEmpty()) {
                String value = largeNameFilter.getText().toUpperCase();
                if(!entity.getLargeName().toUpperCase().matches(".*"+Pattern.quote(value)+".*")){
                    continue;
                }
            }
            if(!streetFilter.getText().isEmpty()) {
                String value = streetFilter.getText().toUpperCase();
                if(!entity.getStreet().toUpperCase().matches(".*"+Pattern.quote(value)+".*")){
                    continue;
                }
            }
            // Inactive clients are skipped even when every filter matches.
            if(!entity.isActive()) {
                continue;
            }
            // The entity itself goes first in each row, ahead of the four values named by
            // getColumnNames.
            tableModel.addRow(new Object[]{
                entity,
                entity.getId(),
                entity.getName(),
                entity.getLargeName(),
                entity.getStreet()
            });
        }
        // The base applyFilter runs only after the rows have been rebuilt.
        super.applyFilter();
    }
    
    @Override
    public String[] getColumnNames() {
        return new String[]{
            Basic.messages.translate("id"),
            Basic.messages.translate("name"),
            Basic.messages.translate("large name"),
            Basic.messages.translate("street")
        };
    }
 
    @Override
    public Class[] getColumnClasses() {
        return new Class[]{
            Integer.class,                                // id
            String.class,                                 // name
            String.class,                                 // lname
            String.class,                                 // street
        };
    }
    
    @Override
    public Integer[] getColumnWidths() {
        // The widths follow the column order: id 40, name 120, large name 120, street 80.
        return new Integer[]{
            40,
            120,
            120,
            80
        };
    }

    @Override
    public int getKeyColumn() {
        return 2;
    }    

    protected String getDialogTitle() {
        return Basic.messages.translate("search client");
    }
 
}
