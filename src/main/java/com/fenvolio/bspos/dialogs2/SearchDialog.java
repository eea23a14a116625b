/*
 * Selection dialog backed by the catalog: typed text of four or more characters replaces the list
 * contents with the results of a catalog search.
 */
package com.fenvolio.bspos.dialogs2;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.text.Basic;

public class SearchDialog extends SelectionDialog{
	@Override
	protected void search(String text) {
		
		// Shorter text returns early and leaves the previous results in the list.
		if(text.length() < 4)
			return;
		
		model.clear();
		
		model.addAll(AppContext.catalog.search(text));
	}

	protected void onOpen() {
	}

	protected String getDialogTitle() {
		return Basic.bundle.translate("selection");
	}
}
