/*
 * Builds a form of personal, work and credit fields for one ClienteAval record tied to a Cliente,
 * fills it from that record, and writes it back through AvalManager.save. A caller constructs the
 * panel and then calls loadAval, which stores the type, record and client and fills the widgets.
 * saveAval first checks the six required fields, then stores the record AvalManager.save returns
 * back into avalData, so later saves pass the latest record. clearFields and clearAval blank the
 * widgets without touching the held record, and registerFields hands the editable widgets to an
 * outside FocusOrder. The endorsement check box is gated twice: a session permission enables it
 * when the panel is built, and loadAval shows it only for the "reference" type.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.manager.AvalManager;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteAval;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.InputField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.form.FocusOrder;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Holds the record being edited, plus the type and client it belongs to, between loadAval and
 * saveAval, so one panel instance can edit one record at a time.
 */
public class AvalPanel extends JPanel
{
	/**
	 * Kind string set by loadAval, passed unchanged to AvalManager.save and compared with
	 * "reference" to decide whether the endorsement box is shown; populateFields calls equals on
	 * it, so it must be non-null once loadAval runs.
	 */
	private String		type;
	/**
	 * Record currently shown, or null for a new, empty form. It is passed as the last argument to
	 * AvalManager.save and replaced by that call's result, so after a first save a second save
	 * hands over the returned record rather than the original.
	 */
	private ClienteAval	avalData;
	/**
	 * Customer the record belongs to; it is only stored here and forwarded to AvalManager.save.
	 */
	private Cliente		cliente;
	
	/**
	 * All widgets below are created in createComponents; fields whose label text starts with an
	 * asterisk are exactly the ones saveAval refuses to leave empty.
	 */
	private InputField		addressField;
	private InputField		colonyField;
	private InputField		creditAddressField;
	private InputField		creditCompanyField;
	private JPanel		creditPanel;
	private NumericField		creditAmountField;
	private InputField		creditPhoneField;
	private CheckBox		endorsementCheckBox;
	private TextLabel		creditCompanyLabel;
	private TextLabel		creditAddressLabel;
	private TextLabel		workCompanyLabel;
	private TextLabel		workAddressLabel;
	private TextLabel		workPhoneLabel;
	private TextLabel		workPostLabel;
	private TextLabel		salaryLabel;
	private TextLabel		villageLabel;
	private TextLabel		postalCodeLabel;
	private TextLabel		mobileLabel;
	private TextLabel		phoneLabel;
	private TextLabel		relationshipLabel;
	private TextLabel		creditPhoneLabel;
	private TextLabel		noteLabel;
	private TextLabel		creditLabel;
	private TextLabel		nameLabel;
	private TextLabel		addressLabel;
	private TextLabel		colonyLabel;
	private TextLabel		delegationLabel;
	private InputField		delegationField;
	private InputField		mobileField;
	private InputField		nameField;
	private InputField		noteField;
	private InputField		phoneField;
	private InputField		postalCodeField;
	private InputField		relationshipField;
	private InputField		villageField;
	private InputField		workAddressField;
	private InputField		workCompanyField;
	private JPanel		workPanel;
	private InputField		workPhoneField;
	private InputField		workPostField;
	private NumericField		workSalaryField;
	
	/**
	 * Builds the widgets and applies the permission check; the form stays empty until loadAval is
	 * called.
	 */
	public AvalPanel()
	{
		initialize();
	}
	
	private void initialize()
	{
		// Must run before the permission check, which touches endorsementCheckBox and would
		// otherwise find it null.
		createComponents();
		
		// check privileges
		if( Session.current != null ) {
			boolean allow = Session.current.permissions.hasPermission( "customer, change data credit" );
			endorsementCheckBox.setEnabled( allow );
		}
	}
	
	/**
	 * All three values must be assigned before populateFields, which reads type and avalData.
	 * Passing a null aval shows a blank form, and the next saveAval then passes null as the
	 * existing record.
	 */
	protected void loadAval( String type, ClienteAval aval, Cliente client ) throws AppException
	{
		this.type	= type;
		avalData	= aval;
		cliente		= client;
		populateFields();
	}
	
	/**
	 * Creates every widget, then builds three GroupLayouts: one inside workPanel, one inside
	 * creditPanel, and the main one for this panel that nests both sub-panels. GroupLayout needs
	 * each component in both the horizontal and the vertical group of its layout, so a new widget
	 * must be added to both.
	 */
	private void createComponents()
	{
		workPanel = new JPanel();
		workSalaryField = new NumericField();
		workCompanyField = new InputField();
		workAddressField = new InputField();
		workPhoneField = new InputField();
		workPostField = new InputField();
		workCompanyLabel = new TextLabel();
		workAddressLabel = new TextLabel();
		workPhoneLabel = new TextLabel();
		workPostLabel = new TextLabel();
		salaryLabel = new TextLabel();
		creditPanel = new JPanel();
		creditAmountField = new NumericField();
		creditCompanyField = new InputField();
		creditAddressField = new InputField();
		creditPhoneField = new InputField();
		creditCompanyLabel = new TextLabel();
		creditAddressLabel = new TextLabel();
		creditPhoneLabel = new TextLabel();
		creditLabel = new TextLabel();
		relationshipField = new InputField();
		delegationField = new InputField();
		villageField = new InputField();
		colonyField = new InputField();
		noteField = new InputField();
		nameField = new InputField();
		addressField = new InputField();
		postalCodeField = new InputField();
		mobileField = new InputField();
		phoneField = new InputField();
		endorsementCheckBox = new CheckBox();
		nameLabel = new TextLabel();
		addressLabel = new TextLabel();
		colonyLabel = new TextLabel();
		delegationLabel = new TextLabel();
		villageLabel = new TextLabel();
		postalCodeLabel = new TextLabel();
		mobileLabel = new TextLabel();
		phoneLabel = new TextLabel();
		relationshipLabel = new TextLabel();
		noteLabel = new TextLabel();
		
		workPanel.setBorder( BorderFactory.createTitledBorder( "work company" ) );

		workSalaryField.setText( "numericFieldT1" );
		workCompanyLabel.setText( "company:" );
		workAddressLabel.setText( "address:" );
		workPhoneLabel.setText( "phone:" );
		workPostLabel.setText( "post:" );
		salaryLabel.setText( "salary:" );
		// Horizontal: a right-aligned label column, then a non-resizable parallel group, so all
		// five fields stretch to one shared width, the widest preferred size and at least 163 from
		// workPostField.
		GroupLayout workLayout = new GroupLayout(workPanel);
		workPanel.setLayout( workLayout );
		workLayout.setHorizontalGroup(
			workLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(workLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(workLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(salaryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workPostLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workPhoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workAddressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workCompanyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(workLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(workSalaryField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(workCompanyField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(workAddressField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(workPhoneField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(workPostField, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE))
				.addContainerGap(10, Short.MAX_VALUE))
		);
		// Vertical: one baseline-aligned row per label/field pair in the order company, address,
		// phone, post, salary; the final gap takes up any extra height.
		workLayout.setVerticalGroup(
			workLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(workLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(workLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(workCompanyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workCompanyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(workLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(workAddressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workAddressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(workLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(workPhoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workPhoneField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(workLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(workPostLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workPostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(workLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(salaryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(workSalaryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		creditPanel.setBorder( BorderFactory.createTitledBorder( "credit company" ) );

		creditAmountField.setText( "numericFieldT1" );
		creditCompanyLabel.setText( "company:" );
		creditAddressLabel.setText( "address:" );
		creditPhoneLabel.setText( "phone:" );
		creditLabel.setText( "credit:" );
		GroupLayout creditLayout = new GroupLayout(creditPanel);
		creditPanel.setLayout( creditLayout );
		// Unlike the work panel, each credit field is fixed at 163 pixels, because minimum and
		// maximum are both pinned to the preferred size given.
		creditLayout.setHorizontalGroup(
			creditLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(creditLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(creditLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(creditLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditPhoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditAddressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditCompanyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(creditLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(creditCompanyField, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditAddressField, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditPhoneField, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditAmountField, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(10, Short.MAX_VALUE))
		);
		// Vertical: baseline-aligned rows in the order company, address, phone, credit, with extra
		// height going to the final gap.
		creditLayout.setVerticalGroup(
			creditLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(creditLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(creditLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(creditCompanyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditCompanyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(creditLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(creditAddressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditAddressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(creditLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(creditPhoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditPhoneField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(creditLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(creditLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditAmountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		
		// The six asterisk labels here must stay in step with the isEmpty checks in saveAval.
		endorsementCheckBox.setText( "endorsement" );
		nameLabel.setText( "*name:" );
		addressLabel.setText( "*address:" );
		colonyLabel.setText( "*colony:" );
		delegationLabel.setText( "*delegation:" );
		villageLabel.setText( "*village:" );
		postalCodeLabel.setText( "*postal code:" );
		mobileLabel.setText( "mobile:" );
		phoneLabel.setText( "phone:" );
		relationshipLabel.setText( "relationship:" );
		noteLabel.setText( "note:" );
		// Horizontal: a right-aligned label column, then a column holding the name row (388-wide
		// name field, an 18-pixel gap, the endorsement box). Below it sits a column of 242-wide
		// fields, with the work and credit panels stacked 18 pixels to its right.
		GroupLayout panelLayout = new GroupLayout(this);
		setLayout(panelLayout);
		panelLayout.setHorizontalGroup(
			panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(noteLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(delegationLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(colonyLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(addressLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(relationshipLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(phoneLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mobileLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(postalCodeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(villageLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(panelLayout.createSequentialGroup()
						.addComponent(nameField, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(endorsementCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(panelLayout.createSequentialGroup()
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(addressField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(colonyField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(delegationField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(villageField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(postalCodeField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(mobileField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(phoneField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(relationshipField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)
							.addComponent(noteField, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addComponent(workPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(creditPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Vertical: the name row comes first, then two side-by-side stacks. The nine label/field
		// rows are on the left and the work panel sits above the credit panel on the right, so the
		// panels start level with the address row, not the name row.
		panelLayout.setVerticalGroup(
			panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(endorsementCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(panelLayout.createSequentialGroup()
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(addressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(addressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(colonyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(colonyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(delegationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(delegationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(villageLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(villageField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(postalCodeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(postalCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(mobileLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(mobileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(phoneField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(relationshipLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(relationshipField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(noteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addGroup(panelLayout.createSequentialGroup()
						.addComponent(workPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(creditPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}
	
	/**
	 * Visibility is set before the null check, so a blank form of type "reference" still shows the
	 * box. With null avalData the widgets are blanked rather than left holding an earlier record's
	 * text. Otherwise every editable widget is copied from the record, and the two numeric fields
	 * take their values through setValue instead of text.
	 */
	private void populateFields()
	{
		endorsementCheckBox.setVisible( type.equals( "reference" ) );

		if( avalData == null ) {
			clearFields();
			return;
		}
		
		nameField.setText( avalData.getName() );
		endorsementCheckBox.setSelected( avalData.isEndorsement() );
		addressField.setText( avalData.getAddress() );
		colonyField.setText( avalData.getColony() );
		delegationField.setText( avalData.getDelegation() );
		villageField.setText( avalData.getVillage() );
		relationshipField.setText( avalData.getRelationship() );
		noteField.setText( avalData.getNote() );
		postalCodeField.setText( avalData.getPostalCode() );
		mobileField.setText( avalData.getMobile() );
		phoneField.setText( avalData.getPhone() );
		workCompanyField.setText( avalData.getWorkCompany() );
		workAddressField.setText( avalData.getWorkAddress() );
		workPhoneField.setText( avalData.getWorkPhone() );
		workPostField.setText( avalData.getWorkPost() );
		workSalaryField.setValue( avalData.getWorkSalary() );
		creditCompanyField.setText( avalData.getCreditCompany() );
		creditAddressField.setText( avalData.getCreditAddress() );
		creditPhoneField.setText( avalData.getCreditPhone() );
		creditAmountField.setValue( avalData.getCreditAmount() );
	}
	
	/** Alias de {@link #clearFields()}. */
	void clearAval()
	{
		clearFields();
	}

	/**
	 * Resets every widget that populateFields fills, with the numeric fields set to null. The
	 * type, avalData and cliente fields and the check box's visibility and enabled state stay as
	 * they were, so a following saveAval still passes the held record to AvalManager.save.
	 */
	void clearFields()
	{
		nameField.setText( "" );
		endorsementCheckBox.setSelected( false );
		addressField.setText( "" );
		colonyField.setText( "" );
		delegationField.setText( "" );
		villageField.setText( "" );
		relationshipField.setText( "" );
		noteField.setText( "" );
		postalCodeField.setText( "" );
		mobileField.setText( "" );
		phoneField.setText( "" );
		workCompanyField.setText( "" );
		workAddressField.setText( "" );
		workPhoneField.setText( "" );
		workPostField.setText( "" );
		workSalaryField.setValue( null );
		creditCompanyField.setText( "" );
		creditAddressField.setText( "" );
		creditPhoneField.setText( "" );
		creditAmountField.setValue( null );
	}
	
	/**
	 * Validation runs before AvalManager is called, so a RequiredFieldException leaves avalData
	 * unchanged and nothing is stored. Only the six asterisk fields are checked; mobile, phone,
	 * relationship, note, work and credit values may be empty and are passed as they are. Example:
	 * a form filled in everywhere except village throws before the save call.
	 */
	public void saveAval() throws AppException
	{
		if(  nameField.isEmpty() ||
		addressField.isEmpty() ||
		colonyField.isEmpty() ||
		delegationField.isEmpty() ||
		villageField.isEmpty() ||
		postalCodeField.isEmpty() ) {
			throw( new RequiredFieldException( "need fill required fields" ) );
		}
		
		// Arguments follow AvalManager.save's parameter order, which mixes text, the endorsement
		// boolean and the two numeric values. The client and the current record go last, and the
		// returned record replaces avalData.
		avalData =
		AvalManager.save(
				nameField.getText(),
				type,
				endorsementCheckBox.isSelected(),
				addressField.getText(),
				colonyField.getText(),
				delegationField.getText(),
				villageField.getText(),
				relationshipField.getText(),
				noteField.getText(),
				postalCodeField.getText(),
				mobileField.getText(),
				phoneField.getText(),
		workCompanyField.getText(),
		workAddressField.getText(),
		workPhoneField.getText(),
		workPostField.getText(),
		workSalaryField.getValue(),
		creditCompanyField.getText(),
		creditAddressField.getText(),
		creditPhoneField.getText(),
		creditAmountField.getValue(),
		cliente,
		avalData
		);
	}
	
	/**
	 * Adds nineteen editable fields in visual order: the main column top to bottom, then the work
	 * panel, then the credit panel. The endorsement check box is not added, so it is outside this
	 * order.
	 */
	void registerFields( FocusOrder focusOrder )
	{
		focusOrder.add( nameField );
		focusOrder.add( addressField );
		focusOrder.add( colonyField );
		focusOrder.add( delegationField );
		focusOrder.add( villageField );
		focusOrder.add( postalCodeField );
		focusOrder.add( mobileField );
		focusOrder.add( phoneField );
		focusOrder.add( relationshipField );
		focusOrder.add( noteField );
		focusOrder.add( workCompanyField );
		focusOrder.add( workAddressField );
		focusOrder.add( workPhoneField );
		focusOrder.add( workPostField );
		focusOrder.add( workSalaryField );
		focusOrder.add( creditCompanyField );
		focusOrder.add( creditAddressField );
		focusOrder.add( creditPhoneField );
		focusOrder.add( creditAmountField );
	}
}
