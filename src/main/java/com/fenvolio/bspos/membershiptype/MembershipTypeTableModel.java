package com.fenvolio.bspos.membershiptype;

import com.fenvolio.propsbs.persist.MembresiaTipo;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

/**
 * TableModel for a membership type
 */
public class MembershipTypeTableModel extends EntityForm
{
	/**
	 * Constructor
	 * 
	 */
	public MembershipTypeTableModel()
	{
		// Call super with corresponding colum
		super(new TableColumn[]
		{
			new TableColumn(Basic.instance.get("name"), 200),
			new TableColumn(Basic.instance.get("type"), 50),
			new TableColumn(Basic.instance.get("status"), 50)
		});
	}

	/**
	 * Gets the column type class
	 * 
	 * @param columnIndex Which column it is
	 * 
	 * @return The column type
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Check column
		switch(columnIndex)
		{
			// Status column
			case 2:
				// Boolean makes the status column show as a check box holding getActivo values.
				return Boolean.class;

			// Anything else
			default:
				return String.class;
		}
	}

	/**
	 * Return the value given row and column
	 * 
	 * @param row Which row to check
	 * @param column Which column to check
	 * 
	 * @return The correct value for the provided cell
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		// Check range
            if(row < 0 || row >= this.getRowCount()) return "";

            // Get entity for provided row
            MembresiaTipo mt = (MembresiaTipo) this.getEntity(row);

            // Return value by it's column
            switch(column)
            {
                case 0:
                    return mt.getNombre();
                case 1:
                    // Stored type keys are shown translated, the same way the form's type combo
                    // lists them.
                    return Inside.instance.get(mt.getTipo());
                case 2:
                    return mt.getActivo();
            }

            // Columns beyond 2 yield null.
            return null;
	}
}
