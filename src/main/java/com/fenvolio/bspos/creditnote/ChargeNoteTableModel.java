/*
 * Presents charge-note records as rows of a table. The constructor declares eight localized column
 * headers, each 80 wide. getValueAt takes a ClienteNotaCargo from the base model's rows and
 * returns the property for the requested column, in the same order as the headers. Row storage and
 * counting come from BaseTableModel.
 */
package com.fenvolio.bspos.creditnote;

import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class ChargeNoteTableModel extends BaseTableModel
{
    public ChargeNoteTableModel()
    {
        super(new TableColumn[]
        {
            new TableColumn(Basic.BUNDLE.get("date"), 80),
            new TableColumn(Basic.BUNDLE.get("user"), 80),
            new TableColumn(Basic.BUNDLE.get("applied"), 80),
            new TableColumn(Basic.BUNDLE.get("status"), 80),
            new TableColumn(Basic.BUNDLE.get("type"), 80),
            new TableColumn(Basic.BUNDLE.get("client"), 80),
            new TableColumn(Basic.BUNDLE.get("description"), 80),
            new TableColumn(Basic.BUNDLE.get("amount"), 80)
        });
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row index outside 0 to getRowCount()-1 yields an empty string instead of an exception,
        // and an unknown column yields null.
        if(rowIndex<0 || rowIndex>=this.getRowCount()) return "";
        ClienteNotaCargo row=(ClienteNotaCargo)this.getRow(rowIndex);
        switch(columnIndex)
        {
            case  0: return new SimpleDateFormat("dd/MM/yyyy").format(row.getDate());
            case  1: return row.getUser();
            case  2: return row.getApplied();
            case  3: return row.getStatus();
            case  4: return row.getType();
            case  5: return row.getClient();
            case  6: return row.getDescription();
            case  7: return row.getAmount();
            default: return null;
        }
    }
}
