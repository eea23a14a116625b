/*
 * Lists currencies found by the named query against the nombre field, shows them through
 * CurrencyTableModel, and names CurrencyDialog as its dialog class.
 */
package com.fenvolio.bspos.currency;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class CurrencySearchDialog extends EntityListBase
{
	protected String getQueryName()
	{
		return "Moneda.findByNombreLike";
	}
	protected String getFieldName()
	{
		return "nombre";
	}
	@Override
	protected EntityForm createTableModel() {
		return new CurrencyTableModel();
	}
	
	@Override
	protected Class getDialogClass()
	{
		return CurrencyDialog.class;
	}
}
