/*
 * Shows a Swing form for capturing and printing a customer's credit request, with a main tab of
 * personal, household and work data and three AvalPanel tabs named family, reference and reference
 * two. Picking a client in the embedded ClientPanel calls back notifyChanged, which has
 * RequestService load that client and then copies the stored request and avals into the fields, or
 * clears the form when none exists. The save button checks that a client is chosen and the starred
 * fields are filled, passes the field values with the client and the session to
 * RequestService.save, then saves the avals one tab at a time. The print button reads the request
 * and its three avals back from the same RequestService and hands them to MainFrame.cashDrawer, so
 * printing depends on a client having been loaded first.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.service.RequestService;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteAval;
import com.fenvolio.propsbs.persist.ClienteSolicitud;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Acts as its own ClientChangeListener: initialize registers it with clientSearchPanel, so each
 * client pick there drives the loading of the form.
 */
public class CreditRequestPanel extends FormFrame implements ClientChangeListener {

	/**
	 * One service instance lives as long as the frame; notifyChanged loads the picked client into
	 * it, and loadRequest and printRequest then read the request and avals from it, so those reads
	 * follow whichever client was loaded last.
	 */
	private RequestService	requestService	= new RequestService();

	// Variables declaration - do not modify
	private TextField			antiquityField;
	private DateField			birthDateField;

	/**
	 * Groups the two gender radios so selecting one clears the other; createComponents and
	 * clearForm both preselect male.
	 */
	private ButtonGroup			genderGroup;

	private TextField			civilStatusField;

	/**
	 * Client lookup strip at the top of the frame; saveRequest refuses to run while it holds no
	 * client, and its id field is first in the focus order.
	 */
	private ClientPanel			clientSearchPanel;
	/**
	 * Titled sub-panel for employment data, laid out as two label and field columns of four rows
	 * each and placed across the bottom of creditRequestPanel.
	 */
	private JPanel				workPanel;
	/**
	 * First tab of the tabbed pane, holding personal data in its left column, purchase and
	 * household data in its right column, and workPanel below both.
	 */
	private JPanel				creditRequestPanel;
	private TextField			curpField;
	/**
	 * Filled from the stored request's date on load and cleared with the form; saveRequest does
	 * not read its value.
	 */
	private DateField			dateField;
	private IntegerField		dependantsField;
	/**
	 * Aval tab for family; saveRequest stops with a family-specific message when saving this panel
	 * raises an AppException.
	 */
	private AvalPanel			familyPanel;
	private RadioButton			femaleRadio;
	/**
	 * Holds CatPlanFinanciamiento objects rather than strings, so saveRequest casts the selected
	 * item back to that type and loadRequest selects by the stored plan object.
	 */
	private ComboBox			financingPlanCombo;
	private TextField			residencyFormField;
	private NumericField		hitchField;

	private JToolBar			saveToolBar;
	private JToolBar			printToolBar;

	private CaptionLabel2		companyLabel;
	private CaptionLabel2		genderLabel;
	private CaptionLabel2		scholarityLabel;
	private CaptionLabel2		birthDateLabel;
	private CaptionLabel2		curpLabel;
	private CaptionLabel2		periodLabel;
	private CaptionLabel2		financingPlanLabel;
	private CaptionLabel2		dateLabel;
	private CaptionLabel2		purchaseLabel;
	private CaptionLabel2		hitchLabel;
	private CaptionLabel2		residentsLabel;
	private CaptionLabel2		addressLabel;
	private CaptionLabel2		workingResidentsLabel;
	private CaptionLabel2		residencyYearsLabel;
	private CaptionLabel2		dependantsLabel;
	private CaptionLabel2		residencyFormLabel;
	private CaptionLabel2		phoneLabel;
	private CaptionLabel2		postLabel;
	private CaptionLabel2		salaryLabel;
	private CaptionLabel2		antiquityLabel;
	private CaptionLabel2		paymentTypeLabel;
	private CaptionLabel2		otherIncomeLabel;
	private CaptionLabel2		civilStatusLabel;

	private RadioButton			maleRadio;
	private NumericField		otherIncomeField;
	private TextField			paymentTypeField;
	/**
	 * Its items are added in the order week, biweek, month, and saveRequest maps the selected
	 * index back to those keys by position only.
	 */
	private ComboBox			periodCombo;
	private ActionButton2		printButton;
	private NumericField		purchaseField;
	/**
	 * Required reference aval tab; an AppException while saving it ends saveRequest before the
	 * second reference is saved.
	 */
	private AvalPanel			referencePanel;
	/**
	 * Optional second reference aval tab; saveRequest ignores any AppException it raises.
	 */
	private AvalPanel			referenceTwoPanel;
	private IntegerField		residentsField;
	private NumericField		salaryField;
	private ActionButton		saveButton;
	private TextField			scholarityField;
	private JTabbedPane			tabbedPane;
	private TextField			addressField;
	private TextField			companyField;
	private TextField			phoneField;
	private TextField			postField;
	private IntegerField		workingResidentsField;
	private IntegerField		residencyYearsField;
	// End of variables declaration

	/**
	 * Creates the credit request form.
	 */
	public CreditRequestPanel() throws AppException {
		super();
		// Builds and wires the whole UI; an AppException inside is shown in a dialog rather than
		// thrown to the caller.
		initialize();
	}

	/**
	 * Runs after createComponents and does the wiring that needs the live components: listener
	 * registration, fixed sizes for the search strip, combo contents, focus order, styling and the
	 * aval panels' focus fields. Any AppException raised here is shown in a dialog and every later
	 * step in the block is skipped, which can leave the frame without plan items or without its
	 * focus policy.
	 */
	private void initialize() {
		try {
			createComponents();

			// Registering here is what makes a client pick in the search panel call notifyChanged;
			// without it the form would never load or clear.
			clientSearchPanel.setChangeListener(this);

			// Minimum, preferred and maximum are all 550 by 32, so the search strip never
			// stretches or shrinks; the frame layout in createComponents also reserves 550 pixels
			// for it.
			clientSearchPanel.setPreferredSize(new Dimension(550, 32));
			clientSearchPanel.setMaximumSize(new Dimension(550, 32));
			clientSearchPanel.setMinimumSize(new Dimension(550, 32));

			// Order matters: saveRequest turns index 0 into week, 1 into biweek and any other
			// index into month, so inserting or reordering items here shifts the saved keys.
			periodCombo.addItem(Inside.bundle.getText("week"));
			periodCombo.addItem(Inside.bundle.getText("biweek"));
			periodCombo.addItem(Inside.bundle.getText("month"));
			// Every plan returned by CatPlanFinanciamiento.findAll is added as an object; the raw
			// double cast only turns the result into a typed list, and an empty result leaves the
			// combo with no items.
			for (CatPlanFinanciamiento item : (List<CatPlanFinanciamiento>) (List) CatPlanFinanciamiento.findAll())
				financingPlanCombo.addItem(item);

			// Tab order starts at the client id field, goes down the left column of the first tab,
			// then down its right column, then through the work fields left column first and right
			// column second.
			FocusOrder fo = new FocusOrder();
			fo.add(clientSearchPanel.getIdField());
			fo.add(civilStatusField);
			fo.add(maleRadio);
			fo.add(femaleRadio);
			fo.add(scholarityField);
			fo.add(birthDateField);
			fo.add(curpField);
			fo.add(periodCombo);
			fo.add(financingPlanCombo);
			fo.add(dateField);
			fo.add(purchaseField);
			fo.add(hitchField);
			fo.add(residentsField);
			fo.add(workingResidentsField);
			fo.add(residencyYearsField);
			fo.add(dependantsField);
			fo.add(residencyFormField);
			fo.add(companyField);
			fo.add(addressField);
			fo.add(phoneField);
			fo.add(postField);
			fo.add(salaryField);
			fo.add(antiquityField);
			fo.add(paymentTypeField);
			fo.add(otherIncomeField);
			// Installed before the aval panels register their fields, and they register on this
			// same object rather than on a copy.
			setFocusTraversalPolicy(fo);

			clientSearchPanel.focusIdField();
			Basic.applyStyle(this.getComponents());

			// The same FocusOrder instance goes to each aval panel, so whatever fields they
			// register join the order already set as the frame's traversal policy.
			familyPanel.registerFields(fo);
			referencePanel.registerFields(fo);
			referenceTwoPanel.registerFields(fo);

			// Packs again after the combos are filled, because their contents can change the
			// preferred sizes computed by the pack in createComponents.
			this.pack();
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Creates every field, label, panel and toolbar, sets captions, builds the GroupLayouts for
	 * the work panel, the first tab and the frame, and attaches the two button handlers; no data
	 * is loaded here.
	 */
	private void createComponents() {
		genderGroup = new ButtonGroup();
		tabbedPane = new JTabbedPane();
		creditRequestPanel = new JPanel();
		civilStatusField = new TextField();
		scholarityField = new TextField();
		birthDateField = new DateField();
		curpField = new TextField();
		dateField = new DateField();
		purchaseField = new NumericField();
		hitchField = new NumericField();
		residentsField = new IntegerField();
		workingResidentsField = new IntegerField();
		residencyYearsField = new IntegerField();
		dependantsField = new IntegerField();
		residencyFormField = new TextField();
		workPanel = new JPanel();
		companyField = new TextField();
		addressField = new TextField();
		phoneField = new TextField();
		postField = new TextField();
		salaryField = new NumericField();
		paymentTypeField = new TextField();
		otherIncomeField = new NumericField();
		antiquityField = new TextField();
		companyLabel = new CaptionLabel2();
		addressLabel = new CaptionLabel2();
		phoneLabel = new CaptionLabel2();
		postLabel = new CaptionLabel2();
		salaryLabel = new CaptionLabel2();
		antiquityLabel = new CaptionLabel2();
		paymentTypeLabel = new CaptionLabel2();
		otherIncomeLabel = new CaptionLabel2();
		civilStatusLabel = new CaptionLabel2();
		genderLabel = new CaptionLabel2();
		scholarityLabel = new CaptionLabel2();
		birthDateLabel = new CaptionLabel2();
		curpLabel = new CaptionLabel2();
		periodLabel = new CaptionLabel2();
		financingPlanLabel = new CaptionLabel2();
		dateLabel = new CaptionLabel2();
		purchaseLabel = new CaptionLabel2();
		hitchLabel = new CaptionLabel2();
		residentsLabel = new CaptionLabel2();
		workingResidentsLabel = new CaptionLabel2();
		residencyYearsLabel = new CaptionLabel2();
		dependantsLabel = new CaptionLabel2();
		residencyFormLabel = new CaptionLabel2();
		periodCombo = new ComboBox();
		financingPlanCombo = new ComboBox();
		maleRadio = new RadioButton();
		femaleRadio = new RadioButton();
		familyPanel = new AvalPanel();
		referencePanel = new AvalPanel();
		referenceTwoPanel = new AvalPanel();
		clientSearchPanel = new ClientPanel();
		saveToolBar = new JToolBar();
		saveButton = new ActionButton();
		printToolBar = new JToolBar();
		printButton = new ActionButton2();

		// The initial texts set on the numeric and integer fields stay visible until the first
		// non-null client pick, when loadRequest overwrites them or clearForm empties them.
		purchaseField.setText("numericFieldT1");

		hitchField.setText("numericFieldT2");

		residentsField.setText("integerField1");

		workingResidentsField.setText("integerField2");

		residencyYearsField.setText("integerField3");

		dependantsField.setText("integerField4");

		workPanel.setBorder(BorderFactory.createTitledBorder("work company"));

		salaryField.setText("numericFieldT1");

		otherIncomeField.setText("numericFieldT3");

		companyLabel.setText("company:");

		addressLabel.setText("address:");

		phoneLabel.setText("phone:");

		postLabel.setText("post:");

		salaryLabel.setText("salary:");

		antiquityLabel.setText("antiquity:");

		paymentTypeLabel.setText("payment type:");

		otherIncomeLabel.setText("other income:");

		// Work panel grid: labels right-aligned in two columns, company and other income fixed at
		// 150 pixels while the other fields stretch to their column width, and a gap of at least
		// 18 pixels between the two halves.
		GroupLayout workPanelLayout = new GroupLayout(workPanel);
		workPanel.setLayout(workPanelLayout);
		workPanelLayout.setHorizontalGroup(
				workPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(workPanelLayout.createSequentialGroup().addContainerGap().addGroup(
						workPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(postLabel, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(addressLabel,
								GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(companyLabel, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
						workPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(postField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
								.addComponent(phoneField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addComponent(addressField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
								.addComponent(companyField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, Short.MAX_VALUE).addGroup(
						workPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(salaryLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE).addComponent(antiquityLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(paymentTypeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(otherIncomeLabel,
										GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						workPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(salaryField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
								.addComponent(antiquityField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
								.addComponent(paymentTypeField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addComponent(otherIncomeField, GroupLayout.PREFERRED_SIZE, 150,
										GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Four rows pair company with salary, address with antiquity, phone with payment type and
		// post with other income, each row aligned on a shared baseline.
		workPanelLayout.setVerticalGroup(
				workPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(workPanelLayout.createSequentialGroup().addContainerGap().addGroup(
						workPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(companyLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(companyField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(salaryLabel, GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE).addComponent(salaryField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
								workPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(addressLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(addressField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(antiquityLabel, GroupLayout.PREFERRED_SIZE,
												-1, GroupLayout.PREFERRED_SIZE).addComponent(antiquityField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
								workPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(phoneField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(paymentTypeLabel, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(paymentTypeField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
								workPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(postLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(postField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(otherIncomeLabel, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(otherIncomeField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// A leading asterisk marks a field that saveRequest requires to be non-empty; the nine
		// starred captions match the nine fields in its check one to one.
		civilStatusLabel.setText("*civil status:");

		genderLabel.setText("gender:");

		scholarityLabel.setText("*scholarity:");

		birthDateLabel.setText("birth date:");

		curpLabel.setText("curp:");

		periodLabel.setText("period:");

		financingPlanLabel.setText("financing plan:");

		dateLabel.setText("date:");

		purchaseLabel.setText("*purchase:");

		hitchLabel.setText("*hitch:");

		residentsLabel.setText("*residents:");

		workingResidentsLabel.setText("*working residents:");

		residencyYearsLabel.setText("*residency years:");

		dependantsLabel.setText("*dependants:");

		residencyFormLabel.setText("*residency form:");

		genderGroup.add(maleRadio);
		// Male is the default here and in clearForm, and saveRequest sends female whenever male is
		// not selected.
		maleRadio.setSelected(true);
		maleRadio.setText("male");

		genderGroup.add(femaleRadio);
		femaleRadio.setText("female");

		// First-tab grid: a left label and field column for personal data, an 18-pixel gap, then a
		// right column whose fields are fixed at 143 pixels wide, with workPanel spanning both
		// columns below.
		GroupLayout creditRequestPanelLayout = new GroupLayout(creditRequestPanel);
		creditRequestPanel.setLayout(creditRequestPanelLayout);
		creditRequestPanelLayout.setHorizontalGroup(
				creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(creditRequestPanelLayout.createSequentialGroup().addContainerGap().addGroup(
						creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
								.addComponent(workPanel, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE).addGroup(creditRequestPanelLayout.createSequentialGroup().addGroup(
										creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(civilStatusLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(financingPlanLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(periodLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(curpLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(birthDateLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(scholarityLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(genderLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
												creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
														creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																.addComponent(civilStatusField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
																.addComponent(scholarityField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
																.addComponent(birthDateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
																.addComponent(curpField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
																.addComponent(periodCombo, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
																.addComponent(financingPlanCombo, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)).addGroup(
														creditRequestPanelLayout.createSequentialGroup().addComponent(maleRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(femaleRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
								.addGap(18, 18, 18).addGroup(
										creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(residencyFormLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(dependantsLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(residencyYearsLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(workingResidentsLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(residentsLabel, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(dateLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(hitchLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(purchaseLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
												creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(dateField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
														.addComponent(purchaseField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
														.addComponent(hitchField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
														.addComponent(residentsField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
														.addComponent(workingResidentsField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
														.addComponent(residencyYearsField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
														.addComponent(dependantsField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
														.addComponent(residencyFormField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))))
								.addContainerGap(80, Short.MAX_VALUE)));
		// Rows pair civil status with date, gender with purchase, scholarity with hitch, birth
		// date with residents, curp with working residents, period with residency years and plan
		// with dependants; residency form sits alone before workPanel. The first two rows align by
		// center, the rest by baseline.
		creditRequestPanelLayout.setVerticalGroup(
				creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(creditRequestPanelLayout.createSequentialGroup().addContainerGap().addGroup(
						creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(civilStatusLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(civilStatusField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE).addComponent(dateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(genderLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(purchaseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(purchaseField, GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE).addComponent(maleRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(femaleRadio,
										GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
						creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(scholarityLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(scholarityField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(hitchLabel, GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE).addComponent(hitchField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(birthDateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(birthDateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(residentsLabel, GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE).addComponent(residentsField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(curpLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(curpField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(workingResidentsLabel, GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE).addComponent(workingResidentsField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
								creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(periodLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(residencyYearsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(residencyYearsField,
												GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
								creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(financingPlanLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(dependantsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(dependantsField, GroupLayout.PREFERRED_SIZE, -1,
												GroupLayout.PREFERRED_SIZE).addComponent(financingPlanCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
								creditRequestPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(residencyFormLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(residencyFormField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(workPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Tab index 0 is this credit request tab, which notifyChanged reselects on every client
		// pick.
		tabbedPane.addTab("credit request", creditRequestPanel);
		tabbedPane.addTab("family", familyPanel);
		tabbedPane.addTab("reference", referencePanel);
		tabbedPane.addTab("reference two", referenceTwoPanel);

		saveToolBar.setRollover(true);

		// Not focusable, so the toolbar buttons stay out of the keyboard focus cycle and clicking
		// them does not pull focus from the form field being edited.
		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setText("save");
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CreditRequestPanel.this.saveRequest(evt);
			}
		});
		saveToolBar.add(saveButton);

		printToolBar.setRollover(true);

		printButton.setFocusable(false);
		printButton.setHorizontalTextPosition(SwingConstants.CENTER);
		printButton.setText("print");
		printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		printButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CreditRequestPanel.this.printRequest(evt);
			}
		});
		printToolBar.add(printButton);

		// Frame layout: the print toolbar, 100 pixels wide, on the left and the save toolbar
		// pushed right by a stretchable gap, both 35 pixels high, then the client strip and the
		// tab pane stacked below.
		GroupLayout layout = new GroupLayout(this.getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
								GroupLayout.Alignment.TRAILING,
								layout.createSequentialGroup().addComponent(printToolBar, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE).addComponent(saveToolBar, GroupLayout.PREFERRED_SIZE, -1,
										GroupLayout.PREFERRED_SIZE)).addGroup(
								layout.createSequentialGroup().addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
												.addComponent(clientSearchPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)).addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(saveToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).addComponent(
								printToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
						clientSearchPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tabbedPane,
						GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Screen readers announce the tab pane by this name rather than by a tab title.
		tabbedPane.getAccessibleContext().setAccessibleName("endorsement");

		// First pack of the frame; initialize packs again once the combos have their items.
		pack();
	}

	/**
	 * Checks in two stages before any service call: a client must be chosen, then all starred
	 * fields must be filled. The request is saved first and the avals after it in tab order, so
	 * when the family or first reference aval fails, its message appears after requestService.save
	 * has already run.
	 */
	private void saveRequest(ActionEvent evt) {
		if (clientSearchPanel.getClient() == null) {
			JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("select client"));
			return;
		}

		// Only the starred fields are checked; birth date, curp and all work fields may be empty
		// and are passed as whatever their getters return.
		if (civilStatusField.isEmpty() || scholarityField.isEmpty() || purchaseField.isEmpty() || hitchField.isEmpty() || residentsField.isEmpty() || workingResidentsField.isEmpty()
				|| residencyYearsField.isEmpty() || dependantsField.isEmpty() || residencyFormField.isEmpty()) {
			JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("need fill required fields"));
			return;
		}

		try {
			// Any state other than male selected sends female, so the two strings are the only
			// gender values this method produces.
			String gender = null;
			if (maleRadio.isSelected())
				gender = "male";
			else
				gender = "female";

			String period = null;
			// Maps by position, not by the localized combo text: index 0 gives week, 1 gives
			// biweek, and any other index gives month.
			switch (periodCombo.getSelectedIndex()) {
			case 0:
				period = "week";
				break;
			case 1:
				period = "biweek";
				break;
			default:
				period = "month";
				break;
			}

			// Passes the field values, the chosen plan, the client and the session from
			// AppContext; dateField is not among them. An AppException here skips all three aval
			// saves and is shown by the outer handler.
			requestService.save(civilStatusField.getText(), gender, scholarityField.getText(), (Date) birthDateField.getValue(), curpField.getText(), period,
					(CatPlanFinanciamiento) financingPlanCombo.getSelectedItem(), purchaseField.getDecimal(), hitchField.getDecimal(), residentsField.getInteger(),
					workingResidentsField.getInteger(), residencyYearsField.getInteger(), dependantsField.getInteger(), residencyFormField.getText(), companyField.getText(),
					addressField.getText(), phoneField.getText(), postField.getText(), salaryField.getDecimal(), antiquityField.getText(), paymentTypeField.getText(),
					otherIncomeField.getDecimal(), clientSearchPanel.getClient(), com.fenvolio.propsbs.context.AppContext.instance.session);

			try {
				// Family is required: an AppException here shows a family-specific message and
				// returns before either reference tab is saved or success is reported.
				familyPanel.saveAval();
			} catch (AppException ex) {
				JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("need fill required fields on family"));
				return;
			}

			try {
				// First reference is required: an AppException here shows its own message and
				// returns before the second reference is saved or success is reported.
				referencePanel.saveAval();
			} catch (AppException ex) {
				JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("need fill required fields on reference"));
				return;
			}

			try {
				// Because the exception is swallowed, a failing second reference still lets the
				// success message below appear.
				referenceTwoPanel.saveAval();
			} catch (AppException ex) {
				// the second reference is optional
			}

			JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("the request has been save"));
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}

	}

	/**
	 * Prints only what RequestService currently holds from the last client load; no form field is
	 * read, so the printout reflects the service's data rather than what is on screen.
	 */
	private void printRequest(ActionEvent evt) {
		try {
			ClienteSolicitud request = requestService.getRequest();

			// When the service has no request, a message is shown and nothing is printed; the
			// avals are not fetched at all in that case.
			if (request == null) {
				JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("not exist credit request"));
				return;
			}

			// All three avals are fetched from the same loaded state as the request and passed to
			// the printer in the order family, reference, reference two, followed by the request.
			ClienteAval family = requestService.getFamilyAval();
			ClienteAval reference = requestService.getReferenceAval();
			ClienteAval referenceTwo = requestService.getReferenceTwoAval();

			MainFrame.cashDrawer.printCreditRequest(family, reference, referenceTwo, request);
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Called by clientSearchPanel when its client changes; a null client returns early and leaves
	 * the form and the service state as they were.
	 */
	@Override
	public void notifyChanged() {
		Cliente client = clientSearchPanel.getClient();
		if (client == null)
			return;
		try {
			// Returns to the first tab so the user lands on the request fields whichever tab was
			// open before.
			tabbedPane.setSelectedIndex(0);
			// Must run before loadRequest, which reads the request and avals that this call leaves
			// in the service.
			requestService.loadClient(client);
			loadRequest();
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Copies the loaded request into the form, or clears the form and hands null avals to the
	 * three panels when the client has no request. Each aval panel receives its caption key, its
	 * aval or null, and the client.
	 */
	private void loadRequest() throws AppException {
		Cliente client = clientSearchPanel.getClient();

		// Focus moves to the first request field whether or not a request exists.
		civilStatusField.requestFocusInWindow();
		ClienteSolicitud request = requestService.getRequest();
		if (request == null) {
			this.clearForm();
			familyPanel.loadAval("family", null, client);
			referencePanel.loadAval("reference", null, client);
			referenceTwoPanel.loadAval("reference two", null, client);
			return;
		}
		civilStatusField.setText(request.getCivilStatus());

		// getGender is called without a null check, so a stored request must carry a gender; any
		// value other than male selects female.
		if (request.getGender().equals("male"))
			maleRadio.setSelected(true);
		else
			femaleRadio.setSelected(true);
		scholarityField.setText(request.getScholarity());
		birthDateField.setValue(request.getBirthDate());
		curpField.setText(request.getCurp());
		periodCombo.setSelectedItem(request.getPeriod());
		// Selects the combo entry matching the stored CatPlanFinanciamiento object.
		financingPlanCombo.setSelectedItem(request.getFinancingPlan());
		dateField.setValue(request.getDate());

		// Purchase, hitch and the four counts are converted with toString without a null check, so
		// a stored request is expected to have them all; salary and other income below are
		// optional and shown blank when null.
		purchaseField.setText(request.getPurchase().toString());
		hitchField.setText(request.getHitch().toString());

		residentsField.setText(request.getResidents().toString());
		workingResidentsField.setText(request.getWorkingResidents().toString());
		residencyYearsField.setText(request.getResidencyYears().toString());
		dependantsField.setText(request.getDependants().toString());
		residencyFormField.setText(request.getResidencyForm());

		companyField.setText(request.getCompany());
		addressField.setText(request.getCompanyAddress());
		phoneField.setText(request.getCompanyPhone());
		postField.setText(request.getPost());
		if (request.getSalary() != null)
			salaryField.setText(request.getSalary().toString());
		else
			salaryField.setText("");
		antiquityField.setText(request.getAntiquity());
		paymentTypeField.setText(request.getPaymentType());
		if (request.getOtherIncome() != null)
			otherIncomeField.setText(request.getOtherIncome().toString());
		else
			otherIncomeField.setText("");

		// Avals are loaded after the request fields, with each panel's caption key as the first
		// argument and the same client for all three.
		familyPanel.loadAval("family", requestService.getFamilyAval(), client);
		referencePanel.loadAval("reference", requestService.getReferenceAval(), client);
		referenceTwoPanel.loadAval("reference two", requestService.getReferenceTwoAval(), client);

	}

	/**
	 * Resets every first-tab field to its empty or default state, meaning male, the first period
	 * and the first plan, and clears the three aval panels; loadRequest calls it before passing
	 * null avals.
	 */
	private void clearForm() {
		civilStatusField.setText("");

		maleRadio.setSelected(true);
		scholarityField.setText("");
		birthDateField.setValue(null);
		curpField.setText("");
		periodCombo.setSelectedIndex(0);
		// Expects the plan combo to hold at least one item from findAll.
		financingPlanCombo.setSelectedIndex(0);
		dateField.setValue(null);

		// Numeric and integer fields are cleared through their typed setters with null rather than
		// with empty text.
		purchaseField.setDecimal(null);
		hitchField.setDecimal(null);

		residentsField.setInteger(null);
		workingResidentsField.setInteger(null);
		residencyYearsField.setInteger(null);
		dependantsField.setInteger(null);
		residencyFormField.setText("");

		companyField.setText("");
		addressField.setText("");
		phoneField.setText("");
		postField.setText("");
		salaryField.setDecimal(null);
		antiquityField.setText("");
		paymentTypeField.setText("");
		otherIncomeField.setDecimal(null);

		// The aval panels are cleared here, and loadRequest then reloads each with a null aval and
		// the current client.
		familyPanel.clearAval();
		referencePanel.clearAval();
		referenceTwoPanel.clearAval();
	}
}
