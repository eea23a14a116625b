/*
 * Builds a dialog where the current cashier counts cash on hand and records a partial cut. The
 * constructor lays out a bill-and-coin count grid, a payment-form amount table and a scrollable
 * summary of the period from the cut's start date to now, then fills the summary and table from
 * CajaDet and Venta queries. Typing in any count field recomputes the counted cash and writes it
 * into the table's cash row. The toolbar button checks the amounts against the running balance,
 * creates the RetiroParcial through CashCutQuery, may print a ticket, closes the dialog and, when
 * the context branch has report emails, exports two PDFs and mails them from a background
 * SwingWorker.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.common.error.AppException;
import com.fenvolio.common.mail.Attachment;
import com.fenvolio.common.mail.MailException;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.pricing.BigDecimalCellEditor;
import com.fenvolio.bspos.report2.FormFactory;
import com.fenvolio.bspos.report2.ListTableBinding;
import com.fenvolio.bspos.report2.PieChartData;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.cash.CashCutQuery;
import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsbs.cash.PaymentAmount;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.text.Inote;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterSet;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.form.FocusOrder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TableModelEvent;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Every widget is a field because initialize, the listeners and performCut all read them after
 * buildComponents creates them. seeAmountCalculate and denominationModel are the state shared by
 * loading, counting and cutting.
 */
public class PartialCutFrame extends BaseDialog {

	private CaptionLabel2                               lblPeriod;
	private CaptionLabel2                               lblUser;
	private PieChartData                                salesByCategory;
	private ListTableBinding                            salesPanel;
	private ListTableBinding                            cashierMovements;
	private CaptionLabel2                               lblFinalBalance;
	private CaptionLabel2                               lblTotalSale;
	private CaptionLabel2                               lblSaleCount;
	private ListTableBinding                            inputMovements;
	private ListTableBinding                            withdrawalMovements;
	private ListTableBinding                            expenseMovements;
	/**
	 * Holds one row per payment-form total added by loadSummary. The counted cash is written into
	 * its cash row, and getPayments supplies the amounts passed to the cut.
	 */
	private PaymentFormModel                            denominationModel;
	/**
	 * Read from the profile permission in initialize before the model is built and before
	 * loadSummary runs. When false, the cashier movement table, the three movement tables, the
	 * sales table, the final balance and the total sale are never filled. confirmAmounts then
	 * accepts any non-negative total without prompting, and performCut reports the adjustment
	 * after the cut instead.
	 */
	private boolean seeAmountCalculate;
	/**
	 * Count fields, one per denomination. Each calls onCaretUpdate on every caret event, so the
	 * counted total is recomputed while the cashier types.
	 */
	private IntegerField fieldBill1000;
	private IntegerField fieldBill100;
	private IntegerField fieldBill200;
	private IntegerField fieldBill20;
	private IntegerField fieldBill500;
	private IntegerField fieldBill50;
	/**
	 * Branch the cut is recorded for. It starts at the context branch and follows the chosen
	 * user's branch through onUserChanged.
	 */
	private ComboBox branchCombo;
	/**
	 * When selected, the cut is made for the user chosen in userCombo. initialize locks it on when
	 * the branch requires binding.
	 */
	private CheckBox bindCheckBox;
	private ComboBox userCombo;
	private IntegerField fieldCoin01;
	private IntegerField fieldCoin02;
	private IntegerField fieldCoin05;
	private IntegerField fieldCoin10;
	private IntegerField fieldCoin1;
	private IntegerField fieldCoin20;
	private IntegerField fieldCoin2;
	private IntegerField fieldCoin5;
	/**
	 * Shows denominationModel. Its column 1 holds the amounts and is edited with a BigDecimal
	 * editor.
	 */
	private CashCutTable denominationTable;
	private JPanel billsPanel;
	private JScrollPane tableScroll;
	private JToolBar toolBar;
	private CaptionLabel2 lbl1000Bill;
	private CaptionLabel2 lbl2Coin;
	private CaptionLabel2 lbl1Coin;
	private CaptionLabel2 lbl05Coin;
	private CaptionLabel2 lbl02Coin;
	private CaptionLabel2 lbl01Coin;
	private CaptionLabel2 onLabel;
	private CaptionLabel2 lbl500Bill;
	private CaptionLabel2 lbl200Bill;
	private CaptionLabel2 lbl100Bill;
	private CaptionLabel2 lbl50Bill;
	private CaptionLabel2 lbl20Bill;
	private CaptionLabel2 lbl20Coin;
	private CaptionLabel2 lbl10Coin;
	private CaptionLabel2 lbl5Coin;
	private JPanel summaryPanel;
	/**
	 * The only control that starts performCut.
	 */
	private ActionButton makePartialButton;
	private JScrollPane summaryScroll;
	/**
	 * Mails the two PDFs for the context branch by delegating to the branch-taking overload.
	 */
	public static void sendReport(byte[] partialPdf, byte[] totalsByProductPdf, RetiroParcial partialCut)
		throws AppException {
		sendReport(partialPdf, totalsByProductPdf, partialCut, AppContext.current.branch);
	}

	/**
	 * Sends both PDFs as attachments to the branch's report addresses. If either array is null or
	 * empty, it throws before any mail work is done. Each of the three mail exception types is
	 * logged and rethrown as an AppException with its own message key.
	 */
	private static void sendReport(byte[] partialPdf, byte[] totalsByProductPdf, RetiroParcial partialCut, Sucursal branch)
		throws AppException {
		if (partialPdf != null && partialPdf.length != 0 && totalsByProductPdf != null && totalsByProductPdf.length != 0) {
			try {
				List<Attachment> attachments = new ArrayList<>();
				// The attachment name embeds partialCut.toString(), so the file name depends on
				// how RetiroParcial renders itself.
				attachments.add(new Attachment(Message.bundle.get("partial cut") + ": " + partialCut.toString() + ".pdf", partialPdf, "application/pdf"));
				attachments.add(new Attachment(Message.bundle.get("totals by product") + ".pdf", totalsByProductPdf, "application/pdf"));
				// The subject combines the label with the cut's user, and the body is the bare
				// label.
				BranchMailer.send(
					branch,
					attachments,
					Message.bundle.get("partial cut") + " " + partialCut.getUser(),
					Message.bundle.get("partial cut"),
					branch.getReportEmails());
			} catch (AuthenticationFailedException ex) {
				// AuthenticationFailedException is a subclass of MessagingException, so it must be
				// caught first; otherwise the compiler rejects the later catch as unreachable.
				Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
				throw new AppException("email authentication failed");
			} catch (MessagingException ex) {
				Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
				throw new AppException("email service cant connect");
			} catch (MailException ex) {
				Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
				throw new AppException(ex.getMessage());
			}
		} else {
			// Reached when either PDF is missing or empty, and nothing is sent.
			throw new AppException("cant generate report");
		}
	}

	/**
	 * All building and loading happens here. If initialize throws an AppException, no dialog
	 * instance is returned to the caller.
	 */
	public PartialCutFrame() throws AppException {
		initialize();
	}

	/**
	 * Inicialización de componentes
	 */
	private void initialize() throws AppException { 
		// Must run first, because every following step uses the fields it creates.
		buildComponents();
		// Llenar combo de usuarios
		if(AppContext.current.branch.isUserBindRequired()) {
			// When binding is required, the checkbox is locked on so every cut names a user.
			// Otherwise the combo starts hidden until onBindToggled shows it.
			bindCheckBox.setEnabled(false);
			bindCheckBox.setSelected(true);
			userCombo.setVisible(true);
		} else {
			userCombo.setVisible(false);
		}
		// A leading null entry lets the combo show no user. performCut refuses it when binding is
		// on.
		userCombo.addItem(null);

		// The current user is skipped, so it can never be chosen as the bound user. The double
		// cast only changes the list's generic type.
		for(Usuario user:(List<Usuario>) (List) Usuario.findAll()) {
			if(!user.equals(AppContext.current.user)) {
				userCombo.addItem(user);
			}
		}

		// Lists every branch and selects the context branch. This is set before the bound user is
		// selected below, so onUserChanged already has the branch list to pick from.
		branchCombo.setModel(new DefaultComboBoxModel(Sucursal.findAll().toArray()));
		branchCombo.setSelectedItem(AppContext.current.branch);

		// A preset bound user is preselected. The item listener then moves the branch combo to
		// that user's branch through onUserChanged.
		if(AppContext.current.user.getBoundUser()!=null) {
			userCombo.setSelectedItem(AppContext.current.user.getBoundUser());
		}

		// A scroll step of 20 pixels per unit moves the long summary panel at a usable speed.
		summaryScroll.getVerticalScrollBar().setUnitIncrement(20);
		// Capturar el orden de los cuadros de texto
		FocusOrder order=new FocusOrder();
		order.addComponent(fieldBill1000);
		order.addComponent(fieldBill500);
		order.addComponent(fieldBill200);
		order.addComponent(fieldBill100);
		order.addComponent(fieldBill50);
		order.addComponent(fieldBill20);
		order.addComponent(fieldCoin20);
		order.addComponent(fieldCoin10);
		order.addComponent(fieldCoin5);
		order.addComponent(fieldCoin2);
		order.addComponent(fieldCoin1);
		order.addComponent(fieldCoin05);
		order.addComponent(fieldCoin02);
		order.addComponent(fieldCoin01);
		// Asignar el orden al formulario
		setFocusTraversalPolicy(order);
		// Runs before the summary rows below are added; those rows take their text straight from
		// Basic.bundle.
		Basic.translateComponents(getComponents());

		// Construir panel
		summaryPanel.setLayout(new GridBagLayout());
		// Replaces the placeholder GroupLayout from buildComponents. The first integer in each
		// FormFactory call is the grid row. Rows 0 to 15 stack the period, user, cashier
		// movements, three totals, the chart, the sales table and the input, withdrawal and
		// expense tables.
		GridBagConstraints cons=new GridBagConstraints();
		// The same constraints object is passed to every row, giving each one 10-pixel side
		// margins and a 20-pixel bottom margin.
		cons.insets=new Insets(0, 10, 20, 10);
		lblPeriod=FormFactory.addLabel(0, summaryPanel, cons);
		lblUser=FormFactory.addLabel(1, summaryPanel, cons);
		FormFactory.addTitle(2, Basic.bundle.get("cashier movements"), summaryPanel, cons);
		cashierMovements=FormFactory.createMovementsTable(true);
		FormFactory.addComponent(3, cashierMovements.getView(), summaryPanel, cons);
		lblFinalBalance=FormFactory.addField(4, Basic.bundle.get("final balance"), summaryPanel, cons);
		lblTotalSale=FormFactory.addField(5, Basic.bundle.get("total sale"), summaryPanel, cons);
		lblSaleCount=FormFactory.addField(6, Basic.bundle.get("sale numbers"), summaryPanel, cons);
		FormFactory.addTitle(7, Basic.bundle.get("sales by category"), summaryPanel, cons);
		salesByCategory=FormFactory.createPieChart(summaryPanel);
		FormFactory.addComponent(8, salesByCategory.getChartView(), summaryPanel, cons);
		salesPanel=FormFactory.createTable();
		FormFactory.addComponent(9, salesPanel.getView(), summaryPanel, cons);
		FormFactory.addTitle(10, Basic.bundle.get("input"), summaryPanel, cons);
		inputMovements=FormFactory.createTable();
		FormFactory.addComponent(11, inputMovements.getView(), summaryPanel, cons);
		FormFactory.addTitle(12, Basic.bundle.get("withdrawals"), summaryPanel, cons);
		withdrawalMovements=FormFactory.createTable();
		FormFactory.addComponent(13, withdrawalMovements.getView(), summaryPanel, cons);
		FormFactory.addTitle(14, Basic.bundle.get("expense"), summaryPanel, cons);
		expenseMovements=FormFactory.createTable();
		FormFactory.addComponent(15, expenseMovements.getView(), summaryPanel, cons);

		// Read before the model is constructed and before loadSummary, because both depend on it.
		seeAmountCalculate = AppContext.current.profile.hasPermission("partial cut, see amount calculate");
		denominationModel=new PaymentFormModel(seeAmountCalculate);
		
		denominationTable.setModel(denominationModel);
		// The table is linked both ways: the model is set on the table, and the model is given the
		// table.
		denominationModel.bindTable(denominationTable);
		denominationTable.setupColumns();
		// Amounts in column 1 are edited as BigDecimal values. loadSummary later selects row 0,
		// column 1, so the first amount is ready to edit.
		denominationTable.getColumnModel().getColumn(1).setCellEditor(new BigDecimalCellEditor());

		// Packing here gives summaryScroll a measured width before it is adjusted below.
		pack();
		// Cargar datos
		loadSummary();
		// Ajustar el panel a la pantalla
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		// Caps the dialog width. Screens wider than 1150 get 1150, and the summary widens by 40.
		// Every other screen, including those narrower than 1024, gets 1024, and the summary
		// narrows by 80. For example, a 1920-wide screen gives a 1150 by 600 dialog.
		int chart=0;
		if(screenSize.width>1150) {
			screenSize.width=1150;
			chart=40;
		} else {
			screenSize.width=1024;
			chart=-80;
		}
		setSize(screenSize.width, 600);
		// Setting preferred, maximum and minimum to the same width and a height of 500 pins the
		// summary scroll, so the layout cannot stretch or shrink it.
		summaryScroll.setSize(new Dimension(summaryScroll.getSize().width+chart, 500));
		summaryScroll.setPreferredSize(summaryScroll.getSize());
		summaryScroll.setMaximumSize(summaryScroll.getSize());
		summaryScroll.setMinimumSize(summaryScroll.getSize());
		// A null reference component centres the dialog on the screen.
		setLocationRelativeTo(null);
	}

	/**
	 * Creates every widget, wires the listeners and builds the content layout. The summary scroll
	 * sits on the left. To its right, from top to bottom, are the toolbar, the count grid, the
	 * payment table, the bind row and the branch row.
	 */
	private void buildComponents() {

		billsPanel = new JPanel();
		lbl1000Bill = new CaptionLabel2();
		lbl500Bill = new CaptionLabel2();
		lbl200Bill = new CaptionLabel2();
		lbl100Bill = new CaptionLabel2();
		lbl50Bill = new CaptionLabel2();
		lbl20Bill = new CaptionLabel2();
		lbl20Coin = new CaptionLabel2();
		lbl10Coin = new CaptionLabel2();
		lbl5Coin = new CaptionLabel2();
		lbl2Coin = new CaptionLabel2();
		lbl1Coin = new CaptionLabel2();
		lbl05Coin = new CaptionLabel2();
		lbl02Coin = new CaptionLabel2();
		lbl01Coin = new CaptionLabel2();
		fieldBill500 = new IntegerField();
		fieldCoin10 = new IntegerField();
		fieldBill1000 = new IntegerField();
		fieldCoin20 = new IntegerField();
		fieldBill200 = new IntegerField();
		fieldBill100 = new IntegerField();
		fieldCoin5 = new IntegerField();
		fieldCoin2 = new IntegerField();
		fieldBill50 = new IntegerField();
		fieldBill20 = new IntegerField();
		fieldCoin1 = new IntegerField();
		fieldCoin05 = new IntegerField();
		fieldCoin02 = new IntegerField();
		fieldCoin01 = new IntegerField();
		toolBar = new JToolBar();
		makePartialButton = new ActionButton();
		summaryScroll = new JScrollPane();
		summaryPanel = new JPanel();
		tableScroll = new JScrollPane();
		denominationTable = new CashCutTable();
		bindCheckBox = new CheckBox();
		userCombo = new ComboBox();
		onLabel = new CaptionLabel2();
		branchCombo = new ComboBox();

		lbl1000Bill.setText("1000 bill");

		lbl500Bill.setText("500 bill");

		lbl200Bill.setText("200 bill");

		lbl100Bill.setText("100 bill");

		lbl50Bill.setText("50 bill");

		lbl20Bill.setText("20 bill");

		lbl20Coin.setText("20 coin");

		lbl10Coin.setText("10 coin");

		lbl5Coin.setText("5 coin");

		lbl2Coin.setText("2 coin");

		lbl1Coin.setText("1 coin");

		lbl05Coin.setText("0.5 coin");

		lbl02Coin.setText("0.2 coin");

		lbl01Coin.setText("0.1 coin");

		// Every count field gets the same pair of listeners: a caret update recomputes the total,
		// and gaining focus selects the contents. The listeners are attached after setText, so the
		// initial text triggers no recompute.
		fieldBill500.setText("integerFieldC1");
		fieldBill500.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldBill500.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin10.setText("integerFieldC2");
		fieldCoin10.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin10.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldBill1000.setText("integerFieldC3");
		fieldBill1000.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldBill1000.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin20.setText("integerFieldC4");
		fieldCoin20.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin20.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldBill200.setText("integerFieldC5");
		fieldBill200.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldBill200.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldBill100.setText("integerFieldC6");
		fieldBill100.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldBill100.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin5.setText("integerFieldC7");
		fieldCoin5.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin5.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin2.setText("integerFieldC8");
		fieldCoin2.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin2.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldBill50.setText("integerFieldC9");
		fieldBill50.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldBill50.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldBill20.setText("integerFieldC10");
		fieldBill20.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldBill20.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin1.setText("integerFieldC11");
		fieldCoin1.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin1.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin05.setText("integerFieldC12");
		fieldCoin05.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin05.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin02.setText("integerFieldC13");
		fieldCoin02.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin02.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		fieldCoin01.setText("integerFieldC14");
		fieldCoin01.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				onCaretUpdate(evt);
			}
		});
		fieldCoin01.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFocusGained(evt);
			}
		});

		// The count grid is laid out horizontally as label-and-field column pairs, with fields
		// fixed at 60 pixels wide. Vertically it has five baseline-aligned rows: 1000/500/200
		// bills, 100/50/20 bills, 20/10/5 coins, 2/1/0.5 coins and 0.2/0.1 coins.
		GroupLayout billsPanelLayout = new GroupLayout(billsPanel);
		billsPanel.setLayout(billsPanelLayout);
		billsPanelLayout.setHorizontalGroup(
			billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(billsPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lbl20Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl2Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl02Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl1000Bill, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl100Bill, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(fieldBill100, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin02, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldBill1000, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin20, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
					.addGap(18, 18, 18)
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lbl10Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl1Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl01Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl500Bill, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl50Bill, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(fieldCoin01, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addGroup(billsPanelLayout.createSequentialGroup()
							.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(fieldBill50, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addComponent(fieldCoin1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addComponent(fieldBill500, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addComponent(fieldCoin10, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
							.addGap(18, 18, 18)
							.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(lbl5Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(lbl05Coin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(lbl200Bill, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(lbl20Bill, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(fieldBill200, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addComponent(fieldCoin5, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addComponent(fieldBill20, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								.addComponent(fieldCoin05, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))))
					.addContainerGap(-1, Short.MAX_VALUE))
		);
		billsPanelLayout.setVerticalGroup(
			billsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(billsPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lbl1000Bill, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldBill1000, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl500Bill, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldBill500, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl200Bill, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldBill200, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lbl100Bill, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldBill100, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl50Bill, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldBill50, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl20Bill, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldBill20, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lbl20Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin20, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin10, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl10Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl5Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lbl2Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl1Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin05, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl05Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(billsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(fieldCoin02, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl02Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(fieldCoin01, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(lbl01Coin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(-1, Short.MAX_VALUE))
		);

		toolBar.setRollover(true);

		makePartialButton.setText("make partial");
		// Not focusable, so a click does not pull focus from the count fields or the table.
		// performCut ends any pending table edit itself before reading amounts.
		makePartialButton.setFocusable(false);
		makePartialButton.setHorizontalTextPosition(SwingConstants.CENTER);
		makePartialButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		makePartialButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onMakePartial(evt);
			}
		});
		toolBar.add(makePartialButton);

		// Placeholder layout with 141 by 418 gaps. initialize replaces it with a GridBagLayout
		// before adding the summary rows.
		GroupLayout summaryPanelLayout = new GroupLayout(summaryPanel);
		summaryPanel.setLayout(summaryPanelLayout);
		summaryPanelLayout.setHorizontalGroup(
			summaryPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 141, Short.MAX_VALUE)
		);
		summaryPanelLayout.setVerticalGroup(
			summaryPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 418, Short.MAX_VALUE)
		);

		summaryScroll.setViewportView(summaryPanel);

		tableScroll.setViewportView(denominationTable);

		bindCheckBox.setText("bind");
		bindCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onBindToggled(evt);
			}
		});

		userCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onUserChanged(evt);
			}
		});

		onLabel.setText("on:");

		// The summary scroll takes its own column. The right-hand column places the bind checkbox
		// and the on: label in a trailing sub-column, beside the user combo, the right-aligned
		// toolbar and the branch combo.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(summaryScroll)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(billsPanel, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE)
						.addComponent(tableScroll, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
						.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(onLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(bindCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(userCombo, -1, -1, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
									.addGap(0, 0, Short.MAX_VALUE)
									.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
								.addComponent(branchCombo, -1, -1, Short.MAX_VALUE))))
					.addContainerGap())
		);
		// Vertically, the toolbar is fixed at 35 pixels and the payment table absorbs the leftover
		// height. The summary scroll spans the same height as the whole right-hand stack.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(billsPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(tableScroll, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(userCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(bindCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(branchCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(onLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
						.addComponent(summaryScroll))
					.addContainerGap())
		);

		pack();
	}

	/**
	 * Runs on every caret event in any count field, including plain cursor moves, so the cash row
	 * keeps mirroring the field contents.
	 */
	private void onCaretUpdate(CaretEvent evt) {
		computeCountedTotal();
	}

	/**
	 * Selecting everything on focus means typing replaces the old count instead of appending to
	 * it.
	 */
	private void onFocusGained(FocusEvent evt) {
		((JTextField)evt.getComponent()).selectAll();
	}

	private void onMakePartial(ActionEvent evt) {
		performCut();
	}

	/**
	 * Only toggles visibility. The chosen user stays selected, but performCut ignores it while the
	 * box is unchecked.
	 */
	private void onBindToggled(ItemEvent evt) {
		userCombo.setVisible(bindCheckBox.isSelected());
	}
	
	/**
	 * With no user, or a user without a branch, the branch resets to the context branch. Otherwise
	 * it follows the chosen user's branch.
	 */
	private void onUserChanged(ItemEvent evt) {
		Usuario user = (Usuario)userCombo.getSelectedItem();
		if(user==null || user.getBranch()==null) {
			branchCombo.setSelectedItem(AppContext.current.branch);
		} else {
			branchCombo.setSelectedItem(user.getBranch());
		}
	}

	/**
	 * Nothing is needed after showing, because the constructor has already loaded the data.
	 */
	@Override
	protected void afterShown() {
	}

	// Realizar el corte
	private void performCut() {

		// The steps run in order: commit the table edit, confirm the totals, resolve the bound
		// user, create the cut, print, report the adjustment, close, then send the reports. An
		// AppException from any step before dispose is shown and leaves the dialog open.
		try {
			// Commits any cell still being edited, so getPayments sees the last amount typed.
			denominationTable.editingStopped(null);
			if(!confirmAmounts())
				return;
			// With binding off, the user is null and the cut is not bound. With binding on, the
			// empty first entry is refused below.
			Usuario user=this.bindCheckBox.isSelected() ? (Usuario)userCombo.getSelectedItem() : null;
			if(this.bindCheckBox.isSelected() && user==null) {
				JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select user to bind"));
				return;
			}

			// The cut is recorded for the branch chosen in the combo, which can differ from the
			// context branch. The balance check, ticket setting and mailing use the context
			// branch.
			RetiroParcial partialCut = new CashCutQuery(AppContext.current).createPartialCut(user, (Sucursal)this.branchCombo.getSelectedItem(), denominationModel.getPayments());
			
			// Whether a ticket is printed depends on the context branch's setting, not on the
			// combo's branch.
			if(AppContext.current.branch.isPrintTicket()) {
				try {
					// Print failures are only logged, so the flow continues with the cut already
					// created.
					MainFrame.cashDrawer.print(PartialReportView.buildDocument(partialCut, AppContext.current.branch));
				} catch (ParserConfigurationException | TransformerException | AppException ex) {
					Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
				}
			}

			// Users without the permission skipped the shortage and surplus prompts, so they see
			// the difference here. A positive adjustment is shown as missing and a negative one as
			// surplus, both as absolute values. For example, an adjustment of -12.50 shows 12.50
			// under the surplus message.
			if(!seeAmountCalculate && partialCut.getAdjustment().compareTo(BigDecimal.ZERO)!=0) {
				if(partialCut.getAdjustment().compareTo(BigDecimal.ZERO) > 0) {
					JOptionPane.showMessageDialog(rootPane, Inote.bundle.get("cash adjustment for missing") + ": " + partialCut.getAdjustment().abs());
				} else if(partialCut.getAdjustment().compareTo(BigDecimal.ZERO) < 0) {
					JOptionPane.showMessageDialog(rootPane, Inote.bundle.get("cash adjustment for surplus") + ": " + partialCut.getAdjustment().abs());
				}
			}
			// The dialog closes before reporting. printPartialCut handles its own errors, so
			// nothing after dispose reaches the catch below.
			dispose();
			printPartialCut(partialCut);

		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Returns false to abort the cut. A negative entered sum is refused, but zero passes. With the
	 * permission, the sum is compared with the balance at this moment; a shortage or surplus,
	 * rounded half-up to two decimals, must be confirmed with Yes, and equal amounts pass
	 * silently. For example, a balance of 1500.00 and an entered sum of 1487.355 prompt about a
	 * shortage of 12.65.
	 */
	private boolean confirmAmounts() throws AppException {
		BigDecimal enteredTotal=this.denominationModel.sumAmounts();
		if(enteredTotal.compareTo(BigDecimal.ZERO)<0) {
			JOptionPane.showMessageDialog(rootPane, Message.bundle.get("must indicate an amount"));
			return false;
		}
		// Obtener el monto acumulado hasta este momento
		BigDecimal accumulatedTotal=CajaDet.getBalance(new Date(),
											  AppContext.current.user,
											  AppContext.current.branch);

		// Without the permission, any non-negative total is accepted. The balance query above
		// still runs first, so its AppException can still abort the cut.
		if(!seeAmountCalculate) return true;

		if(enteredTotal.compareTo(accumulatedTotal)<0) {
			// Existe un faltante
			if(JOptionPane.showConfirmDialog(rootPane,
											 Message.bundle.format("sure continue missing",
														   new Object[] {accumulatedTotal.subtract(enteredTotal).setScale(2, RoundingMode.HALF_UP)}),
											 Message.bundle.get("partial cut"), JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
				return false; // Salir
		}

		// Only one of the two checks can apply. Choosing No or closing the prompt returns
		// something other than YES_OPTION, so the cut is abandoned.
		if(enteredTotal.compareTo(accumulatedTotal)>0) {
			// Existe un excedente
			if(JOptionPane.showConfirmDialog(rootPane,
											 Message.bundle.format("sure continue exceed",
														   new Object[] {(enteredTotal.subtract(accumulatedTotal)).setScale(2, RoundingMode.HALF_UP)}),
											 Message.bundle.get("partial cut"), JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
				return false; // Salir
		}
		return true;
	}

	// Calcular el total
	private void computeCountedTotal() {

		// Adds count times face value for every non-blank field, and blank fields count as zero.
		// Fractional coins are multiplied as doubles and converted with new BigDecimal(double), so
		// the final half-up scale of 2 removes the binary residue. For example, three 0.1 coins
		// give 0.30000000000000004, which becomes 0.30. Two 500 bills and three 0.5 coins give
		// 1001.50.
		BigDecimal amount=BigDecimal.ZERO;
		if(!fieldBill1000.isBlank())
			amount=amount.add(new BigDecimal(1000*fieldBill1000.getNumber().intValue()));
		if(!fieldBill500.isBlank())
			amount=amount.add(new BigDecimal(500*fieldBill500.getNumber().intValue()));
		if(!fieldBill200.isBlank())
			amount=amount.add(new BigDecimal(200*fieldBill200.getNumber().intValue()));
		if(!fieldBill100.isBlank())
			amount=amount.add(new BigDecimal(100*fieldBill100.getNumber().intValue()));
		if(!fieldBill50.isBlank())
			amount=amount.add(new BigDecimal(50*fieldBill50.getNumber().intValue()));
		if(!fieldBill20.isBlank())
			amount=amount.add(new BigDecimal(20*fieldBill20.getNumber().intValue()));
		if(!fieldCoin20.isBlank())
			amount=amount.add(new BigDecimal(20*fieldCoin20.getNumber().intValue()));
		if(!fieldCoin10.isBlank())
			amount=amount.add(new BigDecimal(10*fieldCoin10.getNumber().intValue()));
		if(!fieldCoin5.isBlank())
			amount=amount.add(new BigDecimal(5*fieldCoin5.getNumber().intValue()));
		if(!fieldCoin2.isBlank())
			amount=amount.add(new BigDecimal(2*fieldCoin2.getNumber().intValue()));
		if(!fieldCoin1.isBlank())
			amount=amount.add(new BigDecimal(1*fieldCoin1.getNumber().intValue()));
		if(!fieldCoin05.isBlank())
			amount=amount.add(new BigDecimal(0.5*fieldCoin05.getNumber().intValue()));
		if(!fieldCoin02.isBlank())
			amount=amount.add(new BigDecimal(0.2*fieldCoin02.getNumber().intValue()));
		if(!fieldCoin01.isBlank())
			amount=amount.add(new BigDecimal(0.1*fieldCoin01.getNumber().intValue()));

		// The total only goes into the cash row; other payment rows keep the amounts loaded for
		// them.
		setCountedAmount(amount.setScale(2, RoundingMode.HALF_UP));
	}
	/**
	 * The title is the translated menu path of this screen.
	 */
	@Override
	protected String getScreenTitle() {
		return MainFrame.translatePath("sales->cut->partial");
	}

	/**
	 * Covers the period from the cut start date to now for the current user and context branch.
	 * The sale count, category chart and payment rows always load; the movement tables, sales
	 * table, final balance and total sale load only with the permission. An AppException is shown
	 * and stops loading at that point, so the later sections stay empty.
	 */
	private void loadSummary() {
		try {
			// Obtener la fecha inicial del corte
			Date firstDate=CashCutQuery.findStartDate(AppContext.current.user,
											AppContext.current.branch);
			// The period ends when loading happens, so sales made while the dialog is open are not
			// in the summary.
			Date lastDate=new Date();
			Usuario cajero=AppContext.current.user;
			// Cargar datos generales
			lblPeriod.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(firstDate) + " al " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(lastDate));
			lblUser.setText(cajero.getName());
			// Cargar datos del resto de los cuadros
			if(seeAmountCalculate) {
				cashierMovements.setItems(CajaDet.findMovements(firstDate,
																 lastDate,
																 cajero,
																 AppContext.current.branch));
				// Saldo final
				BigDecimal finalBalance=CajaDet.getBalance(lastDate,
																cajero,
																AppContext.current.branch);
				// Money labels are rounded half-up to two decimals.
				lblFinalBalance.setText(finalBalance.setScale(2, RoundingMode.HALF_UP).toString());
				// Ventas totales
				lblTotalSale.setText(Venta.getTotal(firstDate,
															   lastDate,
															   cajero,
															   AppContext.current.branch).setScale(2, RoundingMode.HALF_UP).toString());
			}
			// Número de ventas
			lblSaleCount.setText(String.valueOf(Venta.count(firstDate,
																  lastDate,
																  cajero,
																  AppContext.current.branch)));
			// Ventas por categoría
			salesByCategory.clear();
			// Cargar los valores
			for(CashMovement movement:(List<CashMovement>) (List) Venta.totalsByCategory(firstDate,
																	lastDate,
																	cajero,
																	AppContext.current.branch)) {
				// Each movement key becomes a slice label and its amount the slice size.
				// refreshChart redraws the chart once all entries are added.
				salesByCategory.addEntry(movement.getKey(),
										 movement.getAmount());
			}
			salesByCategory.refreshChart();
			// The same category totals fill the sales table, queried a second time.
			if(seeAmountCalculate) {
				// Listado de ventas
				salesPanel.setItems(Venta.totalsByCategory(firstDate,
															   lastDate,
															   cajero,
															   AppContext.current.branch));
				// Entradas
				inputMovements.setItems(CajaDet.findByType("input",firstDate,
																lastDate,
																cajero,
																AppContext.current.branch));
				// Retiros
				withdrawalMovements.setItems(CajaDet.findByType("retirement",firstDate,
																			   lastDate,
																			   cajero,
																			   AppContext.current.branch));
				// Gastos
				expenseMovements.setItems(CajaDet.findByType("expense",firstDate,
																		lastDate,
																		cajero,
																		AppContext.current.branch));
			}
			// Calcular las formas de pago a partir de los movimientos de caja
			for(CashMovement mov:(List<CashMovement>) (List) CajaDet.totalsByPaymentForm(firstDate,
															 lastDate,
															 cajero,
															 AppContext.current.branch)) {
				// Each key must parse as an integer payment form id. These rows seed the table
				// with the amount per payment form, and the counted cash later overwrites the cash
				// row.
				denominationModel.addRow(new PaymentAmount(FormaDePago.findById(Integer.parseInt(mov.getKey())), mov.getAmount()));
			}
			// Refrescar
			denominationTable.tableChanged(new TableModelEvent(denominationModel));
			// With at least one row, focus moves to the first amount cell so the cashier can edit
			// it straight away.
			if(denominationModel.getRowCount()>0) {
				denominationTable.requestFocusInWindow();
				denominationTable.changeSelection(0,1, false, false);
			}
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Writes the counted cash into the model's cash row and refreshes the whole table. With no
	 * cash row, the count is silently discarded.
	 */
	private void setCountedAmount(BigDecimal cashCounted) {
		try {

			PaymentAmount data=denominationModel.findCashRow();
			if(data!=null) {
				data.setAmount(cashCounted);
				denominationTable.tableChanged(new TableModelEvent(denominationModel));
			}
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Returns at once when the context branch has no report emails. Otherwise it exports the
	 * partial report as a PDF and starts the totals-by-product report, filtered by the cut's
	 * dates, branch and user. The two PDFs are then mailed off the event thread once the report
	 * thread ends.
	 */
	private void printPartialCut(RetiroParcial partialCut) {

		final Sucursal branch = AppContext.current.branch;
		if(branch.getReportEmails()==null || branch.getReportEmails().isEmpty()) {
			return;
		}

		try {
			PartialReportView frm = new PartialReportView(partialCut);
			final byte[] partialPdf;
			try {
				// The frame stays open only long enough to export. The finally block disposes it
				// even if opening or exporting throws.
				MainFrame.openFrame(frm, "sales->cut->print");
				partialPdf=frm.exportPdf();
			} finally {
				frm.dispose();
			}
			FilterSet search = new FilterSet();
			// The date filter runs from the cut's start date to its end date, and each value is
			// paired with a dd/MM/yyyy display label.
			search.add(new FilterCondition(new FilterField(Date.class, "fecha", Basic.bundle.get("date")), "between", new ComboItem(partialCut.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(partialCut.getStartDate())), new ComboItem(partialCut.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(partialCut.getEndDate()))));
			// The branch filter uses the context branch id, and the creator filter below uses the
			// id of the cut's user.
			search.add(new FilterCondition(new FilterField(Integer.class, "sucursal_id", Basic.bundle.get("branch")), "=", new ComboItem(branch.getId(), branch.getName())));
			Usuario partialUser=partialCut.getUser();
			search.add(new FilterCondition(new FilterField(Integer.class, "crea_uid", Basic.bundle.get("user")), "=", new ComboItem(partialUser.getId(), partialUser.getName())));

			// SUBREPORT_DIR receives the URL of the compiled subreport resource, or null if that
			// resource is not on the classpath.
			HashMap reportParameters=new HashMap<>();
			reportParameters.put("nombre_sucursal", branch.getName());
			reportParameters.put("SUBREPORT_DIR",
								 getClass().getResource("/com/fenvolio/propsui/report/Total por producto totales.jasper"));
			
			// Obtener el reporte de totales por producto
			final PrintJob job=MainFrame.cashDrawer.runReport(search.build(),
										  reportParameters, 
										  "Total por producto.jasper");
			// Esperar hasta el final del reporte
			// Procesar de manera asíncrona el reporte y las tareas posteriores
			new SwingWorker() {
				protected Void buildReport() throws Exception {
					// join blocks the worker thread, not the UI, until the report job finishes.
					job.getThread().join();
					if(job.hasFailed())
						throw new AppException("cant generate report");
					// Enviar ambos reportes por correo
					sendReport(partialPdf, job.getPdf(), partialCut, branch);
					return null;
				}
				@Override
				protected void done() {
					// get rethrows a background failure wrapped in an ExecutionException. The
					// cause is unwrapped when it is an Exception, so the user sees the original
					// message.
					try {
						get(); // Asegurar si se propagaron excepciones
					} catch (InterruptedException ignore) {
						// Restores the interrupt flag instead of discarding it.
						Thread.currentThread().interrupt();
					} catch (ExecutionException e) {
						Exception cause = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
						ExMessage.show(rootPane, cause);
					}
				}
				@Override
				protected Object doInBackground() throws Exception {
					// buildReport always returns null, so the worker's result carries nothing; get
					// in done is used only for its exceptions.
					return buildReport();
				}
			}.execute();
		} catch (Exception ex) {
			// Catches failures from the export, the filter building or starting the job. Failures
			// in the background mail step are shown by done instead.
			ExMessage.show(rootPane, ex);
		}
	}

}
