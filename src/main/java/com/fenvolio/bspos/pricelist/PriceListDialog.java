/*
 * Editor dialog for a price list that wraps a PriceListPanel, which is empty for a new list or
 * filled from an existing one.
 */
package com.fenvolio.bspos.pricelist;

import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

/**
 * @see EntityEditorBase
 */
public class PriceListDialog extends EntityEditorBase
{

	public PriceListDialog()
	{
		super(new PriceListPanel());
	}
	
	public PriceListDialog(Object entity)
	{
		// The entity must be a ListaDePrecio, or the cast fails before the panel is built.
		super(entity, new PriceListPanel((com.fenvolio.propsbs.persist.ListaDePrecio)entity));
	}

	
	/**
	 * Obtiene el título del diálogo
	 */
	protected String getDialogTitle()
	{
		return Basic.INSTANCE.translate("price list");
	}

}
