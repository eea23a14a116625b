package com.fenvolio.bspos.membershiptype;

import com.fenvolio.propsbs.persist.MembresiaTipo;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

/**
 * Dialog form to edit or create a membership type  
 */
public class MembershipTypeDialog extends EntityEditorBase
{
	/**
	 * Constructor
	 */
	public MembershipTypeDialog()
	{
		super(new MembershipTypeForm());
	}
	
	/**
	 * The entity must be a MembresiaTipo; any other type fails the cast.
	 */
	public MembershipTypeDialog(Object membership)
	{
		super(membership, new MembershipTypeForm((MembresiaTipo) membership));
	}
	
        /**
         * Resource title name
         * 
         * @return Resource title name
         */
	@Override
	protected String getDialogTitle()
	{
		// The title comes from the Basic text resources, so it follows the active language.
		return Basic.instance.get("membership type");
	}
}
