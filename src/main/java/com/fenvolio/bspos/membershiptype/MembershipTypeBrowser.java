package com.fenvolio.bspos.membershiptype;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

/**
 * Defined browser class for membership type entity
 */
public class MembershipTypeBrowser extends EntityListBase
{
	/**
	 * Named query used for searching
	 * 
	 * @return "MembresiaTipo.findByNombreLike"
	 */
	@Override
	protected String getQueryName()
	{
		// The query filters membership types by name, matching the search field returned below.
		return "MembresiaTipo.findByNombreLike";
	}
	
	/**
	 * Package getSearchField() name
	 * 
	 * @return Default search field for the membership type browser
	 */
	@Override
	protected String getSearchField()
	{
		// Field the search text is matched against, paired with the name-based query above.
		return "nombre";
	}
	
	/**
	 * Creates a new table model
	 * 
	 * @return New table model for membership type entity
	 */
	@Override
	protected EntityForm createTableModel()
	{
		return new MembershipTypeTableModel();
	}

	
	/**
	 * MembershipTypeDialog offers a no-argument constructor for new entries and an Object
	 * constructor for editing.
	 */
	@Override
	protected Class getDialogClass()
	{
		return MembershipTypeDialog.class;
	}
}
