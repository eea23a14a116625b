/*
 * Lists general expenses and purchase-order expenses for a date range in two tabbed tables, and
 * cancels the row selected in the visible tab. The date-range panel gets this frame as its data
 * source. onApply queries both expense kinds for the session's current branch and reloads both
 * table models. cancelSelected reads the selected row object from the model of the active tab,
 * cancels it through ExpenseService and refreshes that row.
 */
package com.fenvolio.bspos.expense;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.service.ExpenseService;
import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.FilterLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

import com.fenvolio.propsbs.context.AppContext;

/**
 * Se cancelan los gastos hechos
 *
 */
public class CancelExpensesPanel extends FormFrame implements FilterDataSource
{
	/**
	 * Creates new form CancelExpensesPanel
	 */
	public CancelExpensesPanel()
	{
		initialize();
	}
	private void initialize()
	{
		// Components must exist first, because the next lines attach to them and set models on the
		// fields this call fills.
		buildComponents();
		// agregar el dataSource
		dateRange.attach(this);
		// Each model is set on its table and then bound back to it; these models hold the row
		// objects that cancelSelected fetches by row index.
		generalModel = new GeneralExpenseTableModel();
		generalTable.setModel(generalModel);
		generalModel.bindTable(generalTable);
		orderModel = new PurchaseExpenseTableModel();
		orderTable.setModel(orderModel);
		orderModel.bindTable(orderTable);
		// ingresar los valores de la lista
		com.fenvolio.propsui.text.Basic.translate(this.getComponents());
		this.pack();
	}
	
	// component place
	private void buildComponents()
	{
		dateRange = new QueryPanel();
		toolBar = new JToolBar();
		cancelButton = new ActionButton();
		tabs = new JTabbedPane();
		generalScroll = new JScrollPane();
		generalTable = new CashCutTable();
		orderScroll = new JScrollPane();
		orderTable = new CashCutTable();
		
		toolBar.setRollover(true);
		
		cancelButton.setFocusable(false);
		cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelButton.setText("cancel");
		cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Clicks go to cancelSelected, which picks the table by the selected tab.
		cancelButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){cancelSelected(e);}});
		toolBar.add(cancelButton);
		
		generalScroll.setViewportView(generalTable);
		
		tabs.addTab("general", generalScroll);
		
		orderScroll.setViewportView(orderTable);
		
		tabs.addTab("order", orderScroll);
		
		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		// Horizontally, the date panel and the toolbar share one row with a stretchable gap, which
		// pushes the toolbar to the right edge; the tabs span the full width. -2 and -1 are
		// GroupLayout.PREFERRED_SIZE and DEFAULT_SIZE.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(dateRange, -2, -1, -2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
						.addComponent(toolBar, -2, -1, -2))
					.addComponent(tabs))
				.addContainerGap())
		);
		// Vertically, the toolbar is fixed at 35 pixels and the tabs start at 351 pixels, taking
		// all extra height when the frame grows.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(toolBar, -2, 35, -2)
					.addComponent(dateRange, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(tabs, -1, 351, Short.MAX_VALUE)
				.addContainerGap())
		);
		this.pack();
	}
	/**
	 * Tab index 0 is the general tab because it was added first; any other index is treated as the
	 * order tab. With no selection the table returns -1, and the user is only asked to pick a row.
	 */
	private void cancelSelected(ActionEvent e)
    {
		if(tabs.getSelectedIndex()==0)
		{
			// cancelar la internal selected
			int row = generalTable.getSelectedRow();
			if(row < 0)
			{
				JOptionPane.showMessageDialog(getRootPane(), Message.INSTANCE.get("select row"));
				return;
			}
			try
			{
				GastoGeneral u = (GastoGeneral)generalModel.getRowObject(row);
				// Rows already in status "canceled" are not sent to the service again; the user
				// gets a message instead.
				if(!u.getStatus().equals("canceled"))
				{
					ExpenseService.cancel(u, AppContext.session.currentUser);
					JOptionPane.showMessageDialog(getRootPane(), Message.INSTANCE.get("expenses has been canceled"));
					// refreshRow reloads this row's object, and an event on the whole model makes
					// the table redraw, so the new status shows.
					generalModel.refreshRow(row);
					generalTable.tableChanged(new TableModelEvent((generalModel)));
				}
				else
					JOptionPane.showMessageDialog(getRootPane(), Message.INSTANCE.get("document is canceled"));
			}
			catch(AppException ae)
			{
				// If cancel throws, the success message and the refresh are skipped and the error
				// is shown instead.
				ExMessage.show(getRootPane(), ae);
			}
		}
		else 
		{
			// cancelar la internal selected
			int row = orderTable.getSelectedRow();
			if(row < 0)
			{
				JOptionPane.showMessageDialog(getRootPane(), Message.INSTANCE.get("select row"));
				return;
			}
			try
			{
				// Order-tab rows are GastoPedidoDeCompra objects; the steps match the general
				// branch.
				GastoPedidoDeCompra u = (GastoPedidoDeCompra)orderModel.getRowObject(row);
				if(!u.getStatus().equals("canceled"))
				{
					ExpenseService.cancel(u, AppContext.session.currentUser);
					JOptionPane.showMessageDialog(getRootPane(), Message.INSTANCE.get("expenses has been canceled"));
					orderModel.refreshRow(row);
					orderTable.tableChanged(new TableModelEvent(orderModel));
				}
				else
					JOptionPane.showMessageDialog(getRootPane(), Message.INSTANCE.get("document is canceled"));
			}
			catch(AppException ae)
			{
				ExMessage.show(getRootPane(), ae);
			}
		}
    }
	// implementations
	@Override
	public void onApply()
	{
		try
		{
			// Both queries use the same from/to dates and branch. If the second query throws, the
			// general model already holds new rows but neither table has been notified.
			generalModel.setRows(GastoGeneral.findByDateRange(dateRange.getFromDate(),dateRange.getToDate(),AppContext.session.currentBranch));
			orderModel.setRows(GastoPedidoDeCompra.findByDateRange(dateRange.getFromDate(),dateRange.getToDate(),AppContext.session.currentBranch));
			generalTable.tableChanged(new TableModelEvent(generalModel));
			orderTable.tableChanged(new TableModelEvent(orderModel));
		}
		catch(AppException e)
		{
			ExMessage.show(getRootPane(), e);
		}
	}
	// unesed implementations
	@Override
	public List<FilterField> getFields()
	{return null;}
	/**
	 * These FilterDataSource methods return null; this panel filters by date range alone.
	 */
	@Override
	public List<ComboItem> getValues(int fieldIndex)
	{return null;}
	@Override
	public List<FilterCondition> getFilters()
	{return null;}
	@Override
	public CellInfo getOptionPanel(int fieldIndex)
	{return null;}
	@Override
	public FilterLabel getLabel()
	{return null;}
	// GUI vars declaration
	private ActionButton cancelButton;
	private CashCutTable generalTable;
	private JScrollPane generalScroll;
	private JScrollPane orderScroll;
	private JToolBar toolBar;
	private CashCutTable orderTable;
	private QueryPanel dateRange;
	private JTabbedPane tabs;
	// tables models
	private GeneralExpenseTableModel generalModel;
	private PurchaseExpenseTableModel orderModel;
	// End of variables declaration                   

}
