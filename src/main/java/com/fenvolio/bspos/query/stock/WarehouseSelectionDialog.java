/*
 * Shows a checkbox list of one branch's warehouses and reports which ids were left checked. The
 * constructor builds a WarehouseTableModel from the warehouse list and an initial id set. It then
 * lays out select-all and clear buttons above the table, and accept and cancel below it. Checkbox
 * edits, select all and clear all write straight into the WarehouseRow objects held by the model.
 * After the dialog closes, the caller reads isAccepted and, if it is true, getSelectedIds, which
 * collects the checked ids in warehouse list order.
 */
package com.fenvolio.bspos.query.stock;

import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class WarehouseSelectionDialog extends BaseDialog
{
	private JTable warehouseTable;
	private JButton acceptButton;
	private JButton cancelButton;
	private JButton selectAllButton;
	private JButton clearButton;

	private WarehouseTableModel tableModel;
	/**
	 * This stays false unless accept is pressed; cancel sets it false and onClose leaves it
	 * untouched.
	 */
	private boolean accepted;

	public WarehouseSelectionDialog(List<Almacen> warehouses, Set<Integer> selectedIds)
	{
		// The model must exist before initComponents, because initComponents builds the JTable
		// over it.
		loadSelection(warehouses, selectedIds);
		initComponents();
	}

	private void loadSelection(List<Almacen> warehouses, Set<Integer> selectedIds)
	{
		LinkedHashSet<Integer> selection = new LinkedHashSet<>();
		// An absent or empty set checks every warehouse, so a branch saved with nothing checked
		// reopens with all boxes checked. Otherwise the ids are copied, and ids that match no
		// warehouse simply check nothing.
		if(selectedIds == null || selectedIds.isEmpty())
		{
			for(Almacen warehouse : warehouses)
				selection.add(warehouse.getId());
		}
		else
		{
			selection.addAll(selectedIds);
		}
		this.tableModel = new WarehouseTableModel(warehouses, selection);
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();

		warehouseTable = new JTable(tableModel);
		warehouseTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		warehouseTable.setRowHeight(24);
		JScrollPane tableScroll = new JScrollPane(warehouseTable);

		selectAllButton = new JButton(Basic.i18n.tr("select all"));
		selectAllButton.addActionListener(event -> tableModel.selectAll());
		clearButton = new JButton(Basic.i18n.tr("clear"));
		clearButton.addActionListener(event -> tableModel.clearSelection());
		acceptButton = new JButton(Basic.i18n.tr("accept"));
		acceptButton.addActionListener(event -> onAccept());
		cancelButton = new JButton(Basic.i18n.tr("cancel"));
		cancelButton.addActionListener(event -> onCancel());

		// Grid row 0 holds select all and clear on the left; the accept and cancel panel goes in
		// grid row 2, below the table.
		JPanel buttons = new JPanel(new BorderLayout(8, 0));
		JPanel left = new JPanel();
		left.add(selectAllButton);
		left.add(clearButton);
		buttons.add(left, BorderLayout.WEST);

		JPanel right = new JPanel();
		right.add(acceptButton);
		right.add(cancelButton);

		grid.gridx = 0;
		grid.gridy = 0;
		grid.weightx = 1.0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.insets = new Insets(10, 10, 5, 10);
		add(buttons, grid);

		grid.gridy++;
		// Only the table row gets vertical weight, so resizing grows the table while the button
		// rows keep their height.
		grid.weighty = 1.0;
		grid.fill = GridBagConstraints.BOTH;
		grid.insets = new Insets(0, 10, 5, 10);
		add(tableScroll, grid);

		grid.gridy++;
		grid.weighty = 0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.insets = new Insets(5, 10, 10, 10);
		add(right, grid);

		// Making accept the default button lets Enter accept, unless the focused component uses
		// that key itself.
		getRootPane().setDefaultButton(acceptButton);
		pack();
		// The dialog is never smaller than 340 by 380 pixels, even when pack computes a smaller
		// size for a short warehouse list.
		setSize(Math.max(getWidth(), 340), Math.max(getHeight(), 380));
		setLocationRelativeTo(null);
	}

	protected void onAccept()
	{
		accepted = true;
		dispose();
	}

	private void onCancel()
	{
		accepted = false;
		dispose();
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	public LinkedHashSet<Integer> getSelectedIds()
	{
		// This reads the checkboxes at call time, so it reflects their state when the dialog
		// closed whether or not it was accepted.
		return tableModel.getSelectedIds();
	}

	@Override
	protected void onClose()
	{
		dispose();
	}

	@Override
	protected String getDialogTitle()
	{
		return Basic.i18n.tr("warehouse selection");
	}

	private static class WarehouseTableModel extends AbstractTableModel
	{
		private final String[] columnNames = {Basic.i18n.tr("selected"), Basic.i18n.tr("name")};
		private final List<WarehouseRow> rows = new ArrayList<>();

		public WarehouseTableModel(List<Almacen> warehouses, Set<Integer> selectedIds)
		{
			// A row starts checked when its warehouse id is in selectedIds, and rows keep the
			// order of the warehouse list.
			for(Almacen warehouse : warehouses)
				rows.add(new WarehouseRow(selectedIds.contains(warehouse.getId()), warehouse.getId(), warehouse.getName()));
		}

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			return columnIndex == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return columnIndex == 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			WarehouseRow row = rows.get(rowIndex);
			switch(columnIndex)
			{
				case 0: return row.selected;
				case 1: return row.name;
				default: return null;
			}
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			if(columnIndex == 0)
			{
				// Anything other than Boolean.TRUE, including null, unchecks the row.
				rows.get(rowIndex).selected = Boolean.TRUE.equals(value);
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}

		public void selectAll()
		{
			for(WarehouseRow row : rows)
				row.selected = true;
			// A single data-changed event repaints every row, rather than firing one cell event
			// per row.
			fireTableDataChanged();
		}

		public void clearSelection()
		{
			for(WarehouseRow row : rows)
				row.selected = false;
			fireTableDataChanged();
		}

		public LinkedHashSet<Integer> getSelectedIds()
		{
			LinkedHashSet<Integer> selectedIds = new LinkedHashSet<>();
			for(WarehouseRow row : rows)
				if(row.selected)
					selectedIds.add(row.id);
			return selectedIds;
		}
	}

	/**
	 * Holds the mutable check state of one warehouse beside its fixed id and display name.
	 */
	private static class WarehouseRow
	{
		private boolean selected;
		private final Integer id;
		private final String name;

		public WarehouseRow(boolean selected, Integer id, String name)
		{
			this.selected = selected;
			this.id = id;
			this.name = name;
		}
	}
}
