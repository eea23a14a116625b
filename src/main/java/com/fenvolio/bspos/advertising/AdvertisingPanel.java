/*
 * Form for creating or editing one Publicidad with a name field and an active checkbox. Both
 * constructors build the widgets and then copy the held record, if there is one, into them. save
 * checks the name, persists through PlazoFactory with the current user and branch, and keeps the
 * returned record, so getEntity reflects the saved state.
 */
package com.fenvolio.bspos.advertising;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.Publicidad;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class AdvertisingPanel extends JPanel implements FormPanel {
	/**
	 * Null until a record is passed in or save runs; populateFields does nothing while it is null.
	 */
	private Publicidad advertisement;
	private CaptionLabel nameLabel;
	private NameField nameField;
	private CheckBox activeCheckBox;	

	public AdvertisingPanel() {		
		initialize();
	}
	
	public AdvertisingPanel(Publicidad advertisement) {
		this.advertisement = advertisement;
		initialize();
	}
	
	/**
	 * Layout must come first because populateFields writes into the widgets that buildLayout
	 * creates.
	 */
	private void initialize() {
		buildLayout();
		populateFields();
	}
	
	private void buildLayout() {
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeCheckBox = new CheckBox();

        nameLabel.setText("*name:");

        // New records default to active; populateFields overrides this when a record is loaded.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The name field is fixed at 400 pixels wide, and the checkbox right-aligns with the
        // label-and-field row inside 24-pixel margins.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGroup(layout.createSequentialGroup()
					.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)))
                .addGap(24, 24, 24))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(30, Short.MAX_VALUE))
        );
	}

	public void save() throws AppException {
		// Only an empty string fails this check, so a name made of spaces is accepted.
		if(nameField.getText().isEmpty())
			throw new RequiredFieldException("need fill required fields");
		// The current record, null for a new entry, goes to the factory with the user and branch
		// from AppContext. Whatever the factory returns replaces the held record that getEntity
		// hands back.
		advertisement = PlazoFactory.save(nameField.getText(), activeCheckBox.isSelected(), 
				AppContext.current.user, AppContext.current.branch, advertisement);		
	}

	public void populateFields() {
		if(advertisement == null) return;
		nameField.setText(advertisement.getName());
		activeCheckBox.setSelected(advertisement.isActive());
	}

	public Object getEntity() {
		return advertisement;
	}	

}
