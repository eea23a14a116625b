/*
 * Supplies three columns for the authorization table: a formatted date, the observation text and
 * the user name. Each cell is read from the Autorizacion item at that row.
 */
package com.fenvolio.bspos.password;

import com.fenvolio.propsbs.persist.Autorizacion;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class AuthorizationTableModel extends BaseTableModel
{

    public AuthorizationTableModel()
    {
        super(new TableColumn[] {
            new TableColumn(Basic.texts.translate("date"), 140), new TableColumn(Basic.texts.translate("observation"), 450), new TableColumn(Basic.texts.translate("user"), 100)
        });
    }

    public Object getValueAt(int row, int col)
    {
        // An out-of-range row yields an empty string instead of an exception.
        if(row < 0 || row >= getRowCount())
            return "";
        Autorizacion auth = (Autorizacion)getItem(row);
        switch(col)
        {
        case 0:
            // The pattern gives day/month/year followed by the 24-hour time, for example
            // "05/03/2021 14:30".
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return sdf.format(auth.getDate());

        case 1:
            return auth.getObservation();

        case 2:
            return auth.getUserName();
        }
        // Any column other than 0 to 2 yields null.
        return null;
    }
}
