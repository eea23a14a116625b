/*
 * Table model for a client's statement, with one StatementItem per row. Its eight columns are
 * translated type, document, bill, date, client, amount, paid ("compost") and balance. The first
 * five are text, and the money columns are rounded half-up to two places.
 */
package com.fenvolio.bspos.ledger.view;

import com.fenvolio.propsbs.account.StatementItem;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.table.ObjectTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class LedgerTableModel extends ObjectTableModel{

    public LedgerTableModel() {
        
        super(new ColumnSpec[]{
        	new ColumnSpec(Basic.INSTANCE.GetText("type"), 60),
        	new ColumnSpec(Basic.INSTANCE.GetText("document"), 100),
        	new ColumnSpec(Basic.INSTANCE.GetText("bill"), 60),
        	new ColumnSpec(Basic.INSTANCE.GetText("date"), 60),
        	new ColumnSpec(Basic.INSTANCE.GetText("client"), 300),
        	new ColumnSpec(Basic.INSTANCE.GetText("amount"), 80),
        	new ColumnSpec(Basic.INSTANCE.GetText("compost"), 80),
        	new ColumnSpec(Basic.INSTANCE.GetText("balance"), 80)
        });

    }

    @Override
    public Class<?> getColumnClass(int ColIndex) {
        
        // Indexes 0 through 4 fall through to String, and every other index reports BigDecimal.
        switch(ColIndex){
        	case 0:
        	case 1:
        	case 2:
        	case 3:
        	case 4:
        		return String.class;

            default:
            	return BigDecimal.class;
        }

    }

    @Override
    public Object getValueAt(int RowIndex, int ColIndex) {

        // An out-of-range row gives an empty string instead of failing.
        if(RowIndex < 0 || RowIndex >= getRowCount()){
            return "";
        }

        // Reads the inherited rows list directly; every row is expected to be a StatementItem.
        StatementItem statementItem = (StatementItem)rows.get(RowIndex);
        
        switch(ColIndex){
        	
        	// The stored type value is passed through Inside for display.
        	case 0: return Inside.INSTANCE.GetText(statementItem.getType());
        	case 1: return statementItem.getDocument();
        	case 2: return statementItem.getBill();
        	// A new formatter is made on each call, giving day/month/year text.
        	case 3: return new SimpleDateFormat("dd/MM/yyyy").format(statementItem.getDate());
        	case 4: return statementItem.getClientName();
        	case 5: return statementItem.getAmount().setScale(2, RoundingMode.HALF_UP);
        	case 6: return statementItem.getPaid().setScale(2, RoundingMode.HALF_UP);
        	// The balance comes from the item itself rather than being worked out from amount and
        	// paid.
        	case 7: return statementItem.getBalance().setScale(2, RoundingMode.HALF_UP);
        	
        }
        // Column indexes past 7 give null.
        return null;

    }
}
