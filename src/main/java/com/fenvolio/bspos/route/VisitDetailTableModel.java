/*
 * Table model for a route's visit details with priority, client and address columns, where only
 * priority can be edited. An edit goes to RouteService.setPriority, then every row is reloaded
 * from getVisitDetails and the given CashCutTable is told the table changed. Each address is built
 * on request from a PlazoFactory for the row's client.
 */
package com.fenvolio.bspos.route;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.RutaVisitaDet;
import com.fenvolio.propsbs.service.RouteService;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;

public class VisitDetailTableModel extends BaseTableModel {

	/**
	 * Notified after an edit because setItems replaces the whole row list.
	 */
	private CashCutTable tableListener ;
	private RouteService routeService ;

	public VisitDetailTableModel( RouteService routeService , CashCutTable tableListener  ) {
		super(
				new TableColumn [] {
						new TableColumn( Basic.current.translate( "priority" ) , 80 ) ,
						new TableColumn( Basic.current.translate( "client" ) , 300 ) ,
						new TableColumn( Basic.current.translate( "address" ) , 200 )
				}
		) ;
		this.routeService = routeService ;
		this.tableListener = tableListener ;
	}

	public Class<?> getColumnClass(int columnIndex) {
		switch ( columnIndex ) {
			case 0:
				return Integer.class ;
			case 2:
			case 1:
				return String.class ;
		}
		return String.class ;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if ( columnIndex == 0 ) return true ;
		return false ;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if ( rowIndex >= 0 && rowIndex < getRowCount() ) {
			RutaVisitaDet calendarDet = ((RutaVisitaDet)getItem(rowIndex)) ;
			switch ( columnIndex ) {
				case 0:
					return calendarDet.getPriority() ;
				case 1:
					return calendarDet.getClient() ;
				case 2:
					// A new PlazoFactory is built for each request of this cell.
					return new PlazoFactory( calendarDet.getClient() , AppContext.instance  ).getAddress() ;
			}
		}else return "" ;
		return null;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		try {
			// Edits on rows outside the loaded items are ignored.
			if ( rowIndex < 0 || rowIndex >= getRowCount() ) return   ;
			RutaVisitaDet visitaDet = ((RutaVisitaDet) getItem( rowIndex ))  ;
			switch ( columnIndex ) {
				case 0:
					// The edited value must be a BigDecimal; intValue drops any fraction, so 2.7
					// becomes priority 2.
					BigDecimal bigDecimal = (BigDecimal) aValue ;
					this.routeService.setPriority( bigDecimal.intValue(), visitaDet ) ;
					// Reloading after setPriority makes the rows match what the service now holds.
					setItems( routeService.getVisitDetails() ) ;
					tableListener.tableChanged( new TableModelEvent( this ) ) ;
					break ;
			}
		} catch ( AppException ex ) {
			Logger.getGlobal().log( Level.SEVERE , ex.getMessage() , ex ) ;
		}
	}
}
