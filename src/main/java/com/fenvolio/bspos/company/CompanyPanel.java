/*
 * Presents a tabbed Swing form for editing one company record's settings, and writes the edited
 * values back through a CompanyManager. Construction builds every component and layout, fills the
 * choice lists with translated labels, then copies the record's values into the controls through
 * loadFields. save reads the controls back and passes everything to the manager in one call, then
 * switches the session to the current user again. In that call each combo's selected index becomes
 * a fixed key string and each spinner's committed value becomes an Integer. The combo item order
 * set in initialize is shared state that both loadFields and save depend on, and any change to it
 * must be made in all three places.
 */
package com.fenvolio.bspos.company;

import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.managers.CompanyManager;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.text.Inside;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

public class CompanyPanel extends JPanel implements FormPanel{

	/**
	 * Holds the company record being edited. loadFields and getEntity read the record through
	 * getCompany, and save hands the collected values to the manager's own save.
	 */
	private CompanyManager model;
	
	/**
	 * Builds the form around a manager created without a record, so the controls open showing
	 * whatever getCompany returns for that manager. An AppException from the manager or from
	 * initialize propagates, and no panel is returned.
	 */
	public CompanyPanel() throws AppException {
		model = new CompanyManager();
		initialize();
	}
	
	
	/**
	 * Builds the form around a manager that wraps the given record, so the controls open showing
	 * that record's values. An AppException from the manager or from initialize propagates, and no
	 * panel is returned.
	 */
	public CompanyPanel(Empresa empresa) throws AppException {
		model = new CompanyManager(empresa);
		initialize();
	}
	
	/**
	 * Runs the setup steps in a fixed order. Components must exist before fonts and items are set
	 * on them, and every combo must hold its items before loadFields runs, because loadFields
	 * selects entries by matching their translated text.
	 */
	private void initialize() throws AppException {
		buildComponents();
		// The two path fields are plain JFormattedTextField instances rather than the custom field
		// types, and they get the shared field font here.
		backupPathField.setFont(FontSettings.FIELD_FONT);
		linuxPathField.setFont(FontSettings.FIELD_FONT);
		// Item order matters here. save maps index 0, 1 and 2 back to the keys ticket, letter and
		// ask, and loadFields selects by translate(key). A stored letter therefore selects the
		// second entry, and saving then gives index 1 and the key letter again. Adding or
		// reordering items needs the matching change in save's switch.
		salePrintCombo.addItem(Inside.INSTANCE.translate("ticket"));
		salePrintCombo.addItem(Inside.INSTANCE.translate("letter"));
		salePrintCombo.addItem(Inside.INSTANCE.translate("ask"));
		
		// Uses the same three entries in the same order as salePrintCombo. save's separatePrint
		// switch relies on index 0 being ticket, 1 letter and 2 ask.
		separatePrintCombo.addItem(Inside.INSTANCE.translate("ticket"));
		separatePrintCombo.addItem(Inside.INSTANCE.translate("letter"));
		separatePrintCombo.addItem(Inside.INSTANCE.translate("ask"));
		
		// Order print choices, read back in save by the orderPrint switch with the same
		// index-to-key mapping.
		orderPrintCombo.addItem(Inside.INSTANCE.translate("ticket"));
		orderPrintCombo.addItem(Inside.INSTANCE.translate("letter"));
		orderPrintCombo.addItem(Inside.INSTANCE.translate("ask"));
		
		// Quotation print choices, mapped back in save by the quotPrint switch as ticket, letter
		// or ask.
		quotPrintCombo.addItem(Inside.INSTANCE.translate("ticket"));
		quotPrintCombo.addItem(Inside.INSTANCE.translate("letter"));
		quotPrintCombo.addItem(Inside.INSTANCE.translate("ask"));
		
		
		// Has two entries only. save turns index 0 into one and index 1 into four, and any other
		// index leaves the key null.
		iWillPayCombo.addItem(Inside.INSTANCE.translate("one"));
		iWillPayCombo.addItem(Inside.INSTANCE.translate("four"));
		
		// Four pricing entries whose indexes 0 to 3 map in save to manual, average, first entry
		// and last entry. For example, a stored average is shown as its translation in the second
		// slot and is saved back from index 1 as average.
		priceTypeCombo.addItem(Inside.INSTANCE.translate("manual"));
		priceTypeCombo.addItem(Inside.INSTANCE.translate("average"));
		priceTypeCombo.addItem(Inside.INSTANCE.translate("first entry"));
		priceTypeCombo.addItem(Inside.INSTANCE.translate("last entry"));
		
		// Week-range choices. save maps index 0 to sunday to saturday and index 1 to monday to
		// sunday, the same untranslated keys passed to translate here.
		assistanceCombo.addItem(Inside.INSTANCE.translate("sunday to saturday"));
		assistanceCombo.addItem(Inside.INSTANCE.translate("monday to sunday"));
		
		// Runs last so that every combo already contains the translated items loadFields selects
		// from, and every spinner already has its model.
		loadFields();
	}
	
	/**
	 * Creates every control, sets its caption, and arranges four tab pages plus the name and
	 * representative rows with GroupLayout. GroupLayout needs each component placed in both the
	 * horizontal and the vertical group of its container. Adding or removing a control therefore
	 * means editing both groups, or the layout fails with an IllegalStateException.
	 */
	private void buildComponents(){
		
		// Every component is created before any layout code runs, because the layouts refer to
		// components across panels; for example, chargesTermsPanel nests timeLimitPanel,
		// chargesPanel and hitchPanel.
		tabs = new JTabbedPane();
		generalPanel = new JPanel();
		salePrintLabel = new CaptionLabel2();
		separatePrintLabel = new CaptionLabel2();
		transferCopiesLabel = new CaptionLabel2();
		routeTransferCopiesLabel = new CaptionLabel2();
		priceDecimalsLabel = new CaptionLabel2();
		iWillPayLabel = new CaptionLabel2();
		salePrintCombo = new ComboBox();
		separatePrintCombo = new ComboBox();
		transferCopiesSpinner = new SpinnerField();
		routeTransferCopiesSpinner = new SpinnerField();
		priceDecimalsSpinner = new SpinnerField();
		priceTypeLabel = new CaptionLabel2();
		iWillPayCombo = new ComboBox();
		priceTypeCombo = new ComboBox();
		deliveryOrderCheck = new CheckBox();
		financingPlanCheck = new CheckBox();
		printFinancingPlanCheck = new CheckBox();
		printIWillPayCheck = new CheckBox();
		selectCategoryCheck = new CheckBox();
		newDocFolioCheck = new CheckBox();
		newDocDateCheck = new CheckBox();
		cancelByUserCheck = new CheckBox();
		generateCommandCheck = new CheckBox();
		orderPrintCombo = new ComboBox();
		orderPrintLabel = new CaptionLabel2();
		quantityDecimalsLabel = new CaptionLabel2();
		quantityDecimalsSpinner = new SpinnerField();
		quotPrintCombo = new ComboBox();
		quotPrintLabel = new CaptionLabel2();
		chargesTermsPanel = new JPanel();
		timeLimitPanel = new JPanel();
		creditToleranceLabel = new CaptionLabel2();
		creditToleranceSpinner = new SpinnerField();
		returnValidityLabel = new CaptionLabel2();
		cancellationValidityLabel = new CaptionLabel2();
		separateValidityLabel = new CaptionLabel2();
		alertDaysLabel = new CaptionLabel2();
		returnValiditySpinner = new SpinnerField();
		cancellationValiditySpinner = new SpinnerField();
		separateValiditySpinner = new SpinnerField();
		alertDaysSpinner = new SpinnerField();
		chargesPanel = new JPanel();
		cancelSaleField = new NumericField();
		cancelSeparateField = new NumericField();
		expiredDocField = new NumericField();
		interestArrearsField = new NumericField();
		interestArrearsLabel = new CaptionLabel2();
		expiredDocLabel = new CaptionLabel2();
		cancelSeparateLabel = new CaptionLabel2();
		cancelSaleLabel = new CaptionLabel2();
		percentInterestLabel = new CaptionLabel2();
		percentExpiredLabel = new CaptionLabel2();
		percentCancelSeparateLabel = new CaptionLabel2();
		percentCancelSaleLabel = new CaptionLabel2();
		hitchPanel = new JPanel();
		creditHitchField = new NumericField();
		separateHitchField = new NumericField();
		garmentField = new NumericField();
		creditHitchLabel = new CaptionLabel2();
		separateHitchLabel = new CaptionLabel2();
		percentCreditHitchLabel = new CaptionLabel2();
		percentSeparateHitchLabel = new CaptionLabel2();
		garmentLabel = new CaptionLabel2();
		percentGarmentLabel = new CaptionLabel2();
		mandatoryHitchCheck = new CheckBox();
		backupPanel = new JPanel();
		backupCheck = new CheckBox();
		pathLabel = new CaptionLabel2();
		searchButton = new ActionButton2();
		backupPathField = new JFormattedTextField();
		linuxPathField = new JFormattedTextField();
		linuxPathLabel = new CaptionLabel2();
		backupsNumberLabel = new CaptionLabel2();
		backupsSpinner = new SpinnerField();
		additionalPanel = new JPanel();
		refrendoField = new IntegerField();
		contractDateLabel = new CaptionLabel2();
		contractNumberLabel = new CaptionLabel2();
		refrendoLabel = new CaptionLabel2();
		assistanceLabel = new CaptionLabel2();
		assistanceCombo = new ComboBox();
		capitalLetterCheck = new CheckBox();
		contractDateField = new DateField();
		contractNumberField = new TextField();
		representativeField = new TextField();
		nameLabel = new CaptionLabel();
		nameField = new NameField();
		representativeLabel = new CaptionLabel();
			
		// Captions and check box texts are set as literal text here, while the combo items added
		// in initialize go through Inside translation.
		salePrintLabel.setText("sale print:");

		separatePrintLabel.setText("separate print:");

		transferCopiesLabel.setText("transfer copies:");

		routeTransferCopiesLabel.setText("route transfer copies:");

		priceDecimalsLabel.setText("price decimals:");

		iWillPayLabel.setText("i will pay:");

		// Price decimals start at 0 and step by 1 within 0 to 2. Because the arguments are int,
		// the model holds Integer values, which is what save's casts expect.
		priceDecimalsSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 2, 1));

		priceTypeLabel.setText("price type:");

		deliveryOrderCheck.setText("generate delivery order");

		financingPlanCheck.setText("generate financing plan");

		printFinancingPlanCheck.setText("print financing plan");

		printIWillPayCheck.setText("print i will pay");

		selectCategoryCheck.setText("select category on product");

		newDocFolioCheck.setText("new document, modify folio");

		newDocDateCheck.setText("new document, modify date");

		cancelByUserCheck.setText("cancellation on user that cancel");

		generateCommandCheck.setText("generate command");

		orderPrintLabel.setText("order print:");

		quantityDecimalsLabel.setText("quantity decimals:");

		// Quantity decimals allow 0 to 4, starting at 0 with step 1, so the value save casts to
		// Integer stays in that range when entered through the spinner.
		quantityDecimalsSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 4, 1));

		quotPrintLabel.setText("quot print:");

		// The general tab lays out three columns: trailing-aligned captions, the editors, and a
		// column of check boxes. Each row pairs one caption and editor with one check box.
		GroupLayout generalPanelLayout = new GroupLayout(generalPanel);
		generalPanel.setLayout(generalPanelLayout);
		// The editor column is a non-resizable parallel group whose members may grow to
		// Short.MAX_VALUE, so every editor takes the width of the widest preferred one.
		// priceDecimalsSpinner asks for 150, so the combos and spinners are at least 150 pixels
		// wide. The trailing container gap prefers 335 pixels and absorbs extra width.
		generalPanelLayout.setHorizontalGroup(
			generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(priceDecimalsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(iWillPayLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(priceTypeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(salePrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(separatePrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(transferCopiesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(routeTransferCopiesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(orderPrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(quantityDecimalsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(quotPrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
					.addComponent(iWillPayCombo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(priceDecimalsSpinner, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
					.addComponent(routeTransferCopiesSpinner, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(transferCopiesSpinner, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(separatePrintCombo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(salePrintCombo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(priceTypeCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(orderPrintCombo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(quantityDecimalsSpinner, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(quotPrintCombo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(18, 18, 18)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(deliveryOrderCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(financingPlanCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(printFinancingPlanCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(printIWillPayCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(selectCategoryCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(newDocFolioCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(newDocDateCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancelByUserCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(generateCommandCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(335, Short.MAX_VALUE))
		);
		// Row order on screen comes from this vertical group, not from the listing order in the
		// horizontal one. Sale print with delivery order comes first, then separate, order and
		// quotation print, the two copy spinners, the two decimal spinners and i will pay. Price
		// type sits alone in the last row. Baseline alignment keeps caption, editor and check box
		// text on one line.
		generalPanelLayout.setVerticalGroup(
			generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(salePrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(salePrintCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(deliveryOrderCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(separatePrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(separatePrintCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(financingPlanCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(orderPrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(orderPrintCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(printFinancingPlanCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(quotPrintCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(printIWillPayCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(quotPrintLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(transferCopiesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(transferCopiesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(selectCategoryCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(routeTransferCopiesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(routeTransferCopiesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(newDocFolioCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(priceDecimalsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(priceDecimalsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(newDocDateCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(quantityDecimalsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(quantityDecimalsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancelByUserCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(iWillPayLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(iWillPayCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(generateCommandCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(priceTypeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(priceTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(42, Short.MAX_VALUE))
		);

		// Each addTab appends a page, so the tab order follows these calls: general, charges and
		// terms, backup, then the additional page. The titles are passed as written, without
		// translation.
		tabs.addTab("general", generalPanel);

		// The time limit box groups five day-count spinners under a titled border. It sits inside
		// the charges and terms tab.
		timeLimitPanel.setBorder(BorderFactory.createTitledBorder("time limit"));

		creditToleranceLabel.setText("credit tolerance days:");

		returnValidityLabel.setText("days of validity for a return:");

		cancellationValidityLabel.setText("days of validity for a cancellation:");

		separateValidityLabel.setText("days of validity of a separate:");

		alertDaysLabel.setText("alert days, customer who does no buy:");

		GroupLayout timeLimitPanelLayout = new GroupLayout(timeLimitPanel);
		timeLimitPanel.setLayout(timeLimitPanelLayout);
		// The captions sit in a leading group, but each one is aligned trailing, so their right
		// edges line up against a column of spinners fixed at 100 pixels.
		timeLimitPanelLayout.setHorizontalGroup(
			timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(timeLimitPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(separateValidityLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(alertDaysLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditToleranceLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(returnValidityLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancellationValidityLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(returnValiditySpinner, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancellationValiditySpinner, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(separateValiditySpinner, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(alertDaysSpinner, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditToleranceSpinner, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(18, Short.MAX_VALUE))
		);
		// Five baseline rows run from credit tolerance through return, cancellation and separate
		// validity to alert days. The closing gap is free to stretch, so extra height goes below
		// the last row.
		timeLimitPanelLayout.setVerticalGroup(
			timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, timeLimitPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(creditToleranceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditToleranceSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(returnValidityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(returnValiditySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(cancellationValidityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancellationValiditySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(separateValidityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(separateValiditySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(timeLimitPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(alertDaysLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(alertDaysSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Charge percentages. Each row is a caption, a 115-pixel numeric field and a percent sign
		// label.
		chargesPanel.setBorder(BorderFactory.createTitledBorder("charges"));

		// Placeholder text for the charge fields. loadFields later sets each of these fields from
		// the company record with setNumericValue.
		cancelSaleField.setText("numericFieldT1");

		cancelSeparateField.setText("numericFieldT1");

		expiredDocField.setText("numericFieldT1");

		interestArrearsField.setText("numericFieldT1");

		interestArrearsLabel.setText("interest on arrears:");

		expiredDocLabel.setText("exired document:");

		cancelSeparateLabel.setText("cancellation or refund on separate:");

		cancelSaleLabel.setText("cancellation or refund on sale:");

		percentInterestLabel.setText("%");

		percentExpiredLabel.setText("%");

		percentCancelSeparateLabel.setText("%");

		percentCancelSaleLabel.setText("%");

		GroupLayout chargesPanelLayout = new GroupLayout(chargesPanel);
		chargesPanel.setLayout(chargesPanelLayout);
		// Three columns: trailing-aligned captions, the four fields fixed at 115 pixels, then the
		// percent labels.
		chargesPanelLayout.setHorizontalGroup(
			chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(chargesPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(cancelSaleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancelSeparateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(expiredDocLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(interestArrearsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(interestArrearsField, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
					.addComponent(expiredDocField, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancelSeparateField, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancelSaleField, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(percentInterestLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentExpiredLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentCancelSeparateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentCancelSaleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Rows run interest on arrears, expired document, separate cancellation, then sale
		// cancellation. This is the reverse of the order in which the horizontal group lists them.
		chargesPanelLayout.setVerticalGroup(
			chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(chargesPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(interestArrearsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(interestArrearsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentInterestLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(expiredDocLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(expiredDocField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentExpiredLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(cancelSeparateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancelSeparateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentCancelSeparateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(chargesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(cancelSaleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cancelSaleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentCancelSaleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Hitch settings: credit and separate hitch percentages, a garment take-off percentage,
		// and the mandatory hitch check box.
		hitchPanel.setBorder(BorderFactory.createTitledBorder("hitch"));

		// Placeholder text. loadFields sets the hitch and garment fields with setNumericValue.
		creditHitchField.setText("numericFieldT1");

		separateHitchField.setText("numericFieldT1");

		garmentField.setText("numericFieldT1");

		creditHitchLabel.setText("credit hitch:");

		separateHitchLabel.setText("separate hitch:");

		percentCreditHitchLabel.setText("%");

		percentSeparateHitchLabel.setText("%");

		garmentLabel.setText("take off garment on separate:");

		percentGarmentLabel.setText("%");

		mandatoryHitchCheck.setText("mandatory hitch on separate");

		GroupLayout hitchPanelLayout = new GroupLayout(hitchPanel);
		hitchPanel.setLayout(hitchPanelLayout);
		// The two hitch fields share one non-resizable column as wide as the larger preferred
		// width, 80 pixels for creditHitchField. To their right, row one continues with the
		// garment caption, a 100-pixel field and its percent sign. Row two continues with the
		// mandatory check box. Each follows its percent label after an 18-pixel gap.
		hitchPanelLayout.setHorizontalGroup(
			hitchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(hitchPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(hitchPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(separateHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(hitchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(creditHitchField, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
					.addComponent(separateHitchField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(hitchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(hitchPanelLayout.createSequentialGroup()
						.addComponent(percentSeparateHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(mandatoryHitchCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(hitchPanelLayout.createSequentialGroup()
						.addComponent(percentCreditHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(garmentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(garmentField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(percentGarmentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(314, Short.MAX_VALUE))
		);
		// Row one aligns credit hitch with the garment controls, and row two aligns separate hitch
		// with the mandatory check box, matching the horizontal arrangement above.
		hitchPanelLayout.setVerticalGroup(
			hitchPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(hitchPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(hitchPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(creditHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditHitchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentCreditHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(garmentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(garmentField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentGarmentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(hitchPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(separateHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(separateHitchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(percentSeparateHitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mandatoryHitchCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Puts the time limit and charges boxes side by side, with the hitch box spanning the full
		// width below them. The charges box may stretch horizontally while the time limit box
		// keeps its preferred width.
		GroupLayout chargesTermsPanelLayout = new GroupLayout(chargesTermsPanel);
		chargesTermsPanel.setLayout(chargesTermsPanelLayout);
		chargesTermsPanelLayout.setHorizontalGroup(
			chargesTermsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(chargesTermsPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(chargesTermsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(chargesTermsPanelLayout.createSequentialGroup()
						.addComponent(timeLimitPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(chargesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addComponent(hitchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		// The side-by-side boxes share a non-resizable parallel group and may grow to
		// Short.MAX_VALUE, so both take the height of the taller one. An unrelated-size gap
		// separates them from the hitch box.
		chargesTermsPanelLayout.setVerticalGroup(
			chargesTermsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(chargesTermsPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(chargesTermsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(chargesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(timeLimitPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(hitchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		tabs.addTab("charges and terms", chargesTermsPanel);

		backupPanel.setName(""); 

		backupCheck.setText("automatic backup");

		pathLabel.setText("path:");

		searchButton.setText("search");
		// The search button opens the directory chooser, whose approved choice lands in
		// backupPathField.
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseBackupPath(evt);
			}
		});

		linuxPathLabel.setText("linux path:");

		backupsNumberLabel.setText("backups number:");

		// Backups number starts at 2 and ranges from 2 to 90 in steps of 1. loadFields then
		// replaces the initial 2 with the stored count.
		backupsSpinner.setModel(new javax.swing.SpinnerNumberModel(2, 2, 90, 1));

		GroupLayout backupPanelLayout = new GroupLayout(backupPanel);
		backupPanel.setLayout(backupPanelLayout);
		// Captions form one column on the left. On the right, the top row holds the backup check,
		// the count caption and the spinner. Below it are the 388-pixel path field, with the
		// search button 18 pixels to its right, and then the 388-pixel linux path field. The top
		// row shares a non-resizable group with the path field, so when that row is narrower, the
		// spinner stretches to the path field's 388 pixels.
		backupPanelLayout.setHorizontalGroup(
			backupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(backupPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(backupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(linuxPathLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(pathLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(backupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(linuxPathField, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE)
					.addGroup(backupPanelLayout.createSequentialGroup()
						.addGroup(backupPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
							.addGroup(backupPanelLayout.createSequentialGroup()
								.addComponent(backupCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(backupsNumberLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(backupsSpinner, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.addComponent(backupPathField, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(270, Short.MAX_VALUE))
		);
		// Rows run backup check with count, path with search button, then linux path. The bottom
		// gap prefers 237 pixels and can stretch.
		backupPanelLayout.setVerticalGroup(
			backupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(backupPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(backupPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(backupCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(backupsNumberLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(backupsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(backupPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(backupPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(backupPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(linuxPathLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(linuxPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(237, Short.MAX_VALUE))
		);

		tabs.addTab("backup", backupPanel);

		// Placeholder text. loadFields sets this field's value with setIntegerValue.
		refrendoField.setText("integerField1");

		contractDateLabel.setText("contract date:");

		contractNumberLabel.setText("contract number:");

		refrendoLabel.setText("refrendo:");

		assistanceLabel.setText("assistance:");

		capitalLetterCheck.setText("interface just capital letter");

		GroupLayout additionalPanelLayout = new GroupLayout(additionalPanel);
		additionalPanel.setLayout(additionalPanelLayout);
		// Captions start 6 pixels in. The date, number and refrendo fields share a non-resizable
		// column at their largest preferred width, 120 pixels from contractNumberField unless
		// another asks for more. The capital-letter check box follows a stretchable gap that
		// prefers 427 pixels. The assistance combo is fixed at 251 pixels on its own row.
		additionalPanelLayout.setHorizontalGroup(
			additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(additionalPanelLayout.createSequentialGroup()
				.addGap(6, 6, 6)
				.addGroup(additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(assistanceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(contractDateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(refrendoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(contractNumberLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(additionalPanelLayout.createSequentialGroup()
						.addGroup(additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addComponent(contractDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(contractNumberField, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
							.addComponent(refrendoField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 427, Short.MAX_VALUE)
						.addComponent(capitalLetterCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(additionalPanelLayout.createSequentialGroup()
						.addComponent(assistanceCombo, GroupLayout.PREFERRED_SIZE, 251, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		// Rows run contract date beside the capital-letter check box, then contract number,
		// refrendo and assistance. The bottom gap prefers 210 pixels.
		additionalPanelLayout.setVerticalGroup(
			additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, additionalPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(contractDateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(contractDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(capitalLetterCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(contractNumberLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(contractNumberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(refrendoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(refrendoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(additionalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(assistanceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(assistanceCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(210, Short.MAX_VALUE))
		);

		tabs.addTab("aditional", additionalPanel);

		nameLabel.setText("name:");

		representativeLabel.setText("representative:");

		// The panel's own layout stacks the name and representative rows above the tab pane.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Name and representative start 48 pixels in, and their fields share a non-resizable
		// column, with the representative field preferring 386 pixels. The tab pane starts 6
		// pixels in and takes the remaining width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGap(48, 48, 48)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(representativeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addComponent(representativeField, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
							.addComponent(nameField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(0, 0, Short.MAX_VALUE))
					.addGroup(layout.createSequentialGroup()
						.addGap(6, 6, 6)
						.addComponent(tabs)))
				.addContainerGap())
		);
		// Vertically the order is name, then representative, an 18-pixel gap, then the tabs, which
		// take whatever height remains.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(representativeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(representativeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addComponent(tabs)
				.addContainerGap())
		);
	}
	
	/**
	 * Lets the user pick a backup directory in a modal dialog. With a null parent the dialog is
	 * not attached to any frame. Only an approved choice writes the directory's path into
	 * backupPathField, so cancelling or closing the dialog leaves the current text unchanged.
	 */
	private void chooseBackupPath(ActionEvent evt){
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Respaldo");
		// Restricts selection to folders, so getSelectedFile below returns a directory, not a
		// file.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(null);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
        	backupPathField.setText(chooser.getSelectedFile().toString());
	}
	
	/**
	 * Copies every control into the manager's save call, then switches the session. Spinner edits
	 * are committed first, and combo selections become untranslated keys. The numeric charge and
	 * hitch fields are passed as raw text, while spinners give Integers and the date field a Date.
	 * An AppException from model.save propagates before the session switch runs.
	 */
	public void save() throws AppException {	
		try {
			// commitEdit turns text typed in a spinner into its value, so getValue below sees it.
			// The ten calls share one try, so the first ParseException ends the sequence and is
			// ignored. That spinner and the ones after it keep their last committed value.
			transferCopiesSpinner.commitEdit();
			routeTransferCopiesSpinner.commitEdit();
			priceDecimalsSpinner.commitEdit();
			quantityDecimalsSpinner.commitEdit();
			creditToleranceSpinner.commitEdit();
			returnValiditySpinner.commitEdit();
			cancellationValiditySpinner.commitEdit();
			separateValiditySpinner.commitEdit();
			alertDaysSpinner.commitEdit();
			backupsSpinner.commitEdit();
		} catch (ParseException ex) {
		}
		
		// Turns the selected index back into the key that loadFields translated, so the cases must
		// follow the item order from initialize. Any other index leaves null, which is passed to
		// save as is.
		String salePrint = null;
		switch (salePrintCombo.getSelectedIndex()) {
		case 0:
			salePrint = "ticket";
			break;
		case 1:
			salePrint = "letter";
			break;
		case 2:
			salePrint = "ask";
			break;
		default:
			break;
		}
		// Same index-to-key mapping as salePrint, applied to the separate print combo.
		String separatePrint = null;
		switch (separatePrintCombo.getSelectedIndex()) {
		case 0:
			separatePrint = "ticket";
			break;
		case 1:
			separatePrint = "letter";
			break;
		case 2:
			separatePrint = "ask";
			break;
		default:
			break;
		}
		// Same mapping for order print: 0 ticket, 1 letter, 2 ask, otherwise null.
		String orderPrint = null;
		switch (orderPrintCombo.getSelectedIndex()) {
		case 0:
			orderPrint = "ticket";
			break;
		case 1:
			orderPrint = "letter";
			break;
		case 2:
			orderPrint = "ask";
			break;
		default:
			break;
		}
		// Same mapping for quotation print. The result goes to save near the end of the argument
		// list.
		String quotPrint = null;
		switch (quotPrintCombo.getSelectedIndex()) {
		case 0:
			quotPrint = "ticket";
			break;
		case 1:
			quotPrint = "letter";
			break;
		case 2:
			quotPrint = "ask";
			break;
		default:
			break;
		}
		// Two-key mapping: index 0 gives one and index 1 gives four. Any other index leaves null.
		String iWillPay = null;
		switch (iWillPayCombo.getSelectedIndex()) {
		case 0:
			iWillPay = "one";
			break;
		case 1:
			iWillPay = "four";
			break;
		default:
			break;
		}
		// Index 2 maps to first entry and index 3 to last entry, the keys whose translations
		// initialize added third and fourth.
		String priceType = null;
		switch (priceTypeCombo.getSelectedIndex()) {
		case 0:
			priceType = "manual";
			break;
		case 1:
			priceType = "average";
			break;
		case 2:
			priceType = "first entry";
			break;
		case 3:
			priceType = "last entry";
			break;
		default:
			break;
		}
		// Index 0 gives sunday to saturday and index 1 gives monday to sunday, matching the two
		// items added in initialize.
		String assistance = null;
		switch (assistanceCombo.getSelectedIndex()) {
		case 0:
			assistance = "sunday to saturday";
			break;
		case 1:
			assistance = "monday to sunday";
			break;
		default:
			break;
		}
		// Arguments are positional and must follow the manager's save signature. Many neighbours
		// share a type, such as Integers, Strings and booleans, so a swapped pair still compiles.
		// The Integer casts hold for the decimal and backup spinners because their models were
		// built from int values.
		model.save(
				nameField.getText(),
				representativeField.getText(),
				salePrint,
				separatePrint,
				(Integer)transferCopiesSpinner.getValue(),
				(Integer)priceDecimalsSpinner.getValue(),
				iWillPay,
				priceType,
				deliveryOrderCheck.isSelected(),
				financingPlanCheck.isSelected(),
				printFinancingPlanCheck.isSelected(),
				printIWillPayCheck.isSelected(),
				(Integer)creditToleranceSpinner.getValue(),
				(Integer)returnValiditySpinner.getValue(),
				(Integer)cancellationValiditySpinner.getValue(),
				(Integer)separateValiditySpinner.getValue(),
				creditHitchField.getText(),
				separateHitchField.getText(),
				garmentField.getText(),
				interestArrearsField.getText(),
				expiredDocField.getText(),
				cancelSeparateField.getText(),
				cancelSaleField.getText(),
				backupCheck.isSelected(),
				backupPathField.getText(),
				selectCategoryCheck.isSelected(),
				mandatoryHitchCheck.isSelected(),
				(Integer)alertDaysSpinner.getValue(),
				(Integer)routeTransferCopiesSpinner.getValue(),
				(Date)contractDateField.getValue(),
				contractNumberField.getText(),
				refrendoField.getIntegerValue(),
				newDocFolioCheck.isSelected(),
				newDocDateCheck.isSelected(),
				cancelByUserCheck.isSelected(),
				generateCommandCheck.isSelected(),
				assistance,
				orderPrint,
				capitalLetterCheck.isSelected(),
				(Integer)quantityDecimalsSpinner.getValue(),
				quotPrint,
				(Integer)backupsSpinner.getValue()
		);
		// Runs only after model.save returns normally. It calls switchUser with the user and
		// password held in AppContext, switching to the same account that is already current.
		SessionStarter.switchUser(AppContext.INSTANCE.currentUser, AppContext.INSTANCE.currentPassword);
	}
	
	/**
	 * Returns whatever the manager's getCompany gives, the same source loadFields reads from.
	 */
	public Object getEntity() {
		return model.getCompany();
	}
	
	/**
	 * Copies the manager's record into every control. It is public, so it can be called again to
	 * reset the form from the record. Combos select by the translated text of the stored key, so
	 * that translation must equal one of the items added in initialize for an entry to match.
	 */
	public void loadFields() {
		Empresa empresa = model.getCompany();
		nameField.setText( empresa.getName() );
		representativeField.setText( empresa.getRepresentative() );
		salePrintCombo.setSelectedItem( Inside.INSTANCE.translate( empresa.getSalePrint() ) );
		separatePrintCombo.setSelectedItem( Inside.INSTANCE.translate( empresa.getSeparatePrint() ) );
		transferCopiesSpinner.setValue( empresa.getTransferCopies() );
		priceDecimalsSpinner.setValue( empresa.getPriceDecimals() );
		iWillPayCombo.setSelectedItem( Inside.INSTANCE.translate( empresa.getIWillPay() ) );
		priceTypeCombo.setSelectedItem( Inside.INSTANCE.translate( empresa.getPriceType() ) );
		deliveryOrderCheck.setSelected( empresa.isGenerateDeliveryOrder() );
		financingPlanCheck.setSelected( empresa.isGenerateFinancingPlan() );
		printFinancingPlanCheck.setSelected( empresa.isPrintFinancingPlan() );
		printIWillPayCheck.setSelected( empresa.isPrintIWillPay() );
		creditToleranceSpinner.setValue( empresa.getCreditToleranceDays() );
		// Return and cancellation days are set only when present. When they are null, the spinner
		// keeps its value from before.
		if( empresa.getReturnValidityDays() != null )
			returnValiditySpinner.setValue( empresa.getReturnValidityDays() );
		if( empresa.getCancellationValidityDays() != null )
			cancellationValiditySpinner.setValue( empresa.getCancellationValidityDays() );
		separateValiditySpinner.setValue( empresa.getSeparateValidityDays() );
		// The numeric fields take their values through setNumericValue, while save reads them back
		// with getText.
		creditHitchField.setNumericValue( empresa.getCreditHitch() );
		separateHitchField.setNumericValue( empresa.getSeparateHitch() );
		garmentField.setNumericValue( empresa.getGarmentTakeOff() );
		interestArrearsField.setNumericValue( empresa.getInterestOnArrears() );
		expiredDocField.setNumericValue( empresa.getExpiredDocumentCharge() );
		cancelSeparateField.setNumericValue( empresa.getSeparateCancellationCharge() );
		cancelSaleField.setNumericValue( empresa.getSaleCancellationCharge() );
		backupCheck.setSelected( empresa.isAutomaticBackup() );
		backupPathField.setText( empresa.getBackupPath() );
		selectCategoryCheck.setSelected( empresa.isSelectCategory() );
		mandatoryHitchCheck.setSelected( empresa.isMandatorySeparateHitch() );
		alertDaysSpinner.setValue( empresa.getAlertDays() );
		routeTransferCopiesSpinner.setValue( empresa.getRouteTransferCopies() );
		// The contract date is set only when present, so a null date leaves the field as built or
		// as last loaded.
		if( empresa.getContractDate() != null )
			contractDateField.setValue( empresa.getContractDate() );
		contractNumberField.setText( empresa.getContractNumber() );
		refrendoField.setIntegerValue( empresa.getRefrendo() );
		newDocFolioCheck.setSelected( empresa.isModifyFolio() );
		newDocDateCheck.setSelected( empresa.isModifyDate() );
		cancelByUserCheck.setSelected( empresa.isCancelByUser() );
		generateCommandCheck.setSelected( empresa.isGenerateCommand() );
		assistanceCombo.setSelectedItem( Inside.INSTANCE.translate( empresa.getAssistance() ) );
		orderPrintCombo.setSelectedItem( Inside.INSTANCE.translate( empresa.getOrderPrint() ) );
		capitalLetterCheck.setSelected( empresa.isCapitalLetters() );
		quantityDecimalsSpinner.setValue( empresa.getQuantityDecimals() );
		quotPrintCombo.setSelectedItem( Inside.INSTANCE.translate( empresa.getQuotPrint() ) );
		// The stored count replaces the spinner's initial 2. The model built in buildComponents
		// bounds arrow steps to the range 2 to 90.
		backupsSpinner.setValue( empresa.getBackupsNumber() );
	}
	
	/**
	 * Component fields are assigned once in buildComponents, then read by loadFields and save.
	 */
	private SpinnerField alertDaysSpinner;
    /**
     * Holds the two week-range items from initialize. save maps its index to a key.
     */
    private ComboBox assistanceCombo;
    private CheckBox backupCheck;
    /**
     * Model range is 2 to 90, and save casts its value to Integer.
     */
    private SpinnerField backupsSpinner;
    private ActionButton2 searchButton;
    private CheckBox cancelByUserCheck;
    private NumericField cancelSaleField;
    private NumericField cancelSeparateField;
    private JPanel chargesPanel;
    private JPanel timeLimitPanel;
    /**
     * save casts this field's value to Date. loadFields sets it only for a non-null contract date.
     */
    private DateField contractDateField;
    private TextField contractNumberField;
    private NumericField creditHitchField;
    private SpinnerField creditToleranceSpinner;
    private SpinnerField cancellationValiditySpinner;
    private SpinnerField returnValiditySpinner;
    private SpinnerField separateValiditySpinner;
    private NumericField expiredDocField;
    private CheckBox generateCommandCheck;
    private CheckBox deliveryOrderCheck;
    private CheckBox financingPlanCheck;
    /**
     * Holds the two items from initialize. Index 0 saves as one and index 1 as four.
     */
    private ComboBox iWillPayCombo;
    private NumericField interestArrearsField;
    private CheckBox capitalLetterCheck;
    private JPanel backupPanel;
    private JPanel additionalPanel;
    private JPanel chargesTermsPanel;
    private JPanel generalPanel;
    private JTabbedPane tabs;
    private CaptionLabel2 pathLabel;
    private CaptionLabel2 contractNumberLabel;
    private CaptionLabel2 refrendoLabel;
    private CaptionLabel2 creditToleranceLabel;
    private CaptionLabel2 returnValidityLabel;
    private CaptionLabel2 cancellationValidityLabel;
    private CaptionLabel2 separateValidityLabel;
    private CaptionLabel2 alertDaysLabel;
    private CaptionLabel2 interestArrearsLabel;
    private CaptionLabel2 expiredDocLabel;
    private CaptionLabel2 salePrintLabel;
    private CaptionLabel2 cancelSeparateLabel;
    private CaptionLabel2 cancelSaleLabel;
    private CaptionLabel2 percentInterestLabel;
    private CaptionLabel2 percentExpiredLabel;
    private CaptionLabel2 percentCancelSeparateLabel;
    private CaptionLabel2 percentCancelSaleLabel;
    private CaptionLabel2 creditHitchLabel;
    private CaptionLabel2 separateHitchLabel;
    private CaptionLabel2 percentCreditHitchLabel;
    private CaptionLabel2 percentSeparateHitchLabel;
    private CaptionLabel2 garmentLabel;
    private CaptionLabel2 percentGarmentLabel;
    private CaptionLabel2 separatePrintLabel;
    private CaptionLabel2 transferCopiesLabel;
    private CaptionLabel2 routeTransferCopiesLabel;
    private CaptionLabel2 backupsNumberLabel;
    private CaptionLabel2 linuxPathLabel;
    private CaptionLabel2 assistanceLabel;
    private CaptionLabel2 orderPrintLabel;
    private CaptionLabel2 quantityDecimalsLabel;
    private CaptionLabel2 quotPrintLabel;
    private CaptionLabel2 priceDecimalsLabel;
    private CaptionLabel2 iWillPayLabel;
    private CaptionLabel2 priceTypeLabel;
    private CaptionLabel2 contractDateLabel;
    private JFormattedTextField linuxPathField;
    private CheckBox mandatoryHitchCheck;
    private NameField nameField;
    private CheckBox newDocDateCheck;
    private CheckBox newDocFolioCheck;
    /**
     * Its item order must match save's orderPrint switch.
     */
    private ComboBox orderPrintCombo;
    /**
     * Filled by loadFields from the record, by the directory chooser or by typing. save passes its
     * text as the backup path.
     */
    private JFormattedTextField backupPathField;
    /**
     * Model range is 0 to 2 decimals, starting at 0.
     */
    private SpinnerField priceDecimalsSpinner;
    /**
     * Holds four items whose indexes save maps to manual, average, first entry and last entry.
     */
    private ComboBox priceTypeCombo;
    private CheckBox printFinancingPlanCheck;
    private CheckBox printIWillPayCheck;
    /**
     * Model range is 0 to 4 decimals, starting at 0.
     */
    private SpinnerField quantityDecimalsSpinner;
    /**
     * Its item order must match save's quotPrint switch.
     */
    private ComboBox quotPrintCombo;
    /**
     * Read in save with getIntegerValue and set in loadFields with setIntegerValue.
     */
    private IntegerField refrendoField;
    private TextField representativeField;
    private SpinnerField routeTransferCopiesSpinner;
    /**
     * Holds ticket, letter and ask in that order. save's salePrint switch relies on it.
     */
    private ComboBox salePrintCombo;
    private CheckBox selectCategoryCheck;
    private NumericField separateHitchField;
    private JPanel hitchPanel;
    /**
     * Same three items as salePrintCombo, in the same order.
     */
    private ComboBox separatePrintCombo;
    private NumericField garmentField;
    private CaptionLabel nameLabel;
    private CaptionLabel representativeLabel;
    private SpinnerField transferCopiesSpinner;
}
