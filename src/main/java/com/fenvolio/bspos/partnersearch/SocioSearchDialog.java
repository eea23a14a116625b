/*
 * Configures the generic CellInfo search dialog for Socio records: source "socio", two columns (id
 * and nombre), with results sorted and searched by nombre. The constructor can prefill the search
 * box and run a search at once.
 */
package com.fenvolio.bspos.partnersearch;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class SocioSearchDialog extends CellInfo {
    
    public SocioSearchDialog(String initialSearch) {
        super();
        // searchField is inherited; the search runs only for non-empty text, so the empty string
        // sent by F3 opens the dialog without searching.
        if (searchField != null && initialSearch != null && !initialSearch.isEmpty()) {
            searchField.setText(initialSearch);
            search();
        }
    }
    
    @Override
    public String getSource() {
        return "socio";
    }
    
    @Override
    public String[] getColumnTitles() {
        return new String[] { 
            Basic.bundle.translate("id"), 
            Basic.bundle.translate("name") 
        };
    }
    
    @Override
    public String[] getColumnNames() {
        // Property names, in the same order as the titles, classes and widths.
        return new String[] { "id", "nombre" };
    }
    
    @Override
    public Class[] getColumnClasses() {
        return new Class[] { Integer.class, String.class };
    }
    
    @Override
    public Integer[] getColumnWidths() {
        return new Integer[] { 50, 250 };
    }
    
    @Override
    public int getColumnCount() {
        // Equals the length of each column array above.
        return 2;
    }
    
    @Override
    public String getSortColumn() {
        return "nombre";
    }
    
    @Override
    protected String getFindByIdQuery() {
        return "Socio.findById";
    }
    
    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("search partner");
    }
    
    @Override
    public String getSearchColumn() {
        return "nombre";
    }
}
