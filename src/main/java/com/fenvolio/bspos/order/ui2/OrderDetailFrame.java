/*
 * Shows one order in a dialog, lets the user edit its lines, and prints it, with every change
 * going through an OrderManager built around the given Pedido. The constructor opens an edit
 * session or a view session on the manager, depending on printOnSave. It then calls setUp, which
 * builds the components, connects the detail table model, and calls loadOrder to fill the header
 * and the lines. Double-clicking a row edits that line's observation or quantity, and confirming a
 * product in the lookup field adds a line. Accepting or closing the window ends the session with
 * the end call that matches the one begun.
 */
package com.fenvolio.bspos.order.ui2;

import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.m.productsearch.InventoryLookup;
import com.fenvolio.bspos.pricing.BigDecimalCellEditor;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.bspos.userpicker.UserSelector;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.logic.order.OrderManager;
import com.fenvolio.propsbs.logic.order.OrderReport;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class OrderDetailFrame extends BaseDialog implements ProductEntryListener {

    /**
     * A single QuantityDialog, created in setUp, is reused for both the quantity prompt in
     * editSelectedRow and the price prompt in onProductConfirmed.
     */
    private QuantityDialog valueDialog;
    /**
     * The rows of this model are replaced as a whole by loadOrder and by refreshTable.
     */
    private PedidoDetTableModel detailModel;
    private final OrderManager orderManager;
    /**
     * Chooses beginEdit/endEdit or beginView/endView; the constructor, closeDialog and
     * onWindowClosing all read it, so they stay paired.
     */
    private boolean printOnSave;

	/**
	 * Creates the order detail dialog.
	 */
	public OrderDetailFrame(boolean printOnSave, Pedido o) throws AppException {
        // The session is opened before setUp because setUp and loadOrder read the product source,
        // order and details from the manager.
        this.printOnSave = printOnSave;
        orderManager = new OrderManager(o, AppContext.current);
        if (printOnSave) {
            orderManager.beginEdit();
        } else {
            orderManager.beginView();
        }
		// setUp catches AppException itself and shows it, so the constructor still returns a
		// dialog when loading fails.
		setUp();
	}

	/**
	 * createComponents must run first, because every component field used below stays null until
	 * it does.
	 */
	private void setUp() {
		try {
			createComponents();
			valueDialog = new QuantityDialog();

			// The model keeps a reference to the manager, so in-cell edits of quantity and
			// assortment are sent to it rather than written to the row.
			detailModel = new PedidoDetTableModel(orderManager);
			table.setModel(detailModel);
			detailModel.install(table);
			// Adds 3 pixels to the default row height.
			table.setRowHeight(table.getRowHeight()+3);
            productField.addProductListener(this);
            productField.setQuantityVisible(true);
            // The lookup searches only the product source that the manager provides for this
            // order.
            productField.setProductSource(orderManager.getProductSource());

            // Columns 2 and 3 are quantity and price in PedidoDetTableModel, whose column class
            // for both is BigDecimal.
            table.getColumnModel().getColumn(2).setCellEditor(new BigDecimalCellEditor());
            table.getColumnModel().getColumn(3).setCellEditor(new BigDecimalCellEditor());
            Basic.localize(getComponents());

			pack();
			setLocationRelativeTo(null);
            
            // Only a double click (a click count of 2 or more) opens editing; single clicks just
            // select.
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() >= 2) {
                        editSelectedRow();
                    }
                }
            });
            
            // Runs last, because it fills detailModel, which must already be installed on the
            // table.
            loadOrder();
		}
		catch(AppException ex) { ExMessage.showDialog(rootPane, ex); }
	}
    
	/**
	 * Creates and lays out the components; the texts set on idField, dayOrderField, clientField
	 * and observationField are placeholders that loadOrder overwrites.
	 */
	private void createComponents() {

        numberSpinner = new DateField();
        employeeField = new UserSelector();
        productField = new InventoryLookup();
        toolBar = new JToolBar();
        printButton = new ActionButton();
        separator = new JToolBar.Separator();
        acceptButton = new ActionButton();
        idLabel = new CaptionLabel2();
        idField = new ValueLabel();
        dayOrderLabel = new CaptionLabel2();
        dayOrderField = new ValueLabel();
        dateLabel = new CaptionLabel2();
        clientLabel = new CaptionLabel2();
        clientField = new ValueLabel();
        codeLabel = new CaptionLabel2();
        observationField = new ValueLabel();
        scrollPane = new JScrollPane();
        table = new CashCutTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The order date is shown only and cannot be edited here.
        numberSpinner.setEnabled(false);

        productField.setSearchEnabled(true);

        toolBar.setRollover(true);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPrint(evt);
            }
        });
        toolBar.add(printButton);
        toolBar.add(separator);

        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        idLabel.setText("id:");

        idField.setText("id");

        dayOrderLabel.setText("day order:");

        dayOrderField.setText("day order");

        dateLabel.setText("date:");

        clientLabel.setText("client:");

        clientField.setText("client");

        codeLabel.setText("code:");

        observationField.setText("observation");

        scrollPane.setViewportView(table);

        // Rows, from top to bottom: labels and values for id, day order and date with the toolbar;
        // then client and observation; then the product lookup and employee picker; then the
        // table, which takes the remaining height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(dayOrderLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dayOrderField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(numberSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(productField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(clientField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(observationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(employeeField, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addComponent(scrollPane))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(numberSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dayOrderLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dayOrderField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(productField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(employeeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addContainerGap())
        );

        // setUp packs again after the model and row height are set, which gives the final size.
        pack();
    }

    /**
     * Accepting only ends the session through closeDialog; this handler does no separate save
     * step.
     */
    private void onAccept(ActionEvent evt) {
            closeDialog();
    }

    /**
     * A print format setting of "ticket" or "letter" decides the format directly; any other value
     * asks the user. OK_OPTION has the same value as YES_OPTION, so Yes gives a ticket, while No
     * or closing the prompt (CLOSED_OPTION) gives letter format.
     */
    private void onPrint(ActionEvent evt) {
        boolean printTicket;
        try {

            switch (AppContext.current.settings.getPrintFormat()) {
                case "ticket":
                    printTicket = true;
                    break;

                case "letter":
                    printTicket = false;
                    break;

                default:
                    printTicket = (JOptionPane.showConfirmDialog(rootPane,
                            Message.INSTANCE.translate("sure ticket format"),
                            Message.INSTANCE.translate("print type"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION);
                    break;
            }

            // Prints the manager's current order, so line changes made in this dialog are
            // included. Only PrintException is caught here.
            MainFrame.cashDrawer.print(printTicket, true, 1, orderManager.getOrder());

        } catch (PrintException pe) {
            ExMessage.showDialog(rootPane, pe);
        }
    }

    /**
     * Edits the line under the selected cell. The employee in the picker must be set, and it is
     * copied to the order before any change. Column 1 edits the line's observation, column 2 its
     * quantity, and other columns do nothing.
     */
    private void editSelectedRow() {
        try {
            int row = table.getSelectedRow();
            int col = table.getSelectedColumn();

            // An employee must be selected before a row can be edited
            if (employeeField.getSelectedUser() == null) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("entry supplier employee"));
                return;
            }

            // If the selected employee is different from the employee of the order
            // then update the order manager with the employee
            if ((orderManager.getOrder().getEmployee() == null && employeeField.getSelectedUser() != null)
                    || !orderManager.getOrder().getEmployee().equals(employeeField.getSelectedUser())) {
                orderManager.setEmployee(employeeField.getSelectedUser());
            }

            switch (col) {
                case 1:
                    ItemValue item = (ItemValue) detailModel.getRow(row);
                    LabelInputDialog labelInput = new LabelInputDialog();
                    labelInput.prepare("row observation", "observation", item.getObservation());
                    labelInput.setVisible(true);

                    // The observation is stored only if the dialog is accepted; cancelling leaves
                    // the line unchanged.
                    if (labelInput.isAccepted()) orderManager.setObservation(labelInput.getText(), item);
                    break;

                case 2:
                    // Relabels the shared dialog for quantity entry, since the same instance is
                    // also used to ask for a price.
                    valueDialog.setEntry("modify", "quantity");
                    valueDialog.setVisible(true);

                    if (valueDialog.isAccepted()) {
                        updateQuantity(valueDialog.getAmount(), (ItemValue) detailModel.getRow(row));
                        // Reloads the rows from the manager so the table shows the stored
                        // quantity.
                        refreshTable();
                    }
                    break;
            }
        } catch (AppException ex) {
            ExMessage.showDialog(rootPane, ex);
        }
    }

    /**
     * Sets accepted, then ends whichever session the constructor began; an AppException from
     * ending it is shown, not rethrown.
     */
    protected void closeDialog() {
        dispose();
        accepted = true;
        try {
            if (printOnSave) {
                orderManager.endEdit();
            } else {
                orderManager.endView();
            }
        } catch (AppException ae) {
            ExMessage.showDialog(rootPane, ae);
        }
    }

    @Override
    protected void onWindowClosing() {
        // Closing the window also ends the session, with the same pairing rule as closeDialog.
        super.onWindowClosing();
        try {
            if (printOnSave) {
                orderManager.endEdit();
            } else {
                orderManager.endView();
            }
        } catch (AppException ae) {
            ExMessage.showDialog(rootPane, ae);
        }
    }

    /**
     * Copies the header fields from the manager's order into the labels and the employee picker,
     * then loads the lines.
     */
    private void loadOrder() throws AppException {
        Pedido o = orderManager.getOrder();
        idField.setText(o.getId().toString());
        dayOrderField.setText(String.valueOf(o.getDayOrder()));
        numberSpinner.setValue(o.getDate());
        clientField.setText(o.getClient().getName());
		observationField.setText(o.getObservation());
        employeeField.setSelectedUser(o.getEmployee());
		
		// Replaces the order's details with what PedidoDet.forOrder returns, so the table shows
		// that list rather than whatever the order held before.
		o.setDetails(PedidoDet.forOrder(o));

		detailModel.setRows(o.getDetails());
        // A TableModelEvent built from the model alone marks all rows as changed, so the table
        // redraws completely.
        table.tableChanged(new TableModelEvent(detailModel));
	}

    @Override
    public void onProductChanged() {

    }

    @Override
    public void onProductConfirmed() {
        try {
                PriceOverride override = new PriceOverride(productField.getProductId(), productField.getQuantity(), null);
                // in manual price mode the price is asked for when none is known
                if (AppContext.current.priceMode.equals("manual") && override.getPrice() == null) {
                    valueDialog.setEntry("modify", "price");
                    valueDialog.setVisible(true);
                    if (!valueDialog.isAccepted()) return;
                    override.setPrice(valueDialog.getAmount());
                }
                orderManager.addProduct(override);
                refreshTable();
        } catch (AppException ex) {
            ExMessage.showDialog(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
	 * Updates row quantity
	 * @param quantity Quantity entered by the user
	 * @param item Order detail line item
	 * @throws AppException
	 */
	private void updateQuantity(BigDecimal quantity, ItemValue item) throws AppException {
		orderManager.changeQuantity(quantity, item);

		// saves the manager's own instance of the line item
		ItemValue stored = (ItemValue) orderManager.getDetails().get(orderManager.getDetails().indexOf(item));
		orderManager.saveDetail(stored);
    }
    
    
	/**
	 * Rebuilds the table from the manager's current detail list after any change made through the
	 * manager.
	 */
	private void refreshTable() {
		detailModel.setRows(orderManager.getDetails());
		table.tableChanged(new TableModelEvent(detailModel));
	}

	/**
	 * Wraps the single order in a one-element list and generates the report before returning it.
	 */
	public OrderReport createReport() throws AppException {
		OrderReport f = new OrderReport(Arrays.asList(new Pedido[]{orderManager.getOrder()}),
				AppContext.current.reportSettings);
		f.generate();

		return f;
	}

	/**
	 * Returns the manager's order, which is the same object whose fields are displayed.
	 */
	public Pedido getOrder() {
		return orderManager.getOrder();
	}
    
    @Override
    protected String defaultTitle() {
        return Basic.INSTANCE.translate("check order");
    }
    
    /**
     * These fields are assigned only in createComponents.
     */
    private ActionButton acceptButton;
    private ValueLabel clientField;
    private DateField numberSpinner;
    private ValueLabel dayOrderField;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private JToolBar.Separator separator;
    private JToolBar toolBar;
    private CaptionLabel2 idLabel;
    private ValueLabel idField;
    private CaptionLabel2 dayOrderLabel;
    private CaptionLabel2 dateLabel;
    private CaptionLabel2 clientLabel;
    private CaptionLabel2 codeLabel;
    private ValueLabel observationField;
    private ActionButton printButton;
    private InventoryLookup productField;
    private UserSelector employeeField;

}
