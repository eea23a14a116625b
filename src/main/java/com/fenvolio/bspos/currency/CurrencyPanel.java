/*
 * Form body for creating or editing one Moneda. It lays out name, code, purchase and sell fields
 * plus an active checkbox, copies the given currency into them, and turns them back into a Moneda
 * on save. The held currency starts null for a new record. Save replaces it with whatever
 * CajaDetMapper.toMoneda returns, so getEntity gives the passed record until save runs, and null
 * for a new record before then.
 */
package com.fenvolio.bspos.currency;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.mapper.CajaDetMapper;
import com.fenvolio.propsbs.persist.Moneda;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.document.TextDocument;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

public class CurrencyPanel extends JPanel implements FormPanel {

	/**
	 * Null means a new record, and it stays null until save succeeds.
	 */
	private Moneda currency = null;
	private CheckBox activeCheck;
	private TextField codeField;
	private CaptionLabel2 codeLabel;
	private CaptionLabel2 purchaseLabel;
	private CaptionLabel2 sellLabel;
	private NameField nameField;
	private NumericField purchaseField;
	private NumericField sellField;
	private CaptionLabel nameLabel;

	public CurrencyPanel() {
		initialize();
	}
	
	/**
	 * The record is stored before initialize so that loadFields can copy its values into the
	 * freshly built fields.
	 */
	public CurrencyPanel(Moneda c)
	{
		currency = c;
		initialize();
	}
	/**
	 * Order matters: the components must exist before the code field's document is swapped and
	 * before loadFields writes into them. The document is replaced before loading because text
	 * held by the old document would not carry over to the new one.
	 */
	private void initialize()
	{
		createComponents();
		codeField.setDocument(new TextDocument());
		loadFields();
	}
	private void createComponents(){
		codeField = new TextField();
		purchaseField = new NumericField();
		sellField = new NumericField();
		activeCheck = new CheckBox();
		nameLabel = new CaptionLabel();
		nameField = new NameField();
		codeLabel = new CaptionLabel2();
		purchaseLabel = new CaptionLabel2();
		sellLabel = new CaptionLabel2();

		// These are the defaults a new record shows, since loadFields returns early there; the
		// active box starts checked.
		purchaseField.setText("numericFieldT1");
		sellField.setText("numericFieldT1");
		activeCheck.setSelected(true);
		activeCheck.setText("active");
		nameLabel.setText("*name:");
		codeLabel.setText("code:");
		purchaseLabel.setText("purchase:");
		sellLabel.setText("sell:");

		// There are two columns: labels are right-aligned after an 18 px indent and fields are
		// left-aligned beside them. The code field is fixed at 123 px, and a gap of at least 145
		// px pushes the active checkbox to the right, while the name and sell fields stretch.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(18)
						.addGroup(layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(sellLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(purchaseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
										.addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
												.addComponent(sellField, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(purchaseField, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE))
												.addGroup(layout.createSequentialGroup()
														.addComponent(codeField, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(ComponentPlacement.RELATED, 145, Short.MAX_VALUE)
														.addComponent(activeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addComponent(nameField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addContainerGap(22, Short.MAX_VALUE))
				);
		// Rows run top to bottom as name, code with active, purchase, then sell, and each row
		// aligns its parts on the text baseline.
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE)
										.addComponent(activeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(codeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(Alignment.BASELINE)
												.addComponent(purchaseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(purchaseField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(ComponentPlacement.RELATED)
												.addGroup(layout.createParallelGroup(Alignment.BASELINE)
														.addComponent(sellLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(sellField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addContainerGap(24, Short.MAX_VALUE))
				);
	}
	/**
	 * Only an empty name is rejected; a name made of spaces passes. On rejection the held currency
	 * is left untouched. Otherwise the existing record goes to the mapper along with the field
	 * values, and the mapper's return value becomes the held currency.
	 */
	@Override
	public void save() throws AppException {
		if(nameField.getText().isEmpty())
			throw new RequiredFieldException("need fill required fields");
			
		currency = CajaDetMapper.toMoneda(nameField.getText(), codeField.getText(), 
				purchaseField.getAmount(), sellField.getAmount(), activeCheck.isSelected(), currency);
	}

	/**
	 * With no currency every widget keeps the defaults set in createComponents, such as the
	 * checked active box.
	 */
	@Override
	public void loadFields() {
		if(currency==null)
			return;
		
		nameField.setText(currency.getName());
		codeField.setText(currency.getCode());
		purchaseField.setAmount(currency.getPurchase());
		sellField.setAmount(currency.getSell());
		activeCheck.setSelected(currency.isActive());
	}
	
	/**
	 * This is null for a new record until save has run; otherwise it is the record passed in or
	 * the one built by the last save.
	 */
	@Override
	public Object getEntity() {
		return currency;
	}
}
