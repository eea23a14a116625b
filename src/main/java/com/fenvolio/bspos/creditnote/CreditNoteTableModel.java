/*
 * Presents credit-note records as rows of a table. The constructor declares six localized column
 * headers, each 80 wide. getValueAt reads a ClienteNotaCredito from the base model's rows and
 * returns the property for the requested column, in header order. The type column shows the text
 * Inside.BUNDLE holds for the stored type value.
 */
package com.fenvolio.bspos.creditnote;

import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

public class CreditNoteTableModel extends BaseTableModel
{
    public CreditNoteTableModel()
    {
        super(new TableColumn[]
        {
            new TableColumn(Basic.BUNDLE.get("date"), 80),
            new TableColumn(Basic.BUNDLE.get("user"), 80),
            new TableColumn(Basic.BUNDLE.get("type"), 80),
            new TableColumn(Basic.BUNDLE.get("client"), 80),
            new TableColumn(Basic.BUNDLE.get("description"), 80),
            new TableColumn(Basic.BUNDLE.get("amount"), 80)
        });
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row index out of range yields an empty string, and an unknown column yields null.
        if(rowIndex<0 || rowIndex>=this.getRowCount()) return "";
        ClienteNotaCredito row=(ClienteNotaCredito)this.getRow(rowIndex);
        switch(columnIndex)
        {
            case  0: return new SimpleDateFormat("dd/MM/yyyy").format(row.getDate());
            case  1: return row.getUser();
            case  2: return Inside.BUNDLE.get(row.getType());
            case  3: return row.getClient();
            case  4: return row.getDescription();
            case  5: return row.getAmount();
            default: return null;
        }
    }
}
