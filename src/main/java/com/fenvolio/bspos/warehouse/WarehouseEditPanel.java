/*
 * Form panel for creating or editing one warehouse. Built without a warehouse, it starts empty,
 * active and not selling. Built with one, fillFields copies the name, flags and branch name into
 * the fields, and it locks the controls when that warehouse is the current branch's default. save
 * checks the required name, saves through DataService using the current branch, and replaces the
 * held warehouse with the one returned, which getEntity then exposes.
 */
package com.fenvolio.bspos.warehouse;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class WarehouseEditPanel extends JPanel implements FormPanel {

    /**
     * Null for a new warehouse until save succeeds; after that it holds the entity returned by
     * DataService.
     */
    private Almacen warehouse;

    private CheckBox activeCheckBox;
    private TextField branchField;
    private CaptionLabel2 branchLabel;
    private NameField nameField;
    private CheckBox sellingCheckBox;
    private CaptionLabel nameLabel;

    public WarehouseEditPanel() {
        init();
    }

    /**
     * Stores the warehouse before init, so that fillFields, which runs inside init, can copy its
     * values.
     */
    public WarehouseEditPanel(Almacen warehouse) {
        this.warehouse = warehouse;
        init();
    }

    private void init() {

        // The fields must exist before fillFields writes into them.
        buildComponents();
        fillFields();
    }

    private void buildComponents() {

        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeCheckBox = new CheckBox();
        branchLabel = new CaptionLabel2();
        branchField = new TextField();
        sellingCheckBox = new CheckBox();

        // The asterisk marks the one field that save requires.
        nameLabel.setText("*name:");
        // New warehouses default to active and not selling.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");
        branchLabel.setText("branch:");

        // The branch is for display only; save always uses AppContext.current.branch, never this
        // field's text.
        branchField.setEnabled(false);

        sellingCheckBox.setText("selling");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The branch field is fixed at 398 wide, and the name field stretches to fill its row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(branchLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(nameField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(branchField, GroupLayout.PREFERRED_SIZE, 398, GroupLayout.PREFERRED_SIZE))
                                .addGap(2, 2, 2))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(sellingCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(branchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(branchField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(sellingCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(24, Short.MAX_VALUE))
        );
    }

    @Override
    public void save() throws AppException {
        // Only an empty string is rejected, with RequiredFieldException; otherwise the name is
        // passed on as typed.
        if (nameField.getText().isEmpty()) {
            throw new RequiredFieldException("need fill required fields");
        }
        // The returned entity replaces the field, so getEntity yields the saved warehouse and a
        // later save passes that entity back in.
        warehouse = DataService.saveWarehouse(sellingCheckBox.isSelected(), activeCheckBox.isSelected(), nameField.getText(), AppContext.current.branch, warehouse);
    }

    @Override
    public Object getEntity() {
        // Null when the panel was built without a warehouse and save has not yet succeeded.
        return warehouse;
    }

    @Override
    public void fillFields() {
        // A new warehouse keeps the defaults set in buildComponents.
        if (warehouse == null) {
            return;
        }
        // the branch's default warehouse cannot be deactivated or changed
        if (warehouse.equals(AppContext.current.branch.getDefaultWarehouse())) {
            // The branch field is already disabled by buildComponents; the values below are still
            // filled in after the controls are locked.
            activeCheckBox.setEnabled(false);
            sellingCheckBox.setEnabled(false);
            branchField.setEnabled(false);
        }
        nameField.setText(warehouse.getName());
        activeCheckBox.setSelected(warehouse.isActive());
        sellingCheckBox.setSelected(warehouse.isSelling());
        // Requires the warehouse to have a branch, whose name is shown only for reference.
        branchField.setText(warehouse.getBranch().getName());
    }
}
