/*
 * Form panel that creates or edits a price list. Built with a list, it copies that list's values
 * into the fields and locks the name of the two reserved lists, "LISTA BASE" and "MENUDEO", plus
 * the active flag of "LISTA BASE". save validates the name, passes every field value and the
 * current entity to PriceListService.save, and keeps the returned entity for getEntity. Built
 * without a list, the entity starts null and loadPriceList does nothing.
 */
package com.fenvolio.bspos.pricelist;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.PriceListService;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class PriceListPanel extends JPanel implements FormPanel
{
	// Attributes
	private com.fenvolio.propsbs.persist.ListaDePrecio priceList;
	
	// Visual variables
    private CheckBox activeCheckBox;
    private CheckBox authorizationCheckBox;
    private NumericField discountField;
    private NumericField increaseField;
    private CaptionLabel2 increaseLabel;
    private CaptionLabel2 discountLabel;
    private NameField nameField;
    private CheckBox roundCheckBox;
    private CaptionLabel nameLabel;

    public PriceListPanel()
    {
    	initialize();
    }
    /**
     * Package-private; PriceListDialog uses it to edit an existing list.
     */
    PriceListPanel(com.fenvolio.propsbs.persist.ListaDePrecio list)
    {
    	// The entity is set before initialize so loadPriceList can see it; with the no-argument
    	// constructor it stays null until save stores a result.
    	priceList=list;
    	initialize();
    }

	/**
	 * Components must exist before loadPriceList writes into them.
	 */
	private void initialize()
	{
    	createComponents();
    	loadPriceList();
	}

    private void createComponents()
    {
        increaseField = new NumericField();
        discountField = new NumericField();
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeCheckBox = new CheckBox();
        increaseLabel = new CaptionLabel2();
        discountLabel = new CaptionLabel2();
        authorizationCheckBox = new CheckBox();
        roundCheckBox = new CheckBox();

        increaseField.setText("numericFieldT1");

        discountField.setText("numericFieldT2");

        nameLabel.setText("*name:");

        // New lists start active; loadPriceList overwrites this from the entity.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        increaseLabel.setText("increase %:");

        discountLabel.setText("discount %:");

        authorizationCheckBox.setText("authorization required");

        roundCheckBox.setText("round to .50");

        // Captions form a right-aligned column, followed by the name field (400 wide) above the
        // numeric fields (160 wide), with the three check boxes to their right. Vertically, each
        // caption shares a baseline with its field.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(increaseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(increaseField, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                            .addComponent(discountField, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                        .addGap(83, 83, 83)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(authorizationCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(roundCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addGap(17, 17, 17)))))
                .addGap(24, 24, 24))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(increaseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(increaseField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(authorizationCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(roundCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(32, Short.MAX_VALUE))
        );
    }
    /**
     * Checks run in order, and each stops the save with a RequiredFieldException: first an empty
     * name, then a reserved name, but only while the name field is editable. The reserved check
     * trims and upper-cases, so " menudeo " becomes "MENUDEO" and is refused. A loaded reserved
     * list has its field disabled, so it skips this check and can still be saved under its own
     * name.
     */
    public void save() throws AppException
	{
	    if( nameField.getText().isEmpty() )
	    {
	        throw new RequiredFieldException("need fill required fields");
	    }
	    if(nameField.isEnabled())
	    {
	        if( (nameField.getText().trim().toUpperCase().equals("LISTA BASE")) || (nameField.getText().trim().toUpperCase().equals("MENUDEO")) )
	        {
	            throw new RequiredFieldException("the name is invalid");
	        }
	    }
	    // The current entity is passed in (null for a new list) and replaced by the result, so a
	    // second save and getEntity both use the saved list.
	    priceList=PriceListService.save(
	    	nameField.getText(), 
	    	increaseField.getDecimal(), 
	    	discountField.getDecimal(), 
	    	activeCheckBox.isSelected(), 
	    	authorizationCheckBox.isSelected(), 
	    	roundCheckBox.isSelected(),
	    	priceList
	    	);
	}
    /**
     * Returns at once when there is no entity, as with the no-argument constructor.
     */
    public void loadPriceList()
	{
		if(priceList==null) { return; }
	    nameField.setText(priceList.getName());
	    // Exact, case-sensitive match on the stored name. Both reserved lists keep their name, and
	    // only "LISTA BASE" also keeps its active flag.
	    if( (priceList.getName().equals("LISTA BASE")) || (priceList.getName().equals("MENUDEO")) )
	    {
	        nameField.setEnabled(false);
	    }
	    if( priceList.getName().equals("LISTA BASE"))
	    {
	        activeCheckBox.setEnabled(false);
	    }
	    // A null increase or discount leaves the field's current text untouched.
	    if(priceList.getIncrease()!=null)
	    {
	        increaseField.setText(priceList.getIncrease().toString());
	    }
	    if(priceList.getDiscount()!=null)
	    {
	        discountField.setText(priceList.getDiscount().toString());
	    }
	    // The check boxes take the stored flags, which overrides the default selection of
	    // activeCheckBox.
	    activeCheckBox.setSelected(priceList.isActive());
	    authorizationCheckBox.setSelected(priceList.isAuthorizationRequired());
	    roundCheckBox.setSelected(priceList.isRoundToHalf());
	}
	/**
	 * Returns the entity that was loaded or last returned by save; it is null for a new list not
	 * yet saved.
	 */
	public Object getEntity()
	{
	    return priceList;
	}
}
