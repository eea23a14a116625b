/*
 * Table model for route calendar entries, showing priority, visit time, client and user for each
 * RutaCalendarioDet row, with translated column headers.
 */
package com.fenvolio.bspos.route;

import com.fenvolio.propsbs.persist.RutaCalendarioDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class RouteCalendarTableModel extends BaseTableModel {

	public RouteCalendarTableModel() {
		super (
			new TableColumn[]{
					new TableColumn( Basic.current.translate( "priority" ) , 50 ) ,
					new TableColumn( Basic.current.translate( "visit" ) , 120 ) ,
					new TableColumn( Basic.current.translate( "client" ) , 300 ) ,
					new TableColumn( Basic.current.translate( "user" ) , 120 )
			}
		) ;
	}

	public Class<?> getColumnClass(int columnIndex) {
		switch ( columnIndex ) {
			case 0:
				return Integer.class ;
			case 1:
			case 2:
			case 3:
				return String.class ;
		}
		return String.class ;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows outside the loaded items show an empty string; unknown columns give null.
		if ( rowIndex >= 0 && rowIndex < getRowCount() ) {
			if ( rowIndex >= 0 && rowIndex < getRowCount() ) {
				RutaCalendarioDet calendarDet = ((RutaCalendarioDet)getItem(rowIndex)) ;
				switch ( columnIndex ) {
					case 0:
						return calendarDet.getPriority() ;
					case 1:
						// Shown as 24-hour time, e.g. 14:05; a missing visit time leaves the cell
						// empty.
						if ( calendarDet.getVisitTime() != null )
							return new SimpleDateFormat( "HH:mm" ).format( calendarDet.getVisitTime() ) ;
						else return null ;
					case 2:
						return calendarDet.getClient() ;
					case 3:
						return calendarDet.getUser() ;
				}
			}else return "" ;
		}else return "" ;
		return null;
	}
}
