/*
 * Configures the shared entity list for advertising records: it searches by name through a named
 * query, shows rows with AdvertisingTableModel and edits them in AdvertisingDialog.
 */
package com.fenvolio.bspos.advertising;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

@SuppressWarnings("serial")
public class AdvertisingListDialog extends EntityListBase {

	protected String getQueryName() {
		return "Publicidad.findByNombreLike";
	}

	protected String getSearchField() {
		return "nombre";
	}

	protected EntityForm createTableModel() {
		return new AdvertisingTableModel();
	}

	@SuppressWarnings("rawtypes")
	protected Class getPanelClass() {
		return AdvertisingDialog.class;
	}

}
