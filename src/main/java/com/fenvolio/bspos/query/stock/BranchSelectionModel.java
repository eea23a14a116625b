/*
 * Feeds the branch table of the stock query: one row per branch, each starting enabled, with a
 * read-only name column and an editable checkbox column. getSelectedBranches turns the checked
 * rows into the branch list that drives the result columns and the per-branch lookups.
 */
package com.fenvolio.bspos.query.stock;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.util.ArrayList;
import java.util.List;

public class BranchSelectionModel extends BaseTableModel
{
	public BranchSelectionModel() throws AppException
	{
		// Column 0 shows the branch and is 100 wide; column 1 is the checkbox and is 50 wide.
		super(new TableColumn[]{new TableColumn(Basic.i18n.tr("branch"), 100), new TableColumn(Basic.i18n.tr("see"), 50) });
		List<Sucursal> resultList = Sucursal.findAll();
		for(Sucursal branch:resultList)
		{
			addRow(new BranchFilter(branch, true));
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		if(columnIndex == 0)
			return String.class;
		return Boolean.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if(columnIndex == 0)
			return false;
		return true;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// A row index out of range gives an empty string rather than an exception.
		if(rowIndex < 0 || rowIndex >= getRowCount())
			return "";

		BranchFilter filter = (BranchFilter) getRow(rowIndex);
		switch(columnIndex)
		{
			case  0: return filter.branch.toString();
			case  1: return filter.enabled;
			default: return null;
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		BranchFilter filter = (BranchFilter) getRow(rowIndex);
		// Only the checkbox column is stored, and the value is cast to Boolean.
		if(columnIndex == 1)
			filter.enabled = (Boolean)value;
	}

	public List<Sucursal> getSelectedBranches()
	{
		List<Sucursal> branches = new ArrayList<>();
		// The rows are returned in table order, so the result columns follow the order of the
		// branch table.
		for(BranchFilter filter:(List<BranchFilter>)(List) rows)
			if(filter.enabled)
				branches.add(filter.branch);
		return branches;
	}
}
