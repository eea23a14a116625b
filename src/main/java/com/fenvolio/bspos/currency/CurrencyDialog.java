/*
 * Edits one Moneda in a form dialog: without an argument the panel starts blank, otherwise it is
 * preloaded; the title comes from the text catalog.
 */
package com.fenvolio.bspos.currency;

import com.fenvolio.propsbs.persist.Moneda;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class CurrencyDialog extends EntityEditorBase
{
	public CurrencyDialog()
	{
		super(new CurrencyPanel());
	}
	public CurrencyDialog(Object currency)
	{
		super(currency, new CurrencyPanel((Moneda) currency));
	}
	
	protected String getFormTitle()
	{
		return Basic.instance.text("currency");
	}
}
