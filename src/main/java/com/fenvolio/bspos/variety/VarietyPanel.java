/*
 * Form body for creating or editing a Talla, with a required name field and an active checkbox.
 * init builds the layout, then load copies values from talla when one was given. save checks the
 * name and stores the record through DataService, keeping whatever is returned. After a successful
 * save, getEntity exposes that saved entity to the surrounding editor.
 */
package com.fenvolio.bspos.variety;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.persist.Talla;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class VarietyPanel extends JPanel implements FormPanel
{

    private CheckBox activeCheckBox;
    private NameField nameField;
    private CaptionLabel nameLabel;
    /**
     * Null for a new variety until save assigns the record returned by DataService.
     */
    private Talla talla;

    public VarietyPanel()
    {
        init();
    }

    /**
     * Package-private, so VarietyDialog can use it to edit an existing record. The field is set
     * before init so that load can fill the controls.
     */
    VarietyPanel(Talla talla)
    {
        this.talla = talla;
        init();
    }

    private void init()
    {
        buildLayout();
        load();
    }

    private void buildLayout()
    {
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeCheckBox = new CheckBox();
        nameLabel.setText("*name:");
        // New records default to active; load overrides this for an existing talla.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The name field has a fixed width of 400 pixels, and the active checkbox is
        // trailing-aligned beneath it.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        // An 18-pixel gap separates the name row from the checkbox, with at least 30 pixels of
        // space after it.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(30, Short.MAX_VALUE))
                );
    }

    public void save() throws AppException
    {
        // An empty name throws RequiredFieldException before DataService is called, so talla keeps
        // its previous value. A name made only of spaces is not empty and passes this check.
        if (nameField.getText().isEmpty())
        {
            throw new RequiredFieldException("need fill required fields");
        }

        // creates a new variety when talla is null, otherwise updates it
        talla = DataService.saveTalla(nameField.getText(), activeCheckBox.isSelected(), talla);
    }

    /**
     * Returns null for a new variety until save has succeeded.
     */
    public Object getEntity()
    {
        return talla;
    }

    public void load()
    {
        // With no talla, the empty name and the default active tick from buildLayout are left as
        // they are.
        if(talla==null)
            return;
        
        nameField.setText(talla.getName());
        activeCheckBox.setSelected(talla.isActive());
    }
}
