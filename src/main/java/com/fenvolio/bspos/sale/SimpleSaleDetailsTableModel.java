/*
 * Compact variant of the sale details table model: the same six columns over VentaDet rows, with
 * narrower widths, zero width for code and unit, and no override of the comparator methods. Cells
 * are formatted like the full model, except that the unit comes from the product.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SimpleSaleDetailsTableModel extends BaseTableModel {

	public SimpleSaleDetailsTableModel() {
		super( new TableColumn[]{ 
				new TableColumn( Basic.lang.translate("code"),       0 ),
				new TableColumn( Basic.lang.translate("product"),  150 ),
				new TableColumn( Basic.lang.translate("quantity"),  50 ),
				new TableColumn( Basic.lang.translate("um"),         0 ),
				new TableColumn( Basic.lang.translate("unit price"), 50 ),
				new TableColumn( Basic.lang.translate("total"),      60 ) 
		} );
	}

	@Override
	public Class<?> getColumnClass( int columnIndex ) {
		switch (columnIndex) {
		case 0 : 
		case 1 : 
		case 3 : return String.class;
		}
		return BigDecimal.class;
	}

	@Override
	public Object getValueAt( int row, int column ) {
		if(row >= 0 && row < getRowCount()) {
			final VentaDet d = (VentaDet) rows.get(row);
			switch ( column ){
				case 0: return d.getProduct().getCode();
				case 1: if ( AppContext.current.descriptionMode.isActive() ) return d.getProduct().getDescription ( AppContext.current.descriptionMode );
					else return d.getProduct().getName();
				case 2: return d.getQuantity().setScale( AppContext.current.quantityFormat.getDecimals(), RoundingMode.HALF_UP );
				// The unit name is read from the product rather than from the line's own unit, and
				// there is no fallback to an empty string when it is missing.
				case 3: return d.getProduct().getUnitName();
				case 4: return d.getUnitPrice().setScale(2,RoundingMode.HALF_UP);
				case 5: return d.getTotal().setScale(2,RoundingMode.HALF_UP);
			}
		}
		// Out-of-range rows and unknown columns give an empty string.
		return "";
	}
}
