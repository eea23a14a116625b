/*
 * Table model listing waiters in three columns: name, print-bill flag and active status. The two
 * flag columns are typed Boolean, so a JTable's default renderer draws them as check boxes.
 */
package com.fenvolio.bspos.billing.waiter;

import com.fenvolio.propsbs.restaurant.domain.RestaurantWaiter;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class WaiterTableModel extends EntityForm {

	public WaiterTableModel()
	{
		super (
				new TableColumn [] {
						new TableColumn ( Basic.current.translate( "name" ) , 300 ) ,
						new TableColumn ( Basic.current.translate( "print bill" ) , 80 ) ,
						new TableColumn ( Basic.current.translate( "status" ) , 80 )
				}
		) ;
	}

	public Class<?> getColumnClass(int column) {
		switch ( column ) {
			case 0:
				return String.class ;
			case 1:
				return Boolean.class ;
			case 2:
				return Boolean.class ;
		}
		return String.class ;
	}

	public Object getValueAt(int row, int column) {
		// A row outside the loaded items yields an empty string; a column other than 0 to 2 falls
		// through to null.
		if ( row >= 0 && row < getRowCount() ) {
			RestaurantWaiter _w = ( RestaurantWaiter ) getItem( row ) ;
			switch ( column ) {
				case 0:
					return _w.getName() ;
				case 1:
					return _w.getPrintBill() ;
				case 2:
					return _w.getActive() ;
			}
		}else return "" ;
		return null ;
	}

}
