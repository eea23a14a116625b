/*
 * Table model over Programa rows for one group's permissions. The columns are type, description,
 * an "active" checkbox and an editable title. The checkbox shows whether the program is in the
 * group's permission collection, and a toggle writes through ProgramAccess before changing that
 * collection in memory. A title edit stores the text through ProgramAccess and puts the returned
 * Programa in place of the row's item. setGroup must be called before the rows are displayed.
 */
package com.fenvolio.bspos.password;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.logic.ProgramAccess;
import com.fenvolio.propsbs.persist.GrupoDeUsuario;
import com.fenvolio.propsbs.persist.Programa;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

public class ProgramPermissionTableModel extends BaseTableModel
{

    public ProgramPermissionTableModel()
    {
        super(new TableColumn[] {
            new TableColumn(Basic.texts.translate("type"), 50), new TableColumn(Basic.texts.translate("program"), 250), new TableColumn(Basic.texts.translate("active"), 50), new TableColumn(Basic.texts.translate("title"), 20)
        });
    }

    /**
     * Only column 2 is reported as Boolean, so it renders as a checkbox. The editable title column
     * uses the String class and is edited as text.
     */
    public Class<?> getColumnClass(int col)
    {
        if(col == 2)
            return Boolean.class;
        else
            return String.class;
    }

    public boolean isCellEditable(int row, int col)
    {
        // Both the checkbox column and the title column accept edits.
        return col == 2 || col == 3;
    }

    public Object getValueAt(int row, int col)
    {
        if(row < 0 || row >= getRowCount())
            return "";
        Programa program = (Programa)getItem(row);
        switch(col)
        {
        case 0:
            return program.isProgram() ? Inside.texts.translate("program") : Inside.texts.translate("authorization");

        case 1:
            return program.getDescription();

        case 2:
            // Reads the group's permission collection, not the program collection used by
            // GroupProgramTableModel.
            return group.getPermissions().contains(program);

        case 3:
            return program.getTitle();
        }
        return null;
    }

    public void setValueAt(Object value, int row, int col)
    {
        if(row < 0 || row >= getRowCount())
            return;
        Programa program = (Programa)getItem(row);
        try
        {
            switch(col)
            {
            case 2:
                if(((Boolean)value).booleanValue())
                {
                    // The collection is updated only after addPermission or removePermission
                    // returns, so a failure leaves the checkbox unchanged.
                    ProgramAccess.addPermission(program, group);
                    group.getPermissions().add(program);
                } else
                {
                    ProgramAccess.removePermission(program, group);
                    group.getPermissions().remove(program);
                }
                break;

            case 3:
                // The edited value is converted with toString. The Programa returned by
                // updateTitle replaces the row's item, so later reads see the object returned for
                // the new title.
                replaceItem(ProgramAccess.updateTitle(value.toString(), program));
                break;
            }
        }
        catch(AppException ex)
        {
            ExMessage.show(ex);
        }
    }

    public void setGroup(GrupoDeUsuario group)
    {
        this.group = group;
    }

    private GrupoDeUsuario group;
}
