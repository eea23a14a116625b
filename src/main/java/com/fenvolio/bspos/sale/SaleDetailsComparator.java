/*
 * Orders VentaDet rows for the sale details table. Only column 1 compares anything, by product
 * name; every other column leaves each pair equal.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.propsbs.persist.VentaDet;

import java.util.Comparator;

public class SaleDetailsComparator implements Comparator {
	private final int     column;
	private final boolean ascending;

	public SaleDetailsComparator( int column, boolean ascending ) {
		this.column    = column;
		this.ascending = ascending;
	}

	public int compareByColumn( VentaDet a, VentaDet b ){
		int res = 0;
		switch ( column ) {
		case 1: res = a.getProduct().getName().compareTo( b.getProduct().getName() ); break;
		}
		// Descending flips the sign, so a pair whose names sort A before B puts B first instead.
		if ( !ascending ) res = -res;
		return res;
	}

	public int compare( Object o1, Object o2 ) {
		return compareByColumn( (VentaDet)o1, (VentaDet)o2 );
	}
}
