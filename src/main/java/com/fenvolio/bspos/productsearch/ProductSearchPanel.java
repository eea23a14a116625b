/*
 * Search dialog over the producto table showing code and name, ordered and searched by name,
 * limited to non-system active records. Subclasses narrow it by appending to getWhereClause, and
 * the constructor runs a search at once when given initial text.
 */
package com.fenvolio.bspos.productsearch;

import com.fenvolio.propsui.text.Basic;

/**
 * Selector de productos
 */
public class ProductSearchPanel extends com.fenvolio.propsui.search.TableSearchDialog {
    
    public ProductSearchPanel(String texto) 
    {
        // The search runs immediately only for non-empty initial text with an existing field;
        // otherwise the dialog opens without searching.
        if(searchField != null && texto!=null && !texto.isEmpty() ){
            searchField.setText(texto);
            search();
        }
    }
          
    @Override
    public String getTableName() { return "producto"; }

    @Override
    public String[] getColumnTitles() { return new String[]{ Basic.INSTANCE.get("code"), Basic.INSTANCE.get("name")}; }

    @Override
    public String[] getColumnNames() { return new String[]{"clave", "nombre"}; }

    @Override
    public Class[] getColumnClasses() { return new Class[]{String.class, String.class}; }

    @Override
    public Integer[] getColumnWidths() { return new Integer[]{50,250}; }

    @Override
    public int getSearchColumnCount() { return 2; }

    @Override
    public String getOrderColumn() { return "nombre"; }

    @Override
    protected String getDialogTitle() { return Basic.INSTANCE.get("search product"); }

    @Override
    protected String getFindQuery() { return "Producto.findById"; }

    @Override
    public String getSearchColumn() { return "nombre"; }
    
    @Override
    public String getWhereClause() 
    {
        // Subclasses append conditions that begin with "and", so this must remain a complete
        // condition without a trailing connector.
        return " de_sistema = false and estatus = true ";
    }
}
