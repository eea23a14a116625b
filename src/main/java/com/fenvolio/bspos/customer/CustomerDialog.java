/*
 * Opens the shared entity editor around a CustomerPanel, blank for a new member or filled from the
 * given object, which must be a Socio for the cast to succeed.
 */
package com.fenvolio.bspos.customer;

import com.fenvolio.propsbs.persist.Socio;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class CustomerDialog extends EntityEditorBase {
	public CustomerDialog() {
		super(new CustomerPanel());
	}

	public CustomerDialog(Object customer) {
		super(customer, new CustomerPanel((Socio) customer));
	}

	@Override
	protected String getEntityTitle() {
		return Basic.instance.text("member");
	}
}
