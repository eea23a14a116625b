/*
 * Shows a client's account statement in a Swing frame and lets the cashier act on it. Choosing a
 * client in the client panel calls notifyChanged, which reloads the ledger table with
 * StatementItem rows. Selecting a ledger row fills the three amount fields and the debit-note
 * table from that item. The toolbar actions all read the current selection: pay and compost go
 * through a payment dialog and ClientPaymentProcess, financing opens the sale's payment plan, and
 * cancel charge cancels the selected debit note after a permission check. A completed payment or
 * cancellation ends with a reload, so the tables show fresh rows.
 */
package com.fenvolio.bspos.ledger.view;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.collections.FinancingPlanFrame;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.sale.view.SaleDetailDialog;
import com.fenvolio.propsbs.service.DebitNoteService;
import com.fenvolio.propsbs.account.StatementItem;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.MultiplePaymentMethodException;
import com.fenvolio.propsbs.payment.process.ClientPaymentProcess;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Acts as the client panel's change listener, so a new client choice flows into reload.
 */
public class CustomerAccountFrame extends FormFrame implements ClientChangeListener{
	
	
    public CustomerAccountFrame() {
    	initializeFrame();
    }
    //------------------------------------------------------------------------
    // INITIALIZE FRAME
    //------------------------------------------------------------------------
    private void initializeFrame(){

    	// Must run first, because the tables and the client panel stay null until createComponents
    	// builds them.
    	createComponents();
        
        transactionModel = new LedgerTableModel();
        transactionTable.setModel(transactionModel);
        // Called after setModel, so the table already holds the model's columns when they are
        // configured.
        transactionModel.configureColumns(transactionTable);
        
        debitNoteModel = new DebitNoteTableModel();
        debitNoteTable.setModel(debitNoteModel);
        debitNoteModel.configureColumns(debitNoteTable);
        
        // From here on the client panel reports client changes through notifyChanged.
        clientSelector.setChangeListener(this);
        
        // Pinned at 550 by 84, which matches the fixed 550 width the layout gives the panel.
        clientSelector.setPreferredSize(new Dimension(550, 84));
        clientSelector.setMaximumSize(new Dimension(550, 84));
        clientSelector.setMinimumSize(new Dimension(550, 84));
        
        // Only the client id field is in the focus order.
        FocusOrder focusOrder = new FocusOrder();
        focusOrder.add(clientSelector.getIdField());
        setFocusTraversalPolicy(focusOrder);
        
        // Runs after createComponents, so the button and label texts set there already exist when
        // they are translated.
        Basic.translateComponents(this.getComponents());
        
        pack();
        
        // The listener is added after pack, so it only reacts to selections made by the user or by
        // reload.
        transactionTable.getSelectionModel().addListSelectionListener(new RowSelectionListener());
        
        transactionTable.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent mouseEvent) {
				// Single clicks only select the row; a double click or more opens the document.
				if(mouseEvent.getClickCount() < 2) return;
				showSelectedDocument();
			}
		});
        
    }
    //------------------------------------------------------------------------
    //TABLE SELECTION LISTENER
    //------------------------------------------------------------------------
    private class RowSelectionListener implements ListSelectionListener {
		/**
		 * Fills the amount fields and the debit-note table from the newly selected ledger row.
		 */
		public void valueChanged(ListSelectionEvent e) {
			int row = transactionTable.getSelectedRow();
			// Events fired while the selection is still moving are skipped, and so is the empty
			// selection (row -1). Only a settled selection of a real row goes on.
			if(!(!e.getValueIsAdjusting() && row >= 0)) return;
			StatementItem statementItem = (StatementItem)transactionModel.getRow(row);
			// Amounts are rounded half-up to two places, so a value of 12.345 shows as 12.35.
			todayPayField.setText( statementItem.getTodayPayment().setScale(2, RoundingMode.HALF_UP).toString());
			saveUpField.setText( statementItem.getSavings().setScale(2, RoundingMode.HALF_UP).toString());
			mustPayField.setText( statementItem.getMustPay().setScale(2, RoundingMode.HALF_UP).toString());
			// The debit-note rows are replaced with the selected item's notes, and a full change
			// event makes the table redraw them.
			debitNoteModel.setRows(statementItem.getDebitNotes());
			debitNoteTable.tableChanged(new TableModelEvent(debitNoteModel));
		}
	}
    //------------------------------------------------------------------------
    // UPDATE UI
    //------------------------------------------------------------------------
    @Override
    public void notifyChanged(){
		// A load failure is shown in a dialog instead of being passed back to the client panel.
		try {
			reload();
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
    //------------------------------------------------------------------------
    // RELOAD TABLE
    //------------------------------------------------------------------------
    private void reload() throws AppException {
    	
    	// With no client chosen, the tables and fields keep whatever they showed before.
    	Cliente cliente = clientSelector.getClient();
		if(cliente == null){
			return;
		}
		
		//retrieve data
		
		transactionModel.clear();
    	// The model is cleared first, then the rows from both lookups are appended in this order.
    	transactionModel.addAll(StatementItem.findByClient(cliente));
    	transactionModel.addAll(StatementItem.findByClient(clientSelector.getClient(), AppContext.session));
    	transactionTable.tableChanged(new TableModelEvent(transactionModel));
    	
    	// Selecting row 0 fires RowSelectionListener, which fills the fields and the debit-note
    	// table. This happens after every reload, whichever row was selected before.
    	if(!transactionModel.isEmpty()){
    		transactionTable.changeSelection(0, 0, false, false);
    	}else{
    		//clear debit note table
    		debitNoteModel.clear();
    		//clear payment labels
    		todayPayField.setText("0.00");
    		saveUpField.setText("0.00");
    		mustPayField.setText("0.00");
    	}
	}
    //------------------------------------------------------------------------
    // PAYMENT BUTTONS
    //------------------------------------------------------------------------
    private void onPayClicked(ActionEvent evt){
    	// Plain payment of the selected row.
    	makePayment(false);
    }
    private void onCompostClicked(ActionEvent evt){
    	// Same path as pay, with the compost flag set. The flag goes to both the payment dialog
    	// and ClientPaymentProcess.
    	makePayment(true);
    }
    /**
     * Pays the selected ledger row through the payment dialog, records it, then opens the drawer
     * and prints if configured.
     */
    private void makePayment(boolean compost){
    	
    	//check selected
    	
    	int row = transactionTable.getSelectedRow();
    	// Nothing happens without a selected row.
    	if(row < 0) return;
       
    	try {
    		
        	//make payment
        	
        	StatementItem statementItem = (StatementItem)transactionModel.getRow(row);
        	// A today payment of 0.00 or below shows a message and stops before any dialog opens.
        	if(statementItem.getTodayPayment().compareTo(BigDecimal.ZERO) <= 0){
        		JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.GetText("not zero payment"));
        		return;
        	}

        	PaymentDialog paymentDialog = new PaymentDialog(compost, statementItem.getTodayPayment(), statementItem.getClientName());
	        paymentDialog.setVisible(true);
	    	// isAccepted is read once setVisible returns; a cancelled dialog returns here without
	    	// a reload.
	    	if(!paymentDialog.isAccepted()) return; //cancelled
	    	
	    	// Records the payments entered in the dialog against the statement item and returns
	    	// the resulting Pago list, which is used for printing.
	    	ClientPaymentProcess pas = new ClientPaymentProcess(compost, statementItem, paymentDialog.getPayments(), AppContext.session);
	    	List<Pago> xxPago = pas.execute();
	    	
	    	//open cach drawer

	        if(AppContext.settings.getBoolean("open cash drawer")){
	          MainFrame.cashDrawer.openDrawer();
	        }
	        
	    	//print

	        int nCopies = paymentDialog.getPaymentCopies();
	        
	        // Zero copies skips printing. Otherwise each returned Pago is printed with the same
	        // copy count and client name.
	        if(nCopies > 0){
	        	for (Pago tPago : xxPago) {
	        		MainFrame.cashDrawer.printPayment(true, true, nCopies, tPago, statementItem.getClientName());
	        	}
	        }
	        
		}catch (MultiplePaymentMethodException e) {
			JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.GetText("cant make payment with multiple method of payment"));
		}catch (AppException e) {
			ExMessage.show(rootPane, e);
		}
    	
    	//reload
    	
        try {
			// Runs after a completed payment and after either caught exception, so the table shows
			// whatever the process stored.
			reload();
		} catch (AppException e) {
			ExMessage.show(rootPane, e);
		}
    	
    }
    //------------------------------------------------------------------------
    // OPEN FINANCING
    //------------------------------------------------------------------------
    private void openFinancing(ActionEvent evt){
    	int row = transactionTable.getSelectedRow();
    	if(row < 0) return;
    	StatementItem statementItem = (StatementItem)transactionModel.getRow(row);
    	// Only sale rows open the financing frame; other row types do nothing.
    	if(statementItem.isSale()){
    		final Venta venta = statementItem.getSale();
    		// A sale without a payment plan has nothing to show.
    		if(venta.getPaymentPlan() == null){
    			return;
    		}
    		FinancingPlanFrame ventaPlanPago = new FinancingPlanFrame(venta);
    		ventaPlanPago.setVisible(true);
    	}
    }
    //------------------------------------------------------------------------
    // CANCEL CHARGE 
    //------------------------------------------------------------------------
    private void cancelCharge(ActionEvent evt){
    	
    	//selected row
    	
    	int row = debitNoteTable.getSelectedRow();
    	if(row < 0) return;
    	
  		try {
	      	        		
      		ClienteNotaCargo clienteNotaCargo = (ClienteNotaCargo)debitNoteModel.getRow(row);
	        	
	    	// A debit note that already has applications is refused with a message.
	    	if(!clienteNotaCargo.getApplications().isEmpty()){
	    		JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.GetText("document with applications"));
	    		return;
	    	}
	    	
	    	// The first argument describes the note (its id and client) for the permission prompt.
	    	// The second is the permission being asked for.
	    	boolean hasPermission = LoginDialog.hasPermission(
	    			Basic.INSTANCE.GetText("debit note") + " " + "ID:" + clienteNotaCargo.getId() + ", " + Basic.INSTANCE.GetText("client") + ": " + clienteNotaCargo.getClient(),
	    			"customer, cancel debit note");
	      	if(!hasPermission) return;
	      		
    		//cancel
    		
	    	DebitNoteService svcClienteNotaCargo = new DebitNoteService(AppContext.session);
	    	// Cancellation goes through DebitNoteService with the shared session.
	    	svcClienteNotaCargo.cancel(clienteNotaCargo);
	    	
	    	JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.GetText("debit note has been cenceled"));
	    	
	    	// Reloading reselects ledger row 0, which also refreshes the debit-note table and the
	    	// amount fields.
	    	reload();
	    	
    		
    	} catch (AppException e) {
    		ExMessage.show(rootPane, e);
    	}
    	
    }

    /**
     * Holds the StatementItem rows of the current client.
     */
    private LedgerTableModel transactionModel;
    /**
     * Holds the ClienteNotaCargo rows of the selected ledger item; RowSelectionListener replaces
     * them on each selection.
     */
    private DebitNoteTableModel debitNoteModel;

    private ActionButton2 cancelChargeButton;
    private CashCutTable debitNoteTable;
    private ClientPanel clientSelector;
    private ActionButton compostButton;
    private CashCutTable transactionTable;
    private ActionButton2 financingButton;
    /**
     * The three amount fields are read-only and only change through selection or reload.
     */
    private NameField todayPayField;
    private JScrollPane transactionScroll;
    private JScrollPane debitNoteScroll;
    private JToolBar.Separator cancelSeparator;
    private JToolBar.Separator compostSeparator;
    private JToolBar mainToolBar;
    private JToolBar actionToolBar;
    private NameField mustPayField;
    private ActionButton payButton;
    private NameField saveUpField;
    private CaptionLabel todayPayLabel;
    private CaptionLabel saveUpLabel;
    private CaptionLabel mustPayLabel;
    
    /**
     * Builds the widgets, connects each button to its handler and lays out the frame.
     */
    private void createComponents() {

        clientSelector = new ClientPanel();
        mainToolBar = new JToolBar();
        cancelChargeButton = new ActionButton2();
        cancelSeparator = new JToolBar.Separator();
        financingButton = new ActionButton2();
        transactionScroll = new JScrollPane();
        transactionTable = new CashCutTable();
        debitNoteScroll = new JScrollPane();
        debitNoteTable = new CashCutTable();
        todayPayLabel = new CaptionLabel();
        saveUpLabel = new CaptionLabel();
        mustPayLabel = new CaptionLabel();
        todayPayField = new NameField();
        saveUpField = new NameField();
        mustPayField = new NameField();
        actionToolBar = new JToolBar();
        compostButton = new ActionButton();
        compostSeparator = new JToolBar.Separator();
        payButton = new ActionButton();

        // The client panel hides its add button and shows the address and endorsement.
        clientSelector.setAddButtonVisible(Boolean.FALSE);
        clientSelector.setAddressVisible(Boolean.TRUE);
        clientSelector.setEndorsementVisible(Boolean.TRUE);

        mainToolBar.setRollover(true);

        cancelChargeButton.setFocusable(false);
        cancelChargeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelChargeButton.setText("cancel charge");
        cancelChargeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelChargeButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		cancelCharge(evt);
        	}
        });
        mainToolBar.add(cancelChargeButton);
        mainToolBar.add(cancelSeparator);

        financingButton.setFocusable(false);
        financingButton.setHorizontalTextPosition(SwingConstants.CENTER);
        financingButton.setText("financing");
        financingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        financingButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		openFinancing(evt);
        	}
        });
        mainToolBar.add(financingButton);

        transactionScroll.setViewportView(transactionTable);

        debitNoteScroll.setViewportView(debitNoteTable);

        todayPayLabel.setText("if pay today:");

        saveUpLabel.setText("save up:");

        mustPayLabel.setText("must pay:");

        todayPayField.setEditable(false);
        // Green text for the two amounts that can be paid or saved; must-pay uses red below.
        todayPayField.setForeground(new Color(0, 255, 51));
        todayPayField.setHorizontalAlignment(SwingConstants.TRAILING);

        saveUpField.setEditable(false);
        saveUpField.setForeground(new Color(0, 255, 51));
        saveUpField.setHorizontalAlignment(SwingConstants.TRAILING);

        mustPayField.setEditable(false);
        mustPayField.setForeground(new Color(255, 51, 51));
        mustPayField.setHorizontalAlignment(SwingConstants.TRAILING);

        actionToolBar.setRollover(true);

        compostButton.setText("compost");
        compostButton.setFocusable(false);
        compostButton.setHorizontalTextPosition(SwingConstants.CENTER);
        compostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        compostButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		onCompostClicked(evt);
        	}
        });
        actionToolBar.add(compostButton);
        actionToolBar.add(compostSeparator);

        payButton.setText("pay");
        payButton.setFocusable(false);
        payButton.setHorizontalTextPosition(SwingConstants.CENTER);
        payButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        payButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		onPayClicked(evt);
        	}
        });
        actionToolBar.add(payButton);

        // The client panel is fixed at 550 wide and the ledger at 150 high. Only the debit-note
        // table grows vertically, from 216.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(todayPayLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(saveUpLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(mustPayLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(todayPayField, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                            .addComponent(saveUpField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(mustPayField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(mainToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(debitNoteScroll)
                .addGap(6, 6, 6))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(transactionScroll)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(mainToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(todayPayField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(todayPayLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(saveUpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(saveUpLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(mustPayField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(mustPayLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(transactionScroll, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(debitNoteScroll, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Opens the detail dialog of the selected ledger row on a double click; only sale rows have
     * one.
     */
    private void showSelectedDocument(){
    	 int rowIndex = transactionTable.getSelectedRow();
    	 if(rowIndex < 0) return;
         StatementItem retrieveLedgerItem = (StatementItem)transactionModel.getRow(rowIndex);
         if(retrieveLedgerItem.isSale()){
         	try {
         		SaleDetailDialog saleDialog = new SaleDetailDialog(retrieveLedgerItem.getSale());
         		saleDialog.setVisible(true);
 			} catch (AppException e) {
 				ExMessage.show(rootPane, e);
 			}
         }
    }

}
