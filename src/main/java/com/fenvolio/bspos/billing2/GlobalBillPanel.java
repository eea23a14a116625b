/*
 * Provides a form that gathers a company's unbilled sales for a chosen date and payment method and
 * shows them as bill lines. It can spread a percentage discount across those sales, and it asks a
 * GlobalBiller to issue one global bill. The search and apply-discount buttons both end in
 * billPendingItems, which clears the line model and refills it from pending debit notes and sale
 * lines, netting pending credit notes off the first sale line. The make-bill button checks the
 * combos and the company RFC, then calls biller.prepare and generateBill with the chosen period,
 * month, year and date. After that it clears the grid and opens a print window. The handlers share
 * the biller and lineModel fields, and lineModel can only be built after initComponents because it
 * is installed into the table created there.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.billing.global.BillLine;
import com.fenvolio.propsbs.billing.global.BillMonth;
import com.fenvolio.propsbs.billing.global.BillPeriod;
import com.fenvolio.propsbs.billing.global.GlobalBiller;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.discount.SaleDiscount;
import com.fenvolio.propsbs.persist.ClienteNotaCargoAplicado;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class GlobalBillPanel extends FormFrame {

	/**
	 * Rows of the grid, each a BillLine pairing a product with a total; billPendingItems rebuilds
	 * it and generateGlobalBill empties it after a bill is issued.
	 */
	private LineItemTableModel lineModel;
	/**
	 * One biller bound to the shared application context; it is used both to prepare before
	 * product lookups and to generate the bill itself.
	 */
	private final GlobalBiller biller = new GlobalBiller(AppContext.INSTANCE);
	/**
	 * Despite its name this label only displays the full pending credit-note total as text;
	 * billPendingItems sets it and generateGlobalBill blanks it.
	 */
	private ValueLabel discountButton;
	private ActionButton2 applyDiscountButton;
	private CheckBox untilDayCheckBox;
	private CashCutTable table;
	private NumericField discountPercentField;
	private ComboBox paymentCombo;
	private JScrollPane scrollPane;
	private JToolBar toolBar;
	private CaptionLabel2 billMonthLabel;
	private CaptionLabel2 generalDiscountLabel;
	private CaptionLabel2 periodLabel;
	private CaptionLabel2 monthLabel;
	private CaptionLabel2 yearLabel;
	private CaptionLabel2 paymentLabel;
	private ActionButton makeBillButton;
	private ComboBox monthCombo;
	private DateField dateField;
	private ComboBox periodCombo;
	private ActionButton2 searchButton;
	private CaptionLabel appliedDiscountLabel;
	/**
	 * A date field with a year pattern; only the year part of its value is ever read, in
	 * generateGlobalBill.
	 */
	private DateField yearField;

	public GlobalBillPanel() {
		initialize();
	}

	/**
	 * Builds the widgets, attaches the line model to the table and fills the period, month and
	 * payment combos, each led by a null entry that stands for "nothing chosen". If any step
	 * raises an AppException, it is shown in a dialog and the remaining setup is skipped, so later
	 * combos may stay empty.
	 */
	private void initialize() {

		try {
			initComponents();
			// Must run after initComponents, which is where table is created; install is called
			// only once the model is set on the table.
			lineModel = new LineItemTableModel();
			table.setModel(lineModel);
			lineModel.install(table);
			dateField.setPattern("dd/MM/yyyy");
			// The leading null lets the combo start blank; generateGlobalBill refuses to continue
			// while the period or month is still null.
			periodCombo.addItem(null);
			for (BillPeriod e : BillPeriod.values()) {
				periodCombo.addItem(e);
			}

			monthCombo.addItem(null);
			for (BillMonth e : BillMonth.values()) {
				monthCombo.addItem(e);
			}
			yearField.setPattern("yyyy");
			// Translates the captions set in initComponents; it runs before pack so the window is
			// sized for the translated text.
			Basic.translateComponents(getComponents());
			pack();
			// Defaults the year field to the current year.
			yearField.setValue(new Date());
			
			// A null payment entry is passed straight through to the pending-item finders by
			// billPendingItems, whereas generateGlobalBill rejects it.
			paymentCombo.addItem(null);
			for(FormaDePago f : (List<FormaDePago>) FormaDePago.findAll()){
				paymentCombo.addItem(f);
			}

		} catch (AppException e1) {
			ExMessage.show(rootPane, e1);
		}

	}

	/**
	 * Creates every widget, gives it its caption and connects the three buttons to their handlers.
	 * It then lays them out in three rows of filters and actions above the sales grid.
	 */
	private void initComponents() {

		billMonthLabel = new CaptionLabel2();
		dateField = new DateField();
		untilDayCheckBox = new CheckBox();
		generalDiscountLabel = new CaptionLabel2();
		toolBar = new JToolBar();
		makeBillButton = new ActionButton();
		discountButton = new ValueLabel();
		appliedDiscountLabel = new CaptionLabel();
		scrollPane = new JScrollPane();
		table = new CashCutTable();
		periodLabel = new CaptionLabel2();
		periodCombo = new ComboBox();
		monthLabel = new CaptionLabel2();
		monthCombo = new ComboBox();
		yearLabel = new CaptionLabel2();
		yearField = new DateField();
		paymentLabel = new CaptionLabel2();
		searchButton = new ActionButton2();
		paymentCombo = new ComboBox();
		applyDiscountButton = new ActionButton2();
		discountPercentField = new NumericField();

		billMonthLabel.setText("month:");

		untilDayCheckBox.setText("billing until the day");

		generalDiscountLabel.setText("general discount %:");

		toolBar.setRollover(true);

		makeBillButton.setText("make bill");
		makeBillButton.setFocusable(false);
		makeBillButton.setHorizontalTextPosition(SwingConstants.CENTER);
		makeBillButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// The toolbar's only button starts bill generation.
		makeBillButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				generateGlobalBill(evt);
			}
		});
		toolBar.add(makeBillButton);

		discountButton.setText("discount");

		appliedDiscountLabel.setText("applied discount:");

		scrollPane.setViewportView(table);

		periodLabel.setText("period:");

		monthLabel.setText("month:");

		yearLabel.setText("year:");

		searchButton.setText("search");
		searchButton.setHorizontalTextPosition(SwingConstants.CENTER);
		searchButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				searchSales(evt);
			}
		});

		paymentLabel.setText("form payment:");

		applyDiscountButton.setText("apply discount");
		applyDiscountButton.setHorizontalTextPosition(SwingConstants.CENTER);
		applyDiscountButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		applyDiscountButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applyGeneralDiscount(evt);
			}
		});

		discountPercentField.setText("numericFieldC1");

		// Horizontally: a label column, a column of inputs that stretch, then a right column
		// holding year and applied discount, the toolbar, or search plus the discount controls;
		// the grid spans the full width.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(scrollPane)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(billMonthLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(paymentLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(periodLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(layout.createSequentialGroup()
								.addComponent(dateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(untilDayCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(0, 55, Short.MAX_VALUE))
							.addGroup(layout.createSequentialGroup()
								.addComponent(periodCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(monthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(monthCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.addComponent(paymentCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
								.addComponent(yearLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(yearField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 137, Short.MAX_VALUE)
								.addComponent(appliedDiscountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(discountButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
								.addGap(0, 0, Short.MAX_VALUE)
								.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
								.addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(generalDiscountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(discountPercentField, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(applyDiscountButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
				.addContainerGap())
		);
		// Vertically: three centre-aligned rows followed by the grid, which prefers 305 pixels and
		// takes all extra height.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
					.addComponent(billMonthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(dateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(untilDayCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(generalDiscountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(paymentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(paymentCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(applyDiscountButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(discountPercentField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(periodLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(monthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(monthCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(yearLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(yearField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(discountButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(appliedDiscountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE)
				.addContainerGap())
		);

		pack();
	}

	/**
	 * Checks, in this order, payment method, company RFC, period and month. Each missing one shows
	 * a message and returns before the biller is touched. Only when all are present does it
	 * prepare the biller with the billing date and issue the bill.
	 */
	private void generateGlobalBill(ActionEvent evt) {	

		try {
			
			FormaDePago formapago = (FormaDePago) paymentCombo.getSelectedItem();
			
			if(formapago==null){
				
				JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("must select from payment"));
				
				return;
			}
			
			if (AppContext.INSTANCE.company.getRfc()==null) {
				JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("not RFC indicate"));
				return;
			}

			if (periodCombo.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("must indicate a period"));
				return;	        	
			}

			if (monthCombo.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("must indicate a month"));
				return;
			}

			Date ringingDate = (Date) dateField.getValue();

			// prepare gets the same date that generateBill receives, and it is called before
			// generateBill.
			biller.prepare(ringingDate);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime((Date) yearField.getValue());
			// Only the calendar year of the year field is kept; any day within a year yields just
			// that year number.
			Integer billYear = calendar.get(Calendar.YEAR);

			Factura bill = biller.generateBill(formapago,((BillPeriod) periodCombo.getSelectedItem()).getCode(),
					((BillMonth) monthCombo.getSelectedItem()).getCode(), 
					billYear, 
					ringingDate,
					untilDayCheckBox.isSelected());

			// After a successful bill the grid and the credit label are reset, so the issued lines
			// are no longer listed.
			lineModel.clear();
			discountButton.setText("");
			// Fires the change event on the table itself so the emptied model is redrawn.
			table.tableChanged(new TableModelEvent(lineModel));
			JOptionPane.showMessageDialog(null, Message.INSTANCE.format("the bill has been generated", new Object[]{bill}));
			// showConfirmDialog returns 0 for Yes, so ticket is true only when Yes is chosen; No
			// or closing the dialog selects the other layout.
			boolean ticket = JOptionPane.showConfirmDialog(null, Message.INSTANCE.text("sure ticket format"), Message.INSTANCE.text("print type"), JOptionPane.YES_NO_OPTION) == 0;
			MainFrame.openFrame(MainFrame.DocumentPrinter.create(false, true, ticket, 1, bill), "sales->bill->global bill", true);

		} catch (AppException e) {
			ExMessage.show(rootPane, e);
		}

	}

	/**
	 * Reloads the grid for the current filters and shows any AppException in a dialog instead of
	 * letting it propagate.
	 */
	private void searchSales(ActionEvent evt) {
		try {
			billPendingItems();
		} catch (AppException e) {
			ExMessage.show(rootPane, e);
		}
	}
	

	/**
	 * Spreads a percentage discount over every sale that findForDiscount returns for the billing
	 * date and the until-the-day flag, then reloads the grid. Each sale's discount is its total
	 * times the percentage over 100, rounded to three places half-up. For example, 12.5 becomes
	 * 0.125 and a 200 total gets 25.000 off, while 33.3333 becomes 0.333 and a 300 total gets
	 * 99.900.
	 */
	private void applyGeneralDiscount(ActionEvent evt) {
		BigDecimal generalDiscount = discountPercentField.getDecimal();

		// Accepts only values strictly between 0 and 100; an empty field, 0, 100 or a negative
		// value are all rejected.
		if (generalDiscount==null || generalDiscount.compareTo(BigDecimal.ZERO)<=0 || generalDiscount.compareTo(new BigDecimal(100))>=0 )  {

			JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("indicate a valid percentage"));
			return;
		}

		// Any answer other than Yes, including closing the dialog, abandons the discount.
		if (JOptionPane.showConfirmDialog(null, Message.INSTANCE.format("sure make general discount of", new Object[]{generalDiscount}), Message.INSTANCE.format("general discount", new Object[]{generalDiscount}), JOptionPane.YES_NO_OPTION)!= JOptionPane.YES_OPTION) return;

		Date billingDate = (Date) dateField.getValue();

		try {

			List<Venta> sales = Venta.findForDiscount(billingDate, untilDayCheckBox.isSelected(), AppContext.INSTANCE.company);

			for (Venta sale : sales) {

				BigDecimal discount = sale.getTotal().multiply(generalDiscount.divide(new BigDecimal(100), 3, RoundingMode.HALF_UP));

				// Each sale gets its own SaleDiscount with the same date and flag used for the
				// search.
				new SaleDiscount(sale, AppContext.INSTANCE).apply(billingDate, Boolean.valueOf(untilDayCheckBox.isSelected()), discount);
			}
			// Reached only when every sale in the loop succeeded; if an AppException stops the
			// loop, the field keeps its value and the grid is not reloaded.
			discountPercentField.setDecimal(null);
			billPendingItems();

		} catch (AppException e) {
			ExMessage.show(rootPane, e);
		}
	}


	/**
	 * Empties the grid, then sums pending credit notes and applied debit notes for the chosen
	 * payment, date and flag, and fetches the sale lines. A debit total, when present, becomes the
	 * first row, and each sale line follows with its product looked up by the generated code. The
	 * finally block redraws the table even on an early return or an exception, so the cleared grid
	 * is always shown.
	 */
	private void billPendingItems() throws AppException {

		try {

			FormaDePago formapago = (FormaDePago) paymentCombo.getSelectedItem();

			lineModel.clear();
			Date date = (Date) dateField.getValue();

			// Later compareTo and toString calls rely on this sum being non-null whenever there is
			// something to bill.
			BigDecimal discountTotal = ClienteNotaCredito.sumPending(formapago, date, untilDayCheckBox.isSelected(), AppContext.INSTANCE.company);

			// credit is the amount still left to subtract, while discountTotal keeps the full sum
			// for the label.
			BigDecimal credit = discountTotal;
			
			BigDecimal debitTotal = ClienteNotaCargoAplicado.sumPending(AppContext.INSTANCE.company, formapago, date, untilDayCheckBox.isSelected());

			@SuppressWarnings("unchecked")
			List<BillLine> items = Venta.findBillingLines(AppContext.INSTANCE.company, formapago, date, untilDayCheckBox.isSelected());

			// A null debit total means there are no debit notes; with no sale lines either, the
			// grid stays empty and only a message is shown.
			if (debitTotal==null && items.isEmpty()) {
				JOptionPane.showMessageDialog(null, Message.INSTANCE.text("nothing to bill"));
				return;
			}

			if (debitTotal != null) {
				// The debit-note row is added before the loop, so it is always row 0 when present.
				lineModel.addRow(new BillLine(GlobalBiller.debitNoteProduct(), debitTotal));
			}

			for (BillLine item : items) {

				Producto productbean = Producto.findByCode(GlobalBiller.productCode(item.getProductKey(), item.getProductVariant()));
				
				// If the product for this code does not exist yet, the biller is prepared for the
				// billing date and the lookup is retried once.
				if (productbean==null) {
					biller.prepare((Date) dateField.getValue());
					productbean = Producto.findByCode(GlobalBiller.productCode(item.getProductKey(), item.getProductVariant()));
				}
				
				// the whole pending credit is taken off the first line
				if (credit.compareTo(BigDecimal.ZERO) > 0) {
					// For example, a pending credit of 50 turns a first line of 120 into 70, and
					// later lines are untouched; the subtraction is not capped, so a credit of 150
					// against 120 gives -30.
					item.setTotal(item.getTotal().subtract(credit));
					credit = BigDecimal.ZERO;
				}

				// The row uses the looked-up product together with the line total, which is
				// reduced for the first line when credit was pending.
				lineModel.addRow(new BillLine(productbean, 
						item.getTotal()));
			}

			// The label shows the full pending credit, not the remaining amount, which is zero
			// once any line exists.
			discountButton.setText(discountTotal.toString());

		} finally {

			table.tableChanged(new TableModelEvent(lineModel));
		}


	}
	

}
