/*
 * Shows each NoteDocument row as its date, description and balance. NoteSelectionDialog installs
 * this model on its document table.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.propsbs.payment.NoteDocument;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class DocumentTableModel extends BaseTableModel 
{

    public DocumentTableModel()
    {
        super(
            new TableColumn[] {
                new TableColumn(Basic.instance.translate("date"), 50),
                new TableColumn(Basic.instance.translate("description"), 50),
                new TableColumn(Basic.instance.translate("amount"), 50)
            }
        );
    }


    /**
     * Only the amount column reports BigDecimal, so JTable picks a numeric renderer for it. Date
     * and description report String.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Class<?> returnValue;

        switch(columnIndex) {
            case 2: returnValue = BigDecimal.class;
                break;

            default: returnValue = String.class;
        }

        return returnValue;
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object returnValue;

        // Row indexes outside the model yield an empty string rather than null.
        if (rowIndex >= 0 && rowIndex < super.getRowCount()) {
            NoteDocument document = (NoteDocument) getRowAt(rowIndex);

            switch(columnIndex) {
                case 0: returnValue =  new SimpleDateFormat("dd/MM/yyyy").format(document.getDate());
                    break;

                case 1: returnValue = document.getDescription();
                    break;

                // Rounds half-up to two decimals for display only. A balance of 12.345 shows as
                // 12.35, while setScale returns a new value and the document keeps its own.
                case 2: returnValue = document.getBalance().setScale(2, RoundingMode.HALF_UP);
                    break;

                default: returnValue = null;
            }
        } else
            returnValue = "";

        return returnValue;
    }

}
