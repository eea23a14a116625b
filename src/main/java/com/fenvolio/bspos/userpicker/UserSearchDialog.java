/*
 * Supplies the setup for a user search: a SQL source over the usuario table, two columns with
 * titles, names, classes and widths, a named find-by-id query and a translated title. UserSelector
 * opens it on F3 and reads its selected value as a Usuario.
 */
package com.fenvolio.bspos.userpicker;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class UserSearchDialog extends CellInfo {
    
    @Override
    public String getSource() {
        // The subquery, aliased A, includes only rows whose id is greater than 1.
        return "(select *  from usuario where id > 1) A ";
    }

    @Override
    public String[] getColumnTitles() {
        return new String[]{
            Basic.language.translate("id"), 
            Basic.language.translate("user")
        };
    }

    @Override
    public String[] getColumnNames() {
        // This order matches getColumnTitles, getColumnClasses and getColumnWidths; each of these
        // arrays has the two entries that getColumnCount reports.
        return new String[]{"id", "usuario"};
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[]{Integer.class, String.class};
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[]{50, 250};
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    public String getEntityName() {
        return "usuario";
    }

    @Override
    protected String getFindByIdQuery() {
        return "Usuario.findById";
    }

    @Override
    protected String getSearchTitle() {
        return Basic.language.translate("search user");
    }
    
}
