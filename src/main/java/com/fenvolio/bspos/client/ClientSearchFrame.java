/*
 * Searchable list of clients. EntityListBase is configured with a named name query, the field it
 * searches, a ClientTableModel and ClientDialog for editing. search overrides the text lookup so
 * that a whole-number entry finds one client by id.
 */
package com.fenvolio.bspos.client;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;

public class ClientSearchFrame extends EntityListBase {

    @Override
    protected String getQueryName() {
        return "Cliente.findByNombreLike";
    }

    @Override
    protected String getSearchField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new ClientTableModel();
    }

    @Override
    protected Class getDialogClass() {
        return ClientDialog.class;
    }

    /**
     * The value is parsed with Integer.parseInt, so any parse failure counts as non-numeric.
     */
    @Override
    protected void search(String value) {
        
        // a numeric value is looked up as a client id
        Integer number = null;
        try {
            number = Integer.parseInt(value);
        } catch (Exception ex) {}
        // With "42", the model is cleared and holds at most client 42; with "ana" or " 42"
        // (leading space), parsing fails and the inherited name search runs.
        if(number!=null) {
            try {
                model.clear();
                Cliente c = Cliente.findById(number);
                if (c != null) model.addItem(c);
                // The table is notified of the change, so an id with no client shows an empty
                // table.
                table.tableChanged(new TableModelEvent(model));
            } catch (AppException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            } finally {
                // Runs on success and on failure, so the user can type the next search straight
                // over the old text.
                searchField.requestFocusInWindow();
                searchField.selectAll();
            }
        } else {
            super.search(value);
        }
        
        
    }
    
    

    
    
}
