/*
 * Table model for transfer detail lines, showing product code, name, supplied quantity and
 * received quantity. The supply column is editable only when a SupplyListener was given. An edit
 * is passed to that listener together with the row's detail rather than being stored here. The
 * rows are the TraspasoDet items held by BaseTableModel.
 */
package com.fenvolio.bspos.transfer;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.listeners.SupplyListener;
import com.fenvolio.propsbs.persist.TraspasoDet;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransferDetailTableModel extends BaseTableModel{
	private SupplyListener listener;
	
	public TransferDetailTableModel(SupplyListener listener){
		super(new TableColumn[]{
				new TableColumn(Basic.bundle.translate("code"), 80),
				new TableColumn(Basic.bundle.translate("name"), 250),
				new TableColumn(Basic.bundle.translate("supply"), 50),
				new TableColumn(Basic.bundle.translate("received"), 50)});
		this.listener = listener;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
			case 0:
			case 1:
				return String.class;
		}
		
		return BigDecimal.class;
	}
	
	@Override
	public Object getValueAt(int row, int column){
		// Out-of-range rows render as an empty string instead of throwing.
		if(row < 0 || row >= getRowCount()) return "";
		
		TraspasoDet det = (TraspasoDet)getItem(row);
		switch(column){
			case 0:
				return det.getProduct().getCode();
			case 1:
				return det.getProduct().getName();
			case 2:
				// Quantities are shown rounded half-up to two places, so 3.456 shows as 3.46.
				if(det.getSupplied() != null)
					return det.getSupplied().setScale(2, RoundingMode.HALF_UP);
			case 3:
				if(det.getReceived() != null)
					return det.getReceived().setScale(2, RoundingMode.HALF_UP);
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch(columnIndex) {
			case 2:
				// A model built without a listener is read-only.
				return listener != null;
		}
		
		return false;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
		if(rowIndex < 0 || rowIndex >= getRowCount()) return;
		
		TraspasoDet det = (TraspasoDet)getItem(rowIndex);
		
		switch(columnIndex) {
			case 2:
				try {
					listener.supplyChanged((BigDecimal)aValue, det);
				} catch (AppException e1) {
					ExMessage.show(e1);
				}
		}
	}
}
