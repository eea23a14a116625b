/*
 * Type-ahead for client lookup attached to a text component. While the user types,
 * searchSuggestions queries the database by the typed text and fills the suggestion list. When a
 * suggestion is chosen, onItemSelected reloads that client and hands it to the CustomerPanel given
 * at construction.
 */
package com.fenvolio.bspos.client;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.autocomplete.AutoCompleter;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.JTextComponent;

public class ClientSearch extends AutoCompleter {
    
    private CustomerPanel listener;
    
    public ClientSearch(JTextComponent component ,CustomerPanel listener) {
        super(component);
        this.listener = listener;
    }

    @Override
    protected boolean searchSuggestions() {
        String text = textComponent.getText();
        // suggestions are only looked up from four typed characters on
        if(text.length()<4) return false;
        // For example, "mart" queries findClients("mart") and every match it returns goes into the
        // list.
        List list = AppContext.db.findClients(text);
        suggestionList.setListData(list.toArray());
        return true;
    }

    @Override
    protected void onItemSelected(Object obj) {
        try {
            // A null selection is ignored and the panel is left unchanged.
            if(obj==null) return;
            Cliente customer = (Cliente) obj;
            // The client is fetched again by id, so the panel receives the result of findById
            // rather than the suggestion object itself.
            listener.setCustomer(Cliente.findById(customer.getId()));
        }catch(AppException ex) {
            // A lookup failure is only logged, and the panel keeps its previous customer.
            Logger.getGlobal().log(Level.SEVERE,ex.getMessage(),ex);
        }
    }

}
