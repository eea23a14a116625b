/*
 * Table model for the transfer list, showing each Traspaso's date as day/month/year, plus its
 * created and received values.
 */
package com.fenvolio.bspos.transfer;

import com.fenvolio.propsbs.persist.Traspaso;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class TransferTableModel extends BaseTableModel{
	public TransferTableModel(){
		super(new TableColumn[]{
				new TableColumn(Basic.bundle.translate("date"), 100),
				new TableColumn(Basic.bundle.translate("create"), 100),
				new TableColumn(Basic.bundle.translate("received"), 100)});
	}
	
	@Override
	public Object getValueAt(int row, int column){
		// Out-of-range rows give an empty string, and unknown columns fall through to null.
		if(row < 0 || row >= getRowCount()) return "";
		
		Traspaso target = (Traspaso)getItem(row);
		switch(column){
			case 0:
				// A new formatter is built on every call.
				return new SimpleDateFormat("dd/MM/yyyy").format(target.getDate());
			case 1:
				return target.getCreated();
			case 2:
				return target.getReceived();
		}
		return null;
	}
}
