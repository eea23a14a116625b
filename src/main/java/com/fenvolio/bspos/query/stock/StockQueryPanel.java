/*
 * Builds a stock query window. On the left is a table of branches with enable checkboxes plus
 * three option checkboxes; on the right are a product name field, a filter panel and a result
 * table. Pressing Enter in the name field, or accepting a warehouse dialog, runs onApply. onApply
 * rebuilds the result columns from the enabled branches and then fills them with one stock lookup
 * per branch. Double-clicking a branch name opens a dialog whose chosen warehouse ids are kept per
 * branch id in warehouseSelections and passed to that branch's lookup. The panel implements
 * FilterDataSource, and branchSelector.buildFilter supplies the filter used by every lookup.
 */
package com.fenvolio.bspos.query.stock;

import com.fenvolio.bspos.productsearch.ProductSearchPanel;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockRecord;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.forms.FormFrame;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class StockQueryPanel extends FormFrame implements FilterDataSource
{
	/**
	 * Holds the warehouse ids chosen for each branch, keyed by branch id. At startup it is filled
	 * with every warehouse of every branch, and a branch's whole set is replaced when its dialog
	 * is accepted. LinkedHashSet keeps the warehouse list order.
	 */
	private final Map<Integer, java.util.LinkedHashSet<Integer>> warehouseSelections = new HashMap<>();

	public StockQueryPanel()
	{
		initComponents();
	}

	private void initComponents()
	{
		try
		{
			// initLayout must run first because it creates stockTable, resultTable and the other
			// components the following lines use. An AppException from any step, including loading
			// branches, skips the remaining setup, including the listeners, and is shown to the
			// user.
			initLayout();
			branchModel   = new BranchSelectionModel();
			stockTable.setModel(branchModel);
			branchModel.bindTable(stockTable);
			branchSelector.attach(this);
			Basic.localize(getComponents());

			pack();

			// Enter in the name field reruns onApply with the current options and filters.
			searchField.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyCode() == KeyEvent.VK_ENTER)
						onApply();
				}
			});

			// Any click count above one on the branch table calls openWarehouseDialog, which only
			// acts on column 0.
			stockTable.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					if(e.getClickCount() > 1)
						openWarehouseDialog();
				}
			});

			// Inicializar selección de almacenes (todos seleccionados por defecto)
			for(Sucursal branch : Sucursal.findAll())
				getWarehouseSelection(branch.getId(), Almacen.findByBranch(branch));
		}
		catch(AppException ex)
		{
			ExMessage.show(rootPane, ex);
		}
	}

	private void initLayout()
	{
		splitPane                   = new JSplitPane();
		leftPanel                   = new JPanel();
		stockTableScroll            = new JScrollPane();
		stockTable                  = new CashCutTable();
		separateCheck               = new CheckBox();
		daysInInventoryCheck        = new CheckBox();
		expirationDateCheck         = new CheckBox();
		rightPanel                  = new JPanel();
		searchField                 = new TextField();
		branchSelector              = new QueryPanel();
		resultScroll                = new JScrollPane();
		resultTable                 = new CashCutTable();
		conditionLabel              = new InfoLabel();

		stockTableScroll.setViewportView(stockTable);
		separateCheck.setText("separate");
		daysInInventoryCheck.setText("days in inventory");
		expirationDateCheck.setText("expiration date");

		GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
		leftPanel.setLayout(leftPanelLayout);
		leftPanelLayout.setHorizontalGroup(
			leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(leftPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(stockTableScroll, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
					.addComponent(separateCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(daysInInventoryCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(expirationDateCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		leftPanelLayout.setVerticalGroup(
			leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(leftPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(separateCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(daysInInventoryCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(expirationDateCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(stockTableScroll, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
				.addContainerGap())
		);

		splitPane.setLeftComponent(leftPanel);

		branchSelector.setHideDates(Boolean.TRUE);
		resultScroll.setViewportView(resultTable);

		GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
		rightPanel.setLayout(rightPanelLayout);
		rightPanelLayout.setHorizontalGroup(
			rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(rightPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(resultScroll, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
					.addGroup(rightPanelLayout.createSequentialGroup()
						.addComponent(searchField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(branchSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		rightPanelLayout.setVerticalGroup(
			rightPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, rightPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(rightPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(branchSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(resultScroll, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
				.addContainerGap())
		);

		splitPane.setRightComponent(rightPanel);
		conditionLabel.setText("condition");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(splitPane)
					.addGroup(layout.createSequentialGroup()
						.addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(splitPane)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		pack();
	}

	private void rebuildResultTable()
	{
		// This is the offset of the first branch column, because columns 0 and 1 hold code and
		// product.
		int shift = 2;

		List<Sucursal> selectedBranches = branchModel.getSelectedBranches();
		// There is one column per enabled branch plus code, product and total. With 3 enabled
		// branches that is 6 columns: branch columns at 2 to 4 and total at 5.
		TableColumn[] columns = new TableColumn[selectedBranches.size() + shift + 1];
		columns[0] = new TableColumn(Basic.i18n.tr("code"), 60);
		columns[1] = new TableColumn(Basic.i18n.tr("product"), 200);

		for(int i = 0; i < selectedBranches.size(); i++)
			columns[i+shift] = new TableColumn(selectedBranches.get(i).getName(), 80);

		columns[selectedBranches.size() + shift] = new TableColumn(Basic.i18n.tr("total"), 80);

		// A new StockTableModel replaces the previous one on every call, and the event makes
		// resultTable refresh for the new column set.
		reportModel = new StockTableModel(columns);
		resultTable.setModel(reportModel);
		reportModel.bindTable(resultTable);
		resultTable.tableChanged(new TableModelEvent(reportModel));
	}

	@Override
	public void onApply()
	{
		try
		{
			// Columns are rebuilt before filling so that reportModel matches the current branch
			// selection. selectedBranches below is read from the same unchanged model, so its
			// order matches the branch columns just created.
			rebuildResultTable();
			boolean separate         = separateCheck.isSelected();
			boolean daysInInventory  = daysInInventoryCheck.isSelected();
			boolean expirationDate   = expirationDateCheck.isSelected();

			List<Sucursal>            selectedBranches = branchModel.getSelectedBranches();
			// This is the position of the current branch within selectedBranches, passed to
			// replaceEntry. The first enabled branch gets 0 even when it is not the first row of
			// the branch table.
			int                       Index            = 0;
			for(Sucursal branch:selectedBranches)
			{
				// Obtener los almacenes seleccionados para esta sucursal
				java.util.LinkedHashSet<Integer>  selectedWarehouseIds = warehouseSelections.get(branch.getId());
				// Each enabled branch runs its own lookup with the same branchSelector filter and
				// that branch's warehouse id set. With no branches enabled, nothing is looked up
				// and the table keeps only code, product and total.
				List<StockRecord>         stockItems       = Inventario.findStock(branchSelector.buildFilter(), selectedWarehouseIds);
				for(StockRecord stockItem: stockItems)
					reportModel.replaceEntry (Index, stockItem, new ProductStock(selectedBranches.size(), separate, daysInInventory, expirationDate, stockItem) );
				++Index;
			}

			reportModel.applyColumnModel(1, resultTable.getColumnModel());
		}
		catch(AppException ex)
		{
			ExMessage.show(this.rootPane, ex);
		}
	}

	//Implementacion de FilterDataSource
	@Override
	public List<FilterField> getFields()
	{
		List<FilterField> fields = new ArrayList<>();
		// The order of this list sets the field index that getValues and getOptionPanel switch on:
		// 0 product, 1 category, 2 brand, 3 location, 4 existence, 5 expiration date.
		fields.add(new FilterField(Integer.class,    "B.id",             Basic.i18n.tr("product")));
		fields.add(new FilterField(Integer.class,    "B.categoria_id",   Basic.i18n.tr("category")));
		fields.add(new FilterField(Integer.class,    "B.marca_id",       Basic.i18n.tr("brand")));
		fields.add(new FilterField(Integer.class,    "B.ubicacion_id",   Basic.i18n.tr("location")));
		fields.add(new FilterField(BigDecimal.class, "A.cantidad",       Basic.i18n.tr("existence")));
		fields.add(new FilterField(java.util.Date.class, "A.caducidad",      Basic.i18n.tr("expiration date")));
		return fields;
	}

	@Override
	public List<ComboItem> getValues(int fieldIndex)
	{
		try
		{
			// Only category, brand and location get combo lists. Field 0 uses the search panel
			// from getOptionPanel, while existence and expiration date fall to the empty default.
			switch(fieldIndex)
			{
				case 1:
					List<ComboItem> items = new ArrayList<>();
					for(Categoria category:Categoria.findAll())
						items.add(new ComboItem(category.getId(), category.getName() ));
					return items;
				case 2:
					items = new ArrayList<>();
					for(Marca brand:Marca.listAll())
						items.add(new ComboItem(brand.getId(), brand.getName() ));
					return items;
				case 3:
					items = new ArrayList<>();
					for(Ubicacion location:Ubicacion.findByScope(Session.instance.scope))
						items.add(new ComboItem(location.getId(), location.getName() ));
					return items;
				default:
					return new ArrayList<>();
			}
		}
		catch(AppException ex)
		{
			// A failed load yields an empty list instead of an error, so that field offers no
			// choices.
			return new ArrayList<>();
		}
	}

	@Override
	public List<FilterCondition> getFilters()
	{
		List<FilterCondition> conditions = new ArrayList<>();

		// Spaces become like wildcards and the text is upper-cased to match upper(B.nombre).
		// Typing red wine gives %RED%WINE%, which matches any name containing RED with WINE
		// somewhere after it. An empty field gives %%, which matches any non-null name.
		String  productName             = searchField.getText().replace(" ", "%").toUpperCase();
		conditions.add(new FilterCondition(new FilterField              (false, String.class, "upper(B.nombre)", Basic.i18n.tr("product name")),
												"like",new ComboItem("%"+productName+"%",searchField.getText())));
		// Because this condition is always added, products whose quantity is zero or below never
		// appear in the results.
		conditions.add(new FilterCondition(new FilterField              (BigDecimal.class, "A.cantidad", Basic.i18n.tr("existence")),
												">",new ComboItem(Integer.valueOf("0"), "0")));

		return conditions;
	}

	@Override
	public CellInfo getOptionPanel(int fieldIndex)
	{
		switch(fieldIndex)
		{
			// Field 0 (product) gets a product search panel; every other index returns null.
			case  0: return new ProductSearchPanel("");
			default: return null;
		}
	}

	@Override
	public InfoLabel getLabel()
	{
		return conditionLabel;
	}

	private void openWarehouseDialog()
	{
		try
		{
			int row = stockTable.getSelectedRow();
			int col = stockTable.getSelectedColumn();
			// Nothing opens when no row of the branch table is selected.
			if(row < 0)
				return;

			// Only column 0, the branch name, opens the dialog. A double click on the checkbox
			// column does nothing here.
			switch(col)
			{
				// Columna 0 = nombre de sucursal → abrir diálogo de selección de almacenes
				case 0:
					BranchFilter filter = (BranchFilter) branchModel.getRow(row);
					showWarehouseDialog(filter.branch.getId(), Almacen.findByBranch(filter.branch));
					break;
			}
		}
		catch(AppException ex)
		{
			// Failures loading warehouses are only logged, not shown, so a failed double click
			// leaves the panel as it was.
			Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	private void showWarehouseDialog(Integer branchId, List<Almacen> warehouses)
	{
		// If nothing is stored yet, this falls back to all of the branch's warehouse ids. The
		// dialog copies the set, so unchecking boxes and then cancelling leaves the stored
		// selection unchanged.
		LinkedHashSet<Integer>        current = getWarehouseSelection(branchId, warehouses);
		WarehouseSelectionDialog dialog  = new WarehouseSelectionDialog(warehouses, current);
		dialog.setVisible(true);

		// isAccepted is read once setVisible returns. On accept, the branch's set is replaced by
		// the checked ids and onApply reruns, so the results use the new selection at once.
		if(dialog.isAccepted())
		{
			warehouseSelections.put(branchId, dialog.getSelectedIds());
			onApply();
		}
	}

	private LinkedHashSet<Integer> getWarehouseSelection(Integer branchId, List<Almacen> warehouses)
	{
		// computeIfAbsent stores the full id list only the first time a branch id is seen. Later
		// calls return the stored set and ignore warehouses, so a warehouse added afterwards shows
		// unchecked until it is checked and accepted.
		return warehouseSelections.computeIfAbsent(branchId, ignored ->
			warehouses.stream()
				.map(Almacen::getId)
				.collect(Collectors.toCollection(LinkedHashSet::new))
		);
	}

	//Variables
	BranchSelectionModel      branchModel;
	/**
	 * This model is created anew by each rebuildResultTable call and stays null until onApply
	 * first runs.
	 */
	StockTableModel           reportModel;

	//GUI
	private CashCutTable stockTable;
	private InfoLabel       conditionLabel;
	private CheckBox        daysInInventoryCheck;
	private CashCutTable         resultTable;
	private CheckBox            expirationDateCheck;
	private JPanel                                           leftPanel;
	private JPanel                                          rightPanel;
	private JScrollPane                              stockTableScroll;
	private JScrollPane                                 resultScroll;
	private JSplitPane                                      splitPane;
	private TextField                                     searchField;
	private QueryPanel                                 branchSelector;
	private CheckBox                                        separateCheck;
	// End of variables declaration//GEN-END:variables
}
