/*
 * Form panel for creating or editing a UnidadM: name, code, active, box and tick flags, plus an
 * optional sat unit picked from a catalog. Construction lays out the components, binds F3 in the
 * sat code field to a catalog search, and then calls load to copy an existing unit into the
 * fields. The search stores the chosen CatSatUm in satCode. save hands satCode and the field
 * values to DataService.save and replaces unit with the returned entity, which getEntity then
 * exposes.
 */
package com.fenvolio.bspos.unit;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.CatSatUm;
import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsbs.service.CatalogEntry;
import com.fenvolio.propsbs.service.CatalogLoader;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

public class UnitEditPanel extends JPanel implements FormPanel {

    /**
     * Null means a new unit: load leaves the defaults in place and the first save passes null to
     * DataService.save.
     */
    private UnidadM unit = null;
    /**
     * This is the sat unit that save sends, not the text in satCodeField. load sets it from the
     * existing unit, and each successful chooseSatCode replaces it. Typing in or clearing the
     * field does not change it. It stays null for a new unit until a search succeeds.
     */
    private CatSatUm satCode;

    private CheckBox activeCheckBox;
    private TextField codeField;
    private TextField satNameField;
    private CheckBox isBoxCheckBox;
    private CaptionLabel2 satCodeLabel;
    private CaptionLabel2 codeLabel;
    private NameField nameField;
    private TextField satCodeField;
    private CheckBox tickCheckBox;
    private CaptionLabel nameLabel;

    /**
     * Creates new form UnitEditPanel
     */
    public UnitEditPanel() {
        initComponents();
    }

    /**
     * Package-private, so only classes in this package, such as UnitDialog, can open the panel on
     * an existing unit.
     */
    UnitEditPanel(UnidadM unit) {
        this.unit = unit;
        initComponents();
    }

    /**
     * The order matters: the components must exist before the key binding and load touch them.
     */
    private void initComponents() {
        createComponents();
        satCodeField.setName("NOT ENTER ACTION");

        // F3 opens the catalog search only while satCodeField has focus, because the binding uses
        // the WHEN_FOCUSED input map.
        KeyStroke f3Key = KeyStroke.getKeyStroke("F3");
        AbstractAction f3Action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseSatCode();
            }
        };

        // The same "umSearch" string links the input map entry to the action map entry; if the two
        // puts disagree, F3 does nothing.
        String actionKey = "umSearch";
        InputMap inputMap = satCodeField.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = satCodeField.getActionMap();

        // Asociar la combinación de teclas con el ActionListener
        inputMap.put(f3Key, actionKey);
        actionMap.put(actionKey, f3Action);

        // load runs last so that an existing unit's values override the defaults set in
        // createComponents, such as active starting checked.
        load();
    }

    private void createComponents() {
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeCheckBox = new CheckBox();
        codeLabel = new CaptionLabel2();
        satCodeLabel = new CaptionLabel2();
        codeField = new TextField();
        satCodeField = new TextField();
        satNameField = new TextField();
        tickCheckBox = new CheckBox();
        isBoxCheckBox = new CheckBox();

        // The leading asterisk marks the fields that save requires, name and code; the sat code
        // label has none because that value is optional.
        nameLabel.setText("*name:");

        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        codeLabel.setText("*code:");

        satCodeLabel.setText("sat code:");

        // satNameField only shows the description set by the search or by load, so it is disabled
        // for typing.
        satNameField.setEnabled(false);

        tickCheckBox.setText("tick");

        isBoxCheckBox.setText("is box");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the labels sit right-aligned in the first column. nameField is fixed at
        // 400 wide, code and sat code share a resizable column (sat code preferred 120) beside the
        // 274-wide satNameField, and isBox sits 18 left of the column holding tick and active.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(codeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(satCodeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(satCodeField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                                                        .addComponent(codeField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(satNameField, GroupLayout.PREFERRED_SIZE, 274, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(isBoxCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(tickCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap(30, Short.MAX_VALUE)));
        // Vertically, the name row comes first, then active alone 18 below it, then the code row
        // that also carries tick and isBox, then the sat code row with its description.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(codeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(tickCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(isBoxCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(satCodeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(satCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(satNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(34, Short.MAX_VALUE)));
    }

    private void chooseSatCode() {
        // The catalog is built once, on the first search, and kept in the shared
        // AppContext.satUnitCatalog field so later searches reuse the loaded entries.
        if (AppContext.satUnitCatalog == null) {
            AppContext.satUnitCatalog = new CatalogLoader();
            AppContext.satUnitCatalog.run();
        }

        UnitSearch umSearch = new UnitSearch(AppContext.satUnitCatalog.getEntries());
        // getSelected is read as soon as setVisible returns; a null selection leaves satCode and
        // both fields unchanged.
        umSearch.setVisible(true);

        if (umSearch.getSelected() != null) {
            try {
                // The CatSatUm is looked up again by the selected entry's code. If findByCode
                // throws AppException, the error is logged and satCode and both text fields keep
                // their previous values.
                satCode = CatSatUm.findByCode(((CatalogEntry) umSearch.getSelected()).getCode());
                satCodeField.setText(satCode.getCode());
                satNameField.setText(satCode.getDescription());
            } catch (AppException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void save() throws AppException {
        // Name and code must be non-empty; sat code may be blank and satCode null. isEmpty does
        // not trim, so a name of only spaces passes this check.
        if (nameField.getText().isEmpty() || codeField.getText().isEmpty()) {
            throw new RequiredFieldException("need fill required fields");
        }

        // The current unit, which is null for a new one, goes last and the result replaces it. A
        // second save from the same panel therefore passes the returned entity rather than null.
        unit = DataService.save(nameField.getText(),
                codeField.getText(),
                satCode,
                activeCheckBox.isSelected(),
                isBoxCheckBox.isSelected(),
                tickCheckBox.isSelected(),
                unit);
    }

    @Override
    public Object getEntity() {
        return unit;
    }

    @Override
    public void load() {
        // A new unit keeps the defaults: active checked, tick and is box clear, and every text
        // field empty.
        if (unit == null) {
            return;
        }

        nameField.setText(unit.getName());
        codeField.setText(unit.getCode());
        activeCheckBox.setSelected(unit.isActive());
        isBoxCheckBox.setSelected(unit.isBox());
        tickCheckBox.setSelected(unit.isTick());

        if (unit.getSatUnit() != null) {
            satCodeField.setText(unit.getSatUnit().getCode());
            satNameField.setText(unit.getSatUnit().getDescription());
        }

        // A read-only unit locks name, code, active and the sat code field. A disabled
        // satCodeField cannot take focus, so its F3 search is unreachable. is box and tick stay
        // editable, and save does not check isReadOnly.
        if (unit.isReadOnly()) {
            nameField.setEnabled(false);
            codeField.setEnabled(false);
            activeCheckBox.setEnabled(false);
            satCodeField.setEnabled(false);
        }

        // satCode is copied from the stored unit, so saving without a new search keeps the current
        // sat unit instead of clearing it.
        satCode = unit.getSatUnit();
    }

}
