/*
 * Configures an EntityListBase for price lists by supplying its named query, search column, table
 * model and editor dialog class.
 */
package com.fenvolio.bspos.pricelist;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class PriceListLookup extends EntityListBase
{

	public PriceListLookup()
	{
		super();
	}

	/**
	 * @see EntityListBase#getQueryName()
	 */
	protected String getQueryName()
	{
		// Returned as-is to EntityListBase, together with the "nombre" column from
		// getSearchColumn.
		return "ListaDePrecio.findByNombreLike";
	}

	/**
	 * @see EntityListBase#getSearchColumn()
	 */
	protected String getSearchColumn()
	{
		return "nombre";
	}
	
	/**
	 * @see EntityListBase#createTableModel()
	 */
	protected EntityForm createTableModel()
	{
		return new com.fenvolio.bspos.pricelist.PriceListTableModel();
	}

	/**
	 * @see EntityListBase#getDialogClass()
	 */
	protected Class getDialogClass()
	{
		// Returns a Class object, not an instance; PriceListDialog offers both a no-argument
		// constructor and a single-Object constructor.
		return com.fenvolio.bspos.pricelist.PriceListDialog.class;
	}

}
