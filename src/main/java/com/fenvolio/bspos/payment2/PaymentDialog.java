/*
 * Collects how a sale total is paid, through a table of payment rows (method plus amount) and the
 * print-copy counts, invoice-payment flag, pay date and observation shown on two tabs below it.
 * The constructor runs setupDialog, which builds the widgets in createComponents, binds a
 * PaymentAllocationTableModel to the table, loads defaults from the settings and seeds one
 * zero-amount cash row. Typing in the amount cell goes through cashField, whose caret listener
 * calls recalculate to refresh the paid and change figures and the note button; adding rows,
 * switching the method, applying notes and cash detail also end in a refresh. Accept, or Enter in
 * the table, runs validateAndClose, which checks paidTotal against totalAmount and the hitch,
 * stores the change on row 0 and disposes, after which callers read the results through the public
 * getters.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.bspos.pricing.BigDecimalCellEditor;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;

/**
 * The accepted flag set in validateAndClose and the rootPane used as the parent of every message
 * box are not declared here and come from the superclass chain.
 */
public class PaymentDialog extends BaseDialog {
   private ActionButton acceptButton;
	private ActionButton2 addButton;
	private CaptionLabel2 paymentCopiesLabel;
	private ActionButton cancelButton;
	private ActionButton2 cashDetailButton;
	private NumericField changeField;
	private CaptionLabel2 commandCopiesLabel;
	private SpinnerField commandCopiesSpinner;
	private CaptionLabel2 copiesLabel;
	private SpinnerField copiesSpinner;
	private CaptionLabel2 drinkCopiesLabel;
   private ComboBox additionalMethodCombo;
   /**
    * Column 1 of this table is the amount column: it gets the cashField editor, and focusTable and
    * onCashDetail both address it by that index.
    */
   protected CashCutTable table;
	private SpinnerField drinkCopiesSpinner;
   private ComboBox paymentMethodCombo;
   private NumericField hitchField;
	private CaptionLabel hitchLabel;
	private ActionButton2 noteButton;
	private CaptionLabel2 payDateLabel;
	private DateField payDateField;
	private NumericField paidField;
	private CheckBox invoicePaymentCheckBox;
	private JPanel payPanel;
	private JPanel additionalPanel;
	private JScrollPane scrollPane;
	private CaptionLabel2 observationLabel;
	private TextField observationField;
	private SpinnerField paymentCopiesSpinner;
	private CheckBox printCheckBox;
	private JTabbedPane tabbedPane;
	private CaptionLabel payLabel;
	private CaptionLabel totalLabel;
	private CaptionLabel changeLabel;
	private NumericField totalField;
	
	/**
	 * Null when the three-argument constructor is used. It is shown only in cash mode when
	 * positive, and validateAndClose in cash mode requires paidTotal to reach it whenever it is
	 * non-null.
	 */
	private BigDecimal	hitchAmount;
	/**
	 * Sum of the payable rows as last computed by recalculate; it is zero until the first
	 * recalculation and is not rounded.
	 */
	private BigDecimal 	paidTotal;
	/**
	 * paidTotal minus totalAmount, clamped to zero by recalculate after it has been displayed, and
	 * written onto row 0 by validateAndClose.
	 */
	private BigDecimal	changeAmount;

	/**
	 * Stays null when the dialog is built without an entity.
	 */
	private NoteSelectionDialog		noteDialog;
	/**
	 * Single editor component for the amount column. While a cell is being edited, its text is the
	 * live value that recalculate(true) uses in place of the row's stored amount.
	 */
	protected NumericField				cashField;
	private PaymentAllocationTableModel paymentTable;
	/**
	 * Decides the copies default, whether the hitch row is shown, whether the amount cell is
	 * prefilled with the total, and which acceptance rule validateAndClose applies.
	 */
	private boolean							cashMode;
	/**
	 * The amount that has to be covered. onPaymentMethodChanged resets it to originalTotal, which
	 * keeps the constructor's value.
	 */
	private BigDecimal					totalAmount;
	private BigDecimal					originalTotal;
	private SaleContext					entity;
	private CashDetailDialog			cashDetailDialog;
	/**
	 * These four fields are filled only when the print box is unchecked and are read back when it
	 * is checked again.
	 */
	private Integer						savedCopies;
	private Integer						savedPaymentCopies;
	private Integer						savedDrinkCopies;
	private Integer						savedCommandCopies;

	/**
	 * Passes a null hitch, so the hitch row stays hidden and the hitch check in validateAndClose
	 * is skipped.
	 */
	public PaymentDialog (boolean cashMode, BigDecimal total, SaleContext entity){
		this(null, cashMode, total, entity);
	}
	
	/**
	 * Every field is assigned before setupDialog runs, because setup reads totalAmount, cashMode,
	 * hitchAmount and entity.
	 */
	public PaymentDialog (BigDecimal hitchAmount, boolean cashMode, BigDecimal total, SaleContext entity){
		this.hitchAmount = hitchAmount;
		this.cashMode = cashMode;
		this.totalAmount = total;
		this.originalTotal = total;
		this.entity = entity;

		setupDialog();
	}
	
	/**
	 * Protected and called from the constructor, so an override runs before any subclass fields
	 * are initialised. An AppException at any step is shown to the user, and the steps after it
	 * are skipped.
	 */
	protected void setupDialog(){
		try {
			// Must come first, because every widget field is null until createComponents has run.
			createComponents();
		
			cashDetailDialog = new CashDetailDialog();

			// The model is attached to the table before it is bound and before setupColumns runs,
			// so the columns being configured already come from this model.
			paymentTable = new PaymentAllocationTableModel();
			table.setModel(paymentTable);
			paymentTable.bindTable(table);
			table.setupColumns();
			paidTotal = BigDecimal.ZERO;
			changeAmount = BigDecimal.ZERO;
			
	      // paidField shows the unscaled "0" of BigDecimal.ZERO, while the total is rounded
	      // half-up to two places, so 99.995 is shown as 100.00.
	      paidField.setText(paidTotal.toString());
	      totalField.setText(totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
	      changeField.setText(changeAmount.toString());
	      
			// The copies default comes from a different setting in cash mode than for a sale.
			if (cashMode){
	         copiesSpinner.setValue(AppContext.current.settings.getCashModeCopies());
			} else {
	         copiesSpinner.setValue(AppContext.current.settings.getSaleCopies());
			}
			paymentCopiesSpinner.setValue(AppContext.current.settings.getPaymentCopies());
			// The drink and command spinners are hidden unless the restaurant module is enabled,
			// but their values are still loaded from the settings, so getDrinkCopies and
			// getCommandCopies return them either way.
			boolean	showDrinkCopies = AppContext.modules
					.isEnabled("business restaurant");
			drinkCopiesLabel.setVisible(showDrinkCopies);
			drinkCopiesSpinner.setVisible(showDrinkCopies);
			commandCopiesLabel.setVisible(showDrinkCopies);
			commandCopiesSpinner.setVisible(showDrinkCopies);
			drinkCopiesSpinner.setValue(AppContext.current.settings.getDrinkCopies());
			commandCopiesSpinner.setValue(AppContext.current.settings.getCommandCopies());

			// This overrides the true set in createComponents. When invoice payment is disabled
			// the box and the pay date are only hidden, and isInvoicePayment still reports
			// whatever the box holds.
			invoicePaymentCheckBox.setSelected(AppContext.current.settings.isInvoicePaymentSelected());
			if (!AppContext.current.settings.isInvoicePaymentEnabled()){
				invoicePaymentCheckBox.setVisible(false);
				payDateLabel.setVisible(false);
				payDateField.setVisible(false);
			}

			// The hitch is displayed only in cash mode and only when it is above zero. A zero
			// hitch is hidden but still compared in validateAndClose, where any non-negative paid
			// total satisfies it.
			if ((cashMode) && (hitchAmount != null) && (hitchAmount.compareTo(BigDecimal.ZERO) > 0)){
	         hitchField.setText(hitchAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
	         
			} else {
				hitchLabel.setVisible(false);
				hitchField.setVisible(false);
			}
			
			// applyFormat is skipped when there is no current context, leaving the editor with the
			// default NumericField formatting.
			cashField = new NumericField();
			if (AppContext.current != null){
				cashField.applyFormat();
			}
			// Edits to the amount column go through cashField wrapped in BigDecimalCellEditor,
			// which is why its caret listener sees each keystroke.
			table.getColumnModel().getColumn(1).setCellEditor(new BigDecimalCellEditor(cashField));
			
			// The note button is labelled after the entity type, and any other SaleContext keeps
			// the text "note". The button is shown only if the note dialog reports notes.
			if (entity != null){
				noteDialog = createNoteDialog(entity);
				if (entity instanceof Cliente){
					noteButton.setText("credit note");
				} else if (entity instanceof Proveedor){				
					noteButton.setText("debit note");
				}
	   		noteButton.setVisible(noteDialog.hasNotes());
			}
			
	      // Without this permission the sale and payment copies spinners are disabled but keep
	      // their settings values. The drink and command spinners are not affected.
	      if (!AppContext.current.profile.hasPermission("sale, credit sell")){
	      	copiesLabel.setEnabled(false);
	      	copiesSpinner.setEnabled(false);
	      	paymentCopiesSpinner.setEnabled(false);
	      	paymentCopiesLabel.setEnabled(false);
	      }
	      
	      // Both combos receive the same methods from findAll, and both start on the cash method.
	      FormaDePago defaultPayment = FormaDePago.of(CashPaymentKind.CASH);
			for (FormaDePago method : (List<FormaDePago>) (List) FormaDePago.findAll()){
				paymentMethodCombo.addItem(method);
				additionalMethodCombo.addItem(method);
			}
			paymentMethodCombo.setSelectedItem(defaultPayment);
			additionalMethodCombo.setSelectedItem(defaultPayment);
			
			// The listener is added only after the default selection has been made, so setup does
			// not trigger onPaymentMethodChanged and replace the seeded row.
			paymentMethodCombo.addItemListener(new ItemListener(){ 
				public void itemStateChanged(ItemEvent ev){
					onPaymentMethodChanged(ev);
				}
			});
										
			// Enter in the table behaves exactly like the accept button.
			table.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent ev){
					if (ev.getKeyCode() == KeyEvent.VK_ENTER){
						validateAndClose();
					}
				}
			});

			// The caret moves on every keystroke, so the paid and change fields follow the typing
			// without waiting for the edit to be committed.
			cashField.addCaretListener(new CaretListener(){
				public void caretUpdate(CaretEvent e) {
					recalculate(true);
				}
			});
			
			// This seeded row becomes row 0: the row onPaymentMethodChanged replaces and the row
			// on which validateAndClose stores the change.
			paymentTable.addPayment(new PaymentEntry(BigDecimal.ZERO, FormaDePago.of(CashPaymentKind.CASH)));
			table.tableChanged(new TableModelEvent(paymentTable));

			table.requestFocusInWindow();
			
			// focusTable selects row 0, column 1, and the non-cash prefill below depends on that
			// selection.
			focusTable();

			
			// Localization runs after every caption and button text has been assigned in
			// createComponents.
			Basic.localize(this.getComponents());

			// pack sizes the window to the localized texts, and a null argument to
			// setLocationRelativeTo centres it on the screen.
			pack();
			setLocationRelativeTo(null);

			// In non-cash mode the selected cell, row 0 amount after focusTable, is prefilled with
			// the full original total, and the same value is mirrored in the editor field.
			if (!cashMode){
				table.setValueAt(originalTotal, table.getSelectedRow(), table.getSelectedColumn());
				cashField.setDecimal(originalTotal);
			}
			
		} catch (AppException ex){
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Builds the widgets, wires each button and checkbox to its handler and lays out three areas:
	 * the table, a two-tab pane and the accept and cancel buttons. The amount rows use a bold
	 * 28-point font.
	 */
	private void createComponents() {
		tabbedPane = new JTabbedPane();
		payPanel = new JPanel();
		paidField = new NumericField();
		hitchField = new NumericField();
		totalField = new NumericField();
		changeField = new NumericField();
		payLabel = new CaptionLabel();
		hitchLabel = new CaptionLabel();
		totalLabel = new CaptionLabel();
		changeLabel = new CaptionLabel();
		noteButton = new ActionButton2();
		printCheckBox = new CheckBox();
		paymentMethodCombo = new ComboBox();
		additionalPanel = new JPanel();
		payDateField = new DateField();
		invoicePaymentCheckBox = new CheckBox();
		payDateLabel = new CaptionLabel2();
		copiesSpinner = new SpinnerField();
		paymentCopiesSpinner = new SpinnerField();
		copiesLabel = new CaptionLabel2();
		paymentCopiesLabel = new CaptionLabel2();
		additionalMethodCombo = new ComboBox();
		addButton = new ActionButton2();
		cashDetailButton = new ActionButton2();
		drinkCopiesSpinner = new SpinnerField();
		drinkCopiesLabel = new CaptionLabel2();
		commandCopiesLabel = new CaptionLabel2();
		commandCopiesSpinner = new SpinnerField();
		observationField = new TextField();
		observationLabel = new CaptionLabel2();
		scrollPane = new JScrollPane();
		table = new CashCutTable();
		cancelButton = new ActionButton();
		acceptButton = new ActionButton();
	
		// Closing the window disposes it without passing through validateAndClose, so this class
		// never sets accepted on that path.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	
		tabbedPane.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);
		// A tab switch commits any open cell edit so the edited value is not left inside the
		// editor.
		tabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				onTabChanged(evt);
			}
		});
	
		// The four amount displays are read-only and are written only by setupDialog, recalculate
		// and onPaymentMethodChanged.
		paidField.setEditable(false);
		paidField.setForeground(new java.awt.Color(60, 166, 64));
		// Placeholder text, replaced by the real figures in setupDialog.
		paidField.setText("numericFieldT1");
		paidField.setFont(new java.awt.Font("Dialog", 1, 28));
	
		hitchField.setEditable(false);
		hitchField.setText("numericFieldT2");
		hitchField.setFont(new java.awt.Font("Dialog", 1, 28));
	
		totalField.setEditable(false);
		totalField.setForeground(new java.awt.Color(57, 105, 138));
		totalField.setText("numericFieldT3");
		totalField.setFont(new java.awt.Font("Dialog", 1, 28));
		totalField.setSelectionColor(new java.awt.Color(0, 0, 255));
	
		changeField.setEditable(false);
		changeField.setForeground(new java.awt.Color(255, 0, 0));
		changeField.setText("numericFieldT4");
		changeField.setFont(new java.awt.Font("Dialog", 1, 28));
	
		payLabel.setText("pay:");
		payLabel.setFont(new java.awt.Font("Dialog", 1, 28));
	
		hitchLabel.setText("hitch:");
		hitchLabel.setFont(new java.awt.Font("Dialog", 1, 28));
	
		totalLabel.setText("total:");
		totalLabel.setFont(new java.awt.Font("Dialog", 1, 28));
	
		changeLabel.setText("change:");
		changeLabel.setFont(new java.awt.Font("Dialog", 1, 28));
	
		noteButton.setText("note");
		noteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onNote(evt);
			}
		});
	
		// The box is checked before its listener is attached, so no event fires here. The first
		// event is therefore always an uncheck, which fills the saved values before any restore
		// reads them.
		printCheckBox.setSelected(true);
		printCheckBox.setText("print");
		printCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onPrintToggled(evt);
			}
		});
	
		// Pay tab layout: method combo and note button on the left, right-aligned captions, and
		// four fixed 283-pixel amount fields. The rows are paid with the method combo, hitch with
		// the note button, total, and change with the print box.
		javax.swing.GroupLayout payPanelLayout = new javax.swing.GroupLayout(payPanel);
		payPanel.setLayout(payPanelLayout);
		payPanelLayout
				.setHorizontalGroup(payPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								payPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												payPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																javax.swing.GroupLayout.Alignment.TRAILING,
																payPanelLayout
																		.createSequentialGroup()
																		.addGap(0,
																				0,
																				Short.MAX_VALUE)
																		.addComponent(
																				totalLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE))
														.addGroup(
																payPanelLayout
																		.createSequentialGroup()
																		.addGroup(
																				payPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								noteButton,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								paymentMethodCombo,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								268,
																								javax.swing.GroupLayout.PREFERRED_SIZE))
																		.addGap(0,
																				0,
																				Short.MAX_VALUE)
																		.addGroup(
																				payPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								payLabel,
																								javax.swing.GroupLayout.Alignment.TRAILING,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								hitchLabel,
																								javax.swing.GroupLayout.Alignment.TRAILING,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)))
														.addGroup(
																javax.swing.GroupLayout.Alignment.TRAILING,
																payPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				printCheckBox,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																				206,
																				Short.MAX_VALUE)
																		.addComponent(
																				changeLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												payPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																paidField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																283,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																hitchField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																283,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																totalField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																283,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																changeField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																283,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));
		payPanelLayout
				.setVerticalGroup(payPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								payPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												payPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																paidField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																payLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																paymentMethodCombo,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												payPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																hitchField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																hitchLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																noteButton,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												payPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																totalField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																totalLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												payPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																changeField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																changeLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																printCheckBox,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
	
		// The pay tab gets index 0, the index onCashDetail switches back to.
		tabbedPane.addTab("pay", payPanel);
	
		// setupDialog replaces this value with the one from the settings.
		invoicePaymentCheckBox.setSelected(true);
		invoicePaymentCheckBox.setText("invoice payment");
	
		payDateLabel.setText("pay date:");
	
		copiesLabel.setText("copies:");
	
		paymentCopiesLabel.setText("payment copies:");
	
		// The "+" button appends a row for the method chosen in additionalMethodCombo.
		addButton.setText("+");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onAddPayment(evt);
			}
		});
	
		cashDetailButton.setText("cash detail");
		cashDetailButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCashDetail(evt);
			}
		});
	
		drinkCopiesLabel.setText("drink copies:");
	
		commandCopiesLabel.setText("command copies:");
	
		observationLabel.setText("observation:");
	
		// Additional tab layout: the copies spinners with their captions, then the method combo
		// with the "+" and cash detail buttons, then the observation field. The invoice-payment
		// box and pay date sit on the right.
		javax.swing.GroupLayout additionalPanelLayout = new javax.swing.GroupLayout(additionalPanel);
		additionalPanel.setLayout(additionalPanelLayout);
		additionalPanelLayout
				.setHorizontalGroup(additionalPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								additionalPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												additionalPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addGroup(
																additionalPanelLayout
																		.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.LEADING,
																				false)
																		.addGroup(
																				additionalPanelLayout
																						.createSequentialGroup()
																						.addGroup(
																								additionalPanelLayout
																										.createParallelGroup(
																												javax.swing.GroupLayout.Alignment.TRAILING)
																										.addComponent(
																												copiesLabel,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												paymentCopiesLabel,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												drinkCopiesLabel,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												commandCopiesLabel,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.PREFERRED_SIZE))
																						.addPreferredGap(
																								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																						.addGroup(
																								additionalPanelLayout
																										.createParallelGroup(
																												javax.swing.GroupLayout.Alignment.LEADING,
																												false)
																										.addComponent(
																												paymentCopiesSpinner,
																												javax.swing.GroupLayout.Alignment.TRAILING,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												copiesSpinner,
																												javax.swing.GroupLayout.Alignment.TRAILING,
																												GroupLayout.PREFERRED_SIZE,
																												120,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												drinkCopiesSpinner,
																												javax.swing.GroupLayout.Alignment.TRAILING,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												commandCopiesSpinner,
																												javax.swing.GroupLayout.Alignment.TRAILING,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)))
																		.addComponent(
																				additionalMethodCombo,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE))
														.addGroup(
																additionalPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				observationLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(observationField, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												additionalPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																additionalPanelLayout
																		.createSequentialGroup()
																		.addGap(0,
																				221,
																				Short.MAX_VALUE)
																		.addGroup(
																				additionalPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addGroup(
																								javax.swing.GroupLayout.Alignment.TRAILING,
																								additionalPanelLayout
																										.createSequentialGroup()
																										.addComponent(
																												payDateLabel,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												javax.swing.GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												payDateField,
																												GroupLayout.PREFERRED_SIZE,
																												150,
																												GroupLayout.PREFERRED_SIZE))
																						.addComponent(
																								invoicePaymentCheckBox,
																								javax.swing.GroupLayout.Alignment.TRAILING,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)))
														.addGroup(
																additionalPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				addButton,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(
																				cashDetailButton,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)))
										.addContainerGap()));
		additionalPanelLayout
				.setVerticalGroup(additionalPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								additionalPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												additionalPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																additionalPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				invoicePaymentCheckBox,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				additionalPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								payDateField,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								payDateLabel,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)))
														.addGroup(
																additionalPanelLayout
																		.createSequentialGroup()
																		.addGroup(
																				additionalPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								copiesSpinner,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								copiesLabel,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				additionalPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								paymentCopiesSpinner,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								paymentCopiesLabel,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				additionalPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								drinkCopiesSpinner,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								drinkCopiesLabel,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				additionalPanelLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								commandCopiesSpinner,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								commandCopiesLabel,
																								javax.swing.GroupLayout.PREFERRED_SIZE,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE))))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												additionalPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																additionalMethodCombo,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																addButton,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																cashDetailButton,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												additionalPanelLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.CENTER)
														.addComponent(
																observationField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																observationLabel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												33,
												Short.MAX_VALUE)));
	
		// The additional tab gets index 1.
		tabbedPane.addTab("additional", additionalPanel);
	
		// The table sits in a scroll pane that the vertical group fixes at 130 pixels high.
		scrollPane.setViewportView(table);
	
		cancelButton.setText("cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCancel(evt);
			}
		});
	
		acceptButton.setText("accept");
		acceptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onAccept(evt);
			}
		});
	
		// Content pane layout: the table on top, the tabs below it, and accept then cancel aligned
		// to the right at the bottom.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout.createParallelGroup(
														javax.swing.GroupLayout.Alignment.TRAILING)
														.addGroup(
																layout.createSequentialGroup()
																		.addComponent(
																				acceptButton,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				cancelButton,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE))
														.addComponent(
																tabbedPane,
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																scrollPane,
																javax.swing.GroupLayout.Alignment.LEADING))
										.addContainerGap()));
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addContainerGap()
										.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(
												tabbedPane,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout.createParallelGroup(
														javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																cancelButton,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(
																acceptButton,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));
	
		// The window is packed here and again at the end of setupDialog, after localization may
		// have changed the texts.
		pack();
	}

	/**
	 * JTable.editingStopped takes the editor's value, stores it through setValueAt and removes the
	 * editor.
	 */
	private void onTabChanged(ChangeEvent evt) {
		table.editingStopped(null);
	}

	private void onCancel(ActionEvent evt) {
		cancelDialog();
	}

	private void onAccept(ActionEvent evt) {
		validateAndClose();
	}

	/**
	 * The open edit is committed before the note dialog opens. Nothing changes unless that dialog
	 * is accepted.
	 */
	private void onNote(ActionEvent evt) {
		table.editingStopped(null);
		noteDialog.setVisible(true);
		if (!noteDialog.isAccepted()){
			return;
		}
		
		// The pending amount uses the last recalculated paidTotal. For example, total 100 and paid
		// 60 gives 40 to allocate over the selected documents, while paid 100 or more adds no
		// rows.
		BigDecimal pend = totalAmount.subtract(paidTotal);
		if ((!noteDialog.getSelectedDocuments().isEmpty()) && (pend.compareTo(BigDecimal.ZERO) > 0)){
			paymentTable.addPayments(noteDialog.allocate(pend));
			table.tableChanged(new TableModelEvent(paymentTable));
			recalculate(false);
		}
	}

	/**
	 * Appends a row without replacing any, then refreshes the table, the totals and the focus.
	 */
	private void onAddPayment(ActionEvent evt) {
		FormaDePago met = (FormaDePago) additionalMethodCombo.getSelectedItem();
		
		// Codes not listed in this switch add no row, but the refresh after it still runs.
		switch (met.getCode()){
		case "01" : case "08" :
			paymentTable.addPayment(new PaymentEntry(met));
			break;
		// In cash mode the cheque dialog receives no amount, otherwise it receives totalAmount. A
		// row is added only when the dialog is accepted.
		case "02" :
			ChequeDialog dial2;
			if (cashMode){
				dial2 = new ChequeDialog(entity instanceof Cliente);
			} else {
	   		dial2 = new ChequeDialog(totalAmount, entity instanceof Cliente);
			}
   		dial2.setVisible(true);
   		if (dial2.isAccepted()){
   			paymentTable.addPayment(dial2.getPayment());
   		}
			break;
		// A row is added once the dialog closes, with amount zero and whatever getLastDigits
		// returns. The user then types the amount in the table.
		case "04" : case "28" : case "03" :
	   	LastDigitsDialog digd = new LastDigitsDialog();
			digd.setVisible(true);
			paymentTable.addPayment(new PaymentEntry(BigDecimal.ZERO, digd.getLastDigits(), met));
			break;
		}
		// recalculate(false) sums the stored amounts only, because no cell is being edited after
		// the refresh.
		table.tableChanged(new TableModelEvent(paymentTable));
		recalculate(false);
		focusTable();
	}

	/**
	 * Writes the cash-detail total into the cash row's amount and into the editor, selects that
	 * cell and returns to the pay tab. When there is no cash row the index equals the row count
	 * and nothing is written.
	 */
	private void onCashDetail(ActionEvent evt) {
		cashDetailDialog.setVisible(true);
		if (cashDetailDialog.isAccepted()){
			int indexOfCash = indexOfCash();
			if (indexOfCash < table.getRowCount()){
				table.setValueAt(cashDetailDialog.getTotal(), indexOfCash, 1);
				cashField.setDecimal(cashDetailDialog.getTotal());
				table.tableChanged(new TableModelEvent(paymentTable));
				table.changeSelection(indexOfCash, 1, false, false);
				tabbedPane.setSelectedIndex(0);
			}
		}
		// reset is called whether or not the dialog was accepted.
		cashDetailDialog.reset();
	}

	/**
	 * Unchecking saves the four spinner values and sets them to zero, and checking again restores
	 * them. For example, copies 2 and payment copies 1 go to 0 and 0, then back to 2 and 1, and
	 * any value typed while unchecked is lost.
	 */
	private void onPrintToggled(ItemEvent evt) {
		if (!printCheckBox.isSelected()){
			savedCopies =  (Integer) copiesSpinner.getValue();
			savedPaymentCopies = (Integer) paymentCopiesSpinner.getValue();
			savedDrinkCopies = (Integer) drinkCopiesSpinner.getValue();
			savedCommandCopies = (Integer) commandCopiesSpinner.getValue();
			copiesSpinner.setValue(0);
			paymentCopiesSpinner.setValue(0);
			drinkCopiesSpinner.setValue(0);
			commandCopiesSpinner.setValue(0);
		} else {
			copiesSpinner.setValue(savedCopies);
			paymentCopiesSpinner.setValue(savedPaymentCopies);
			drinkCopiesSpinner.setValue(savedDrinkCopies);
			commandCopiesSpinner.setValue(savedCommandCopies);
		}		
	}

	/**
	 * With ignoreSelection true (the caret listener), the selected row's stored amount is replaced
	 * by the live editor text. With false, every payable row counts at its stored amount, because
	 * p.equals(null) is false.
	 */
	protected void recalculate(boolean ignoreSelection){
		PaymentEntry selected = null;
		
		if (ignoreSelection){
			selected = (PaymentEntry) paymentTable.getPayment(table.getSelectedRow());
		}

		paidTotal = BigDecimal.ZERO;
		
		// Example: cash row selected and being retyped to 70, card row holding 30, gives 70 plus
		// 30, which is 100. With a blank editor the selected row contributes nothing.
		if (ignoreSelection && !cashField.isBlank()){ // the cell being edited; its row is left out below
			paidTotal = cashField.getDecimal();
		}
		// Only payable rows are summed, so rows that getAllRows returns but getPayableRows does
		// not are left out.
		for (PaymentEntry p : paymentTable.getPayableRows()){
			if (!p.equals(selected)){
				paidTotal = paidTotal.add(p.getAmount());
			}
		}

		// The note button is disabled once the total is covered: total 100 with paid 100 disables
		// it, and paid 99.99 enables it.
		if (paidTotal.compareTo(totalAmount) >= 0){
			noteButton.setEnabled(false);
		} else {
			noteButton.setEnabled(true);
		}
		
		// The change is shown before it is clamped. Total 100 with paid 80 shows -20.00 but stores
		// 0, while paid 120 shows and stores 20.
		changeAmount = paidTotal.subtract(totalAmount);
      paidField.setText(paidTotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
      changeField.setText(changeAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

      if (changeAmount.compareTo(BigDecimal.ZERO) < 0){
      	changeAmount = BigDecimal.ZERO;
      }
	}

	public BigDecimal getPaidTotal() {
		return paidTotal;
	}

	/**
	 * Never negative after recalculate, and zero before the first recalculation.
	 */
	public BigDecimal getChangeAmount() {
		return changeAmount;
	}

	/**
	 * Joins the kind key of each payable row with commas and then drops the trailing comma, so
	 * "k1,k2," becomes "k1,k2". At least one payable row is needed: with none, deleteCharAt(-1)
	 * throws StringIndexOutOfBoundsException.
	 */
	public String getPaymentIds() {
		StringBuilder sb = new StringBuilder();
		for (PaymentEntry p : paymentTable.getPayableRows()){
			sb.append(p.getKindKey()).append(",");
		}
		return sb.deleteCharAt(sb.length()-1).toString();
	}

	/**
	 * The spinner value is unboxed from Integer, so a spinner holding any other type throws
	 * ClassCastException. The same holds for the three getters below.
	 */
	public int getCopies() {
	   return (int) copiesSpinner.getValue();
	}
	
	public int getPaymentCopies() {
	   return (int) paymentCopiesSpinner.getValue();
	}

	public int getDrinkCopies() {
	   return (int) drinkCopiesSpinner.getValue();
	}

	public int getCommandCopies() {
	   return (int) commandCopiesSpinner.getValue();
	}

	/**
	 * The cast expects the field's value to be a Date.
	 */
	public Date getPayDate() {
		return (Date) payDateField.getValue();
	}

	/**
	 * The open edit is committed first so the last typed amount reaches the table model. Each
	 * rejection shows a message and puts the focus back on the amount cell.
	 */
	protected void validateAndClose() {
		table.editingStopped(null);
		
		// Cash mode accepts a paid total strictly below the total and at least the hitch. With
		// total 500 and hitch 100, 100 to 499.99 passes, while 500 or 80 is rejected.
		if (cashMode){
			if (paidTotal.compareTo(totalAmount) >= 0){
				JOptionPane.showMessageDialog(rootPane, Message.bundle.get("exceed cash"));
				focusTable();
				return;
			} else if ((hitchAmount != null) && (paidTotal.compareTo(hitchAmount) < 0)){
				JOptionPane.showMessageDialog(rootPane, Message.bundle.get("need cover hitch"));
				focusTable();
				return;
			}
		} else {
			// Outside cash mode the paid total must reach the total. Total 100 with 120 paid
			// passes and leaves a change of 20.
			if (paidTotal.compareTo(totalAmount) < 0){
				JOptionPane.showMessageDialog(rootPane, Message.bundle.get("insufficient cash"));
				focusTable();
				return;
			}
		}
		
		((PaymentEntry) paymentTable.getPayment(0)).setChange(changeAmount);
		// Reached only after the checks pass and after changeAmount has been written onto row 0.
		// Callers should read results only once accepted is set.
		accepted = true;
		dispose();
	}

	/**
	 * Selecting row 0, column 1 puts the next keystrokes into the first row's amount cell.
	 */
	private void focusTable() {
	   table.requestFocusInWindow();
	   table.changeSelection(0, 1, false, false);
	}

	/**
	 * Returns only the payable rows, the same set that recalculate and getPaymentIds use.
	 */
	public List<PaymentEntry> getPayments() {
		return paymentTable.getPayableRows();
	}

	/** Alias de {@link #getPayments()}. */
	public List<PaymentEntry> getPayment() {
		return getPayments();
	}

	/** Las copias del recibo de cada pago que se imprimen (alias de {@link #getPaymentCopies()}). */
	public int getPaymentMethod() {
		return getPaymentCopies();
	}

	/**
	 * Reflects the box state even when the box is hidden because invoice payment is disabled.
	 */
	public boolean isInvoicePayment() {
		return invoicePaymentCheckBox.isSelected();
	}
	
	/**
	 * Only the sale copies spinner is zeroed, and nothing happens for false. A null argument
	 * throws NullPointerException on unboxing.
	 */
	public void resetCopies(Boolean reset) {
		if (reset){
			copiesSpinner.setValue(0);
		}
	}

	protected String getDialogTitle() {
		return Basic.bundle.get("pay/payment");
	}

	/**
	 * Hook called from setupDialog while the constructor is still running. It relies on
	 * totalAmount, which the constructor assigns before setupDialog.
	 */
	protected NoteSelectionDialog createNoteDialog(SaleContext entity) {
		return new NoteSelectionDialog(entity, totalAmount);
	}

	// Row index of the cash payment; the row count when there is none.
	private int indexOfCash(){
		int i = 0;
		// Scans all rows, not only payable ones, and stops at the first row whose kind key equals
		// the cash key, so the returned value counts the rows before that match.
		for (Object row : paymentTable.getAllRows()){
			if (((PaymentEntry) row).getKindKey().equals(CashPaymentKind.CASH.getKey())){
				break;
			}
			i++;
		}
	return i;
	}

	/**
	 * Sets only the sale copies spinner. The value is not remembered for a later uncheck and
	 * recheck of print unless print is unchecked after this call.
	 */
	public void setCopies(int val) {
		copiesSpinner.setValue(val);
	}

	/**
	 * A combo change fires DESELECTED for the old item and SELECTED for the new one, so handling
	 * only SELECTED replaces row 0 once per change.
	 */
	private void onPaymentMethodChanged(ItemEvent ev) {
		if (ev.getStateChange() == ItemEvent.SELECTED){

			// The open edit is committed and the editor text cleared before row 0 is read, so the
			// replacement carries the committed amount.
			table.editingStopped(null);
			cashField.setText("");

			// The first row is the seeded row, or the row that replaced it on an earlier method
			// change.
			PaymentEntry p = (PaymentEntry) paymentTable.getPayment(0);

			FormaDePago met = (FormaDePago) paymentMethodCombo.getSelectedItem();

			// The total is reset to the original amount on every method change, and the display is
			// refreshed to match.
			totalAmount = originalTotal;
			totalField.setText(totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

			// A new entry is added for the chosen method and row 0 is removed. For codes 01, 08,
			// 04, 28 and 03 the amount carries over, while a cheque takes its amount from the
			// cheque dialog.
			switch (met.getCode()){
			case "01" : case "08" :
				paymentTable.addPayment(new PaymentEntry(p.getAmount(), met));
				paymentTable.removePayment(p);
				break;
			case "02" :
				ChequeDialog dial2;
				if (cashMode){
					dial2 = new ChequeDialog(entity instanceof Cliente);
				} else {
		   		dial2 = new ChequeDialog(totalAmount, entity instanceof Cliente);
				}
	   		dial2.setVisible(true);
	   		// If the cheque dialog is cancelled, row 0 stays as it was even though the combo now
	   		// shows the new method.
	   		if (dial2.isAccepted()){
	   			paymentTable.addPayment(dial2.getPayment());
	   			paymentTable.removePayment(p);
	   		}
				break;
			case "04" : case "28" : case "03" :
		   	LastDigitsDialog digd = new LastDigitsDialog();
				digd.setVisible(true);
				paymentTable.addPayment(new PaymentEntry(p.getAmount(), digd.getLastDigits(), met));
				paymentTable.removePayment(p);
				break;
			}
			// Same tail as onAddPayment: refresh the table, recalculate from stored amounts and
			// focus row 0's amount.
			table.tableChanged(new TableModelEvent(paymentTable));
			recalculate(false);
			focusTable();
		}
	}

	/**
	 * Returns the field's text exactly as typed; no trimming is applied here.
	 */
	public String getObservation() {
		return observationField.getText();
	}
}
