/*
 * Search dialog over the existencia_por_ruta table listing code, name and an Integer quantity,
 * ordered by name. It supplies no find query and keeps the inherited where clause.
 */
package com.fenvolio.bspos.routestock;

import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsui.text.Basic;

public class RouteStockPanel extends com.fenvolio.propsui.search.TableSearchDialog 
{
    private Ruta route ;
    private String initialText;
    
    /**
     * Unlike ProductSearchPanel, construction only stores the text and route and runs no search.
     */
    public RouteStockPanel(String text, Ruta route) {
        this.initialText = text;
        this.route = route;
    }

    @Override
    public String getTableName() { return "existencia_por_ruta"; }

    @Override
    public String[] getColumnTitles() 
    { 
        return new String[]{ 
            Basic.INSTANCE.get("code"), 
            Basic.INSTANCE.get("name"), 
            Basic.INSTANCE.get("quantity") 
        }; 
    }

    @Override
    public String[] getColumnNames() { return new String[]{"clave", "nombre", "cantidad"}; }

    @Override
    public Class[] getColumnClasses() { return new Class[]{String.class, String.class, Integer.class}; }

    /**
     * Widths follow column order: 50 for code, 250 for name, 20 for quantity.
     */
    @Override
    public Integer[] getColumnWidths() { return new Integer[]{50,250,20}; }

    @Override
    public int getSearchColumnCount() { return 2; }

    @Override
    public String getOrderColumn() { return "nombre"; }

    @Override
    protected String getDialogTitle() { return Basic.INSTANCE.get("search existance by route"); }

    @Override
    protected String getFindQuery() { return null; }
    
}
