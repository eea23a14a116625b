/*
 * Table model for the debit notes of one statement item. Its four columns are date, amount,
 * applied ("compost") and remaining balance, and each money value is rounded half-up to two
 * places.
 */
package com.fenvolio.bspos.ledger.view;

import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.table.ObjectTableModel;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class DebitNoteTableModel extends ObjectTableModel{

    public DebitNoteTableModel() {
        
        super(new ColumnSpec[]{
        	new ColumnSpec(Basic.INSTANCE.GetText("date"), 60),
        	new ColumnSpec(Basic.INSTANCE.GetText("amount"), 80),
        	new ColumnSpec(Basic.INSTANCE.GetText("compost"), 80),
        	new ColumnSpec(Basic.INSTANCE.GetText("balance"), 80)
        });

    }

    @Override
    public Class<?> getColumnClass(int ColIndex) {
        
        // Column 0 is text; every other index reports BigDecimal.
        switch(ColIndex){
        	case 0:
        		return String.class;

            default:
            	return BigDecimal.class;
        }

    }

    @Override
    public Object getValueAt(int RowIndex, int ColIndex) {

        // An out-of-range row gives an empty string instead of failing.
        if(RowIndex < 0 || RowIndex >= getRowCount()) return "";

        ClienteNotaCargo clienteNotaCargo = (ClienteNotaCargo)getRow(RowIndex);
        
        switch(ColIndex){
        	
        	// A new formatter is made on each call, giving day/month/year text.
        	case 0: return new SimpleDateFormat("dd/MM/yyyy").format(clienteNotaCargo.getDate());
        	case 1: return clienteNotaCargo.getAmount().setScale(2, RoundingMode.HALF_UP);
        	case 2: return clienteNotaCargo.getApplied().setScale(2, RoundingMode.HALF_UP);
        	// Balance is amount minus applied, so 100.00 with 40.50 applied shows 59.50.
        	case 3: return clienteNotaCargo.getAmount().subtract(clienteNotaCargo.getApplied()).setScale(2, RoundingMode.HALF_UP);

        }
        // Column indexes past 3 give null.
        return null;

    }
}
