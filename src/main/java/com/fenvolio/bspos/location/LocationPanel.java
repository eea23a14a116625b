/*
 * Form that creates or edits one location's name and active flag. The panel is built once, then
 * filled from the held Ubicacion when one was given. save validates the name and replaces the held
 * entity with whatever DataService returns, which getEntity then hands back to the surrounding
 * editor.
 */
package com.fenvolio.bspos.location;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class LocationPanel extends JPanel implements FormPanel {
    /**
     * Null for a new location until save succeeds; after a save it holds the returned entity.
     */
    private Ubicacion ubicacion;
    private CheckBox activeBox;
    private NameField nameField;
    private CaptionLabel nameLabel;

    public LocationPanel() {
        buildUi();
    }

    public LocationPanel(Ubicacion ubicacion){
        this.ubicacion = ubicacion;
        buildUi();
    }

    private void buildUi(){
        setLayout(new GridBagLayout());
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeBox = new CheckBox();

        nameLabel.setText("*name:");
        // Defaults to active; loadFromLocation overwrites this when an existing location is being
        // edited.
        activeBox.setSelected(true);
        activeBox.setText("active");
        // Widens the field to 300 pixels while keeping the height the field itself prefers.
        nameField.setPreferredSize(new Dimension(300, (int) nameField.getPreferredSize().getHeight()));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 10, 10, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        add(nameLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 10, 10);
        add(nameField, gridBagConstraints);

        // The checkbox sits under the name field in column 1, pushed to the right edge.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(activeBox, gridBagConstraints);
        // Must run after the fields exist, since it writes into them.
        loadFromLocation();
    }
    @Override
    public void save() throws AppException {
        // Only an empty string is rejected; a name made only of spaces passes.
        if(nameField.getText().isEmpty()){
            throw new RequiredFieldException("need fill required fields");
        }
        // The branch id comes from the application context, so the location is saved under
        // whichever branch is current.
        ubicacion = DataService.saveUbicacion(activeBox.isSelected(), nameField.getText(), AppContext.currentBranch.id, ubicacion);
    }

    @Override
    public void loadFromLocation() {
        if(ubicacion==null)return;
        nameField.setText(ubicacion.getNombre());
        activeBox.setSelected(ubicacion.isActivo());
    }

    @Override
    public Object getEntity() {
        return ubicacion;
    }
}
