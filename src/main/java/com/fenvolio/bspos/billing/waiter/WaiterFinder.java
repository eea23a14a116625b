/*
 * Waiter search list: runs the RestaurantWaiter.findByNameLike query on the name field, shows the
 * results through WaiterTableModel and edits them in WaiterDialog.
 */
package com.fenvolio.bspos.billing.waiter;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class WaiterFinder extends EntityListBase {

	protected String getQueryName() {
		return "RestaurantWaiter.findByNameLike";
	}

	protected String getSearchField() {
		return "name";
	}

	protected EntityForm getTableModel() {
		return new WaiterTableModel() ;
	}

	protected Class getEditorClass() {
		return WaiterDialog.class;
	}
}
