/*
 * Presents invoice items as ten-column table rows for a purchase grid, with columns for the exists
 * flag, identifiers, SAT fields, category and amounts. Only the code and category cells accept
 * edits. Editing the code looks the product up by that code and copies its category onto the item,
 * so those two columns change together.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.invoice.model.InvoiceItem;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;

public class ProductRowTableModel extends BaseTableModel {

	public ProductRowTableModel()
	{
		super(new TableColumn[] { new TableColumn(Basic.texts.translate("exist"), 40), new TableColumn(Basic.texts.translate("code"), 120), new TableColumn(Basic.texts.translate("upc"), 120),
				new TableColumn(Basic.texts.translate("name"), 100), new TableColumn(Basic.texts.translate("sat code"), 100), new TableColumn(Basic.texts.translate("sat um"), 100), new TableColumn(Basic.texts.translate("category"), 100),
				new TableColumn(Basic.texts.translate("quantity"), 100), new TableColumn(Basic.texts.translate("unit price"), 100), new TableColumn(Basic.texts.translate("sub total"), 100) });

	}

	/**
	 * Column 0 renders as a Boolean checkbox and columns 7 to 9 as BigDecimal numbers; every other
	 * column, category included, is reported as String.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return Boolean.class;
		case 7:
		case 8:
		case 9:
			return BigDecimal.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// An out-of-range row yields an empty string instead of throwing, so a renderer asking for
		// a stale row gets a blank cell.
		if ((rowIndex < 0) || (rowIndex >= getRowCount())) { return ""; }

		InvoiceItem item = (InvoiceItem) getRow(rowIndex);

		switch (columnIndex)
		{
		case 0: // exist
			return item.getExists();
		case 1: // code
			return item.getCode();
		case 2: // upc
			return item.getUpc();
		case 3: // name
			return item.getName();
		case 4: // satCode
			return item.getSatCode();
		case 5: // satUm
			return item.getSatUm();
		case 6: // category
			return item.getCategory();
		case 7: // quantity
			return item.getQuantity();
		case 8: // unitPrice
			return item.getUnitPrice();
		case 9: // subTotal
			return item.getSubTotal();
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		switch (columnIndex)
		{
		case 1: // code
		case 6: // category
			return true;
		default:
			return false;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		try
		{
			if ((rowIndex < 0) || (rowIndex >= getRowCount())) { return; }

			InvoiceItem item = (InvoiceItem) getRow(rowIndex);

			switch (columnIndex)
			{
			// The code is stored before the lookup, so it stays on the item even if findByCode
			// throws; an unknown code clears both product and category.
			case 1:
				item.setCode((String) aValue);

				Producto producto = Producto.findByCode(item.getCode());
				if (producto != null)
				{
					item.setProduct(producto);
					item.setCategory(producto.getCategory());
				}
				else
				{
					item.setProduct(null);
					item.setCategory(null);
				}
				break;
			case 6:
				// The value is cast directly, so the editor for this column must supply a
				// Categoria.
				item.setCategory((Categoria) aValue);
				break;
			default:
				break;
			}

		}
		catch (AppException ex)
		{
			// A failed lookup is shown to the user and not rethrown, so the table edit simply
			// ends.
			ExMessage.show(ex);
		}

	}

}
