/*
 * Editor dialog for one waiter: an empty WaiterEditPanel for a new waiter, or one filled from the
 * given object, which is cast to RestaurantWaiter, titled with the translated "waiter".
 */
package com.fenvolio.bspos.billing.waiter;

import com.fenvolio.propsbs.restaurant.domain.RestaurantWaiter;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class WaiterDialog extends EntityEditorBase {

	public WaiterDialog() {
		super( new WaiterEditPanel() ) ;
	}

	public WaiterDialog( Object object ) {
		super( object , new WaiterEditPanel( ( RestaurantWaiter ) object ) ) ;
	}

	protected String getDialogTitle() {
		return Basic.current.translate( "waiter" ) ;
	}

}
