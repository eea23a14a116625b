/*
 * Wraps AdvertisingPanel in the shared entity editor, either empty for a new record or preloaded
 * with an existing one.
 */
package com.fenvolio.bspos.advertising;

import com.fenvolio.propsbs.persist.Publicidad;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

@SuppressWarnings("serial")
public class AdvertisingDialog extends EntityEditorBase {
	
	public AdvertisingDialog() {
		super(new AdvertisingPanel());
	}
	
	public AdvertisingDialog(Object advertisement) {
		// The cast throws ClassCastException for input that is not a Publicidad.
		super(advertisement, new AdvertisingPanel((Publicidad)advertisement));
	}
	
	protected String getDialogTitle() {
		return Basic.bundle.text("advertising");
	}
	
}
