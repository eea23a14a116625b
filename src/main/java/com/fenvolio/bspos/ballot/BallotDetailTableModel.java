/*
 * Table model for BoletaDet lines, showing a description and three money columns (appraisal, loan
 * and price), each rounded for display.
 */
package com.fenvolio.bspos.ballot;

import com.fenvolio.propsbs.persist.BoletaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

@SuppressWarnings("serial")
public class BallotDetailTableModel extends BaseTableModel {
	
	public BallotDetailTableModel() {
		super(new TableColumn[] {
			new TableColumn(Basic.bundle.text("description"), 400),
			new TableColumn(Basic.bundle.text("appraisal"), 80),
			new TableColumn(Basic.bundle.text("loan"), 80),
			new TableColumn(Basic.bundle.text("price"), 80),
		});
	}	
	
	/**
	 * Get the proper class type by the column index provided
	 * @param column the index of the column
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		if(column == 0) return String.class;
		// Columns 1 to 3 report BigDecimal so the table renders them as numbers; every index other
		// than 0 falls here.
		return BigDecimal.class;
	}	
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= this.getRowCount()) return "";
		BoletaDet detalle = (BoletaDet)getRowAt(rowIndex);
		switch(columnIndex) {
		case 0: return detalle.getDescription();
		// Rounds to two decimals, half up, without changing the stored value, so 12.345 shows as
		// 12.35. A null amount throws NullPointerException here.
		case 1: return detalle.getAppraisal().setScale(2, RoundingMode.HALF_UP);
		case 2: return detalle.getLoan().setScale(2, RoundingMode.HALF_UP);
		case 3: return detalle.getPrice().setScale(2, RoundingMode.HALF_UP);
		}
		return null;
	}	

}
