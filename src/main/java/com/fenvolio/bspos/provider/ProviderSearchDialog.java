/*
 * Configures the inherited CellInfo search dialog for providers: the source name, four aligned
 * column titles, database column names and types, the searched and label columns, and the named
 * lookup query.
 */
package com.fenvolio.bspos.provider;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class ProviderSearchDialog extends CellInfo
{
    /**
     * When a non-empty filter is given, it is put into the inherited search field and a search
     * runs at once; a null or empty filter opens the dialog without searching.
     */
    public ProviderSearchDialog(String filter)
    {
        if(searchField!=null)
        {
            if(filter!=null && !filter.isEmpty())
            {
                searchField.setText(filter);
                search();
            }
        }
    }

    @Override
    public String getSource()
    {
        return "proveedor";
    }

    @Override
    public String[] getColumnTitles()
    {
        // Index i of the titles, names and classes arrays describes the same column, so all three
        // arrays must change together.
        return new String[]{
                    Basic.labels.get("id"),
                    Basic.labels.get("name"),
                    Basic.labels.get("business name"),
                    Basic.labels.get("address")
                };
    }

    @Override
    public String[] getColumnNames()
    {
        return new String[]{
                    "id",
                    "nombre",
                    "razon_social",
                    "direccion"
                };
    }

    @Override
    public Class[] getColumnClasses()
    {
        return new Class[]{
                    Integer.class,
                    String.class,
                    String.class,
                    String.class
                };
    }

    @Override
    public Integer[] getColumnWidths()
    {
        // Widths are given only for the first two columns.
        return new Integer[]{
                    50,
                    250
                };
    }

    @Override
    public int getDefaultColumn()
    {
        return 2;
    }

    @Override
    public String getSearchColumn()
    {
        return "nombre";
    }

    @Override
    protected String getFindByIdQuery()
    {
        return "Proveedor.findById";
    }

    @Override
    protected String getSearchTitle()
    {
        return Basic.labels.get("search provider");
    }

    @Override
    public String getLabelField()
    {
        return "nombre";
    }

}
