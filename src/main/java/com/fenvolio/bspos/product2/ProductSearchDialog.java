/*
 * Product lookup dialog whose applyFilter rebuilds the table rows from data on every call. It
 * keeps only active products whose code and name contain the two filter texts, ignoring case, and
 * then runs the base class filter.
 */
package com.fenvolio.bspos.product2;

import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.search.ListSearchDialog;
import com.fenvolio.propsui.text.Basic;

import java.util.List;
import java.util.regex.Pattern;

public class ProductSearchDialog extends ListSearchDialog {

	public ProductSearchDialog(List data) {
		super(data);
	}
	
	@Override
	public void applyFilter() {
		tableModel.clear();
		for (Producto product : (List<Producto>) (List) data) {
			if (!codeFilterField.getText().isEmpty()) {
				String code = codeFilterField.getText().toUpperCase();
				// Pattern.quote makes the typed text match literally, so the filter "A+" matches
				// code "XA+1" but not "XAA"; an empty filter field skips its test.
				if (!product.getCode().toUpperCase().matches(".*" + Pattern.quote(code) + ".*")) {
					continue;
				}
			}
			if (!nameFilterField.getText().isEmpty()) {
				String description = nameFilterField.getText().toUpperCase();
				if (!product.getName().toUpperCase().matches(".*" + Pattern.quote(description) + ".*")) {
					continue;
				}
			}
			if (!product.isActive()) {
				continue;
			}
			// Each row holds the product itself ahead of its code and name.
			tableModel.addRow(new Object[]{product, product.getCode(), product.getName()});
		}
		super.applyFilter();
	}		

	public String[] getColumnNames() {
		return new String[]{Basic.INSTANCE.translate("code"), Basic.INSTANCE.translate("name")};
	}

	public Class[] getColumnClasses() {
		return new Class[]{String.class, String.class};
	}

	public Integer[] getColumnWidths() {
		return new Integer[]{40, 120};
	}

	public int getColumnCount() {
		return 2;
	}

	protected String getDialogTitle() {
		return Basic.INSTANCE.translate("search product");
	}
}
