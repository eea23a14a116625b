/*
 * Orders BillRow objects for sorting: only key 11 compares positions, any other key treats all
 * items as equal, and descending order negates the result.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.billing.BillRow;

import java.util.Comparator;

class ItemComparator implements Comparator {
	int sortKey;
	boolean ascending;

	public ItemComparator(int key, boolean ascending) {
		sortKey = key;
		this.ascending = ascending;
	}

	public int compareItems(BillRow o1, BillRow o2) {
		int compVal = 0;

		switch (sortKey) {
		case 11:
			Integer f1 = o1.getPosition();
			Integer f2 = o2.getPosition();
			// A missing position counts as 0, so a null position sorts with 0 and before 1.
			if(f1 == null) f1 = 0;
			if(f2 == null) f2 = 0;
		
			compVal = f1.intValue() - f2.intValue();
			break;
			
		default:
			break;
		}
		return ascending ? compVal : -compVal;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((BillRow)o1, (BillRow)o2);
	}
}
