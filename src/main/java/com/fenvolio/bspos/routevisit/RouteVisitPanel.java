/*
 * Builds the Swing form for one route visit: its name, active flag, route, repeat period and seven
 * weekday flags. The constructor wraps the given visit, or null, in a RouteVisitEditor. loadData
 * then creates the controls, fills the period and route combos and copies the visit into the
 * fields. That order matters, because fillFields selects items that must already be in the combos.
 * save checks the required fields, maps the period combo's index back to a fixed key and passes
 * every value to the editor, while getEntity returns whatever visit the editor holds.
 */
package com.fenvolio.bspos.routevisit;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.RutaVisita;
import com.fenvolio.propsbs.routes.RouteVisitEditor;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

public class RouteVisitPanel extends JPanel implements FormPanel {

    /**
     * Holds the visit being edited; fillFields, save and getEntity all reach it through this
     * editor rather than keeping a copy of their own.
     */
    private RouteVisitEditor visitEditor;

    public RouteVisitPanel() {
        // Delegates with a null visit, so the editor is built without one and what its getVisit
        // returns decides whether fillFields copies anything.
        this(null);
    }

    public RouteVisitPanel(RutaVisita entity) {
        // The editor must exist before loadData runs, because fillFields reads the visit from it.
        visitEditor = new RouteVisitEditor(entity, AppContext.current);
        loadData();
    }

    /**
     * If any step throws AppException, the steps after it are skipped and the error is shown in a
     * dialog; the constructor still completes, so the panel can appear with an empty route list or
     * unfilled fields.
     */
    private void loadData() {
        try {
            // Must run first: every control field is null until it is created here.
            buildComponents();
            // Items are added in a fixed order, so index 0 is the daily entry and index 1 the
            // weekly one, matching the switch in save. The shown text is the Inside translation of
            // the same keys save stores, which lets fillFields find the item by translating the
            // stored period.
            periodCombo.addItem(Inside.INSTANCE.get("diary"));
            periodCombo.addItem(Inside.INSTANCE.get("week"));
            // Fills the route combo with every Ruta returned; fillFields later selects the visit's
            // route among these items, so it is shown only if it matches one of them.
            routeCombo.setModel(new DefaultComboBoxModel(Ruta.findAll().toArray()));
            // Runs after both combos are filled so the stored route and period can be selected.
            fillFields();
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }

    /**
     * Creates the controls and lays them out with GroupLayout: captions are right-aligned in a
     * first column and inputs sit in a second, with Monday to Thursday in a left column of
     * checkboxes and Friday to Sunday in a right one.
     */
    private void buildComponents() {
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeCheckBox = new CheckBox();
        routeLabel = new CaptionLabel2();
        repeatLabel = new CaptionLabel2();
        routeCombo = new ComboBox();
        periodCombo = new ComboBox();
        mondayBox = new CheckBox();
        fridayBox = new CheckBox();
        tuesdayBox = new CheckBox();
        wednesdayBox = new CheckBox();
        thursdayBox = new CheckBox();
        saturdayBox = new CheckBox();
        sundayBox = new CheckBox();

        // The leading asterisk marks the two fields that save treats as required: name and route.
        nameLabel.setText("*name:");

        // New visits default to active; fillFields overwrites this when a visit is loaded.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        routeLabel.setText("*route:");

        repeatLabel.setText("repeat:");

        mondayBox.setText("monday");

        fridayBox.setText("friday");

        tuesdayBox.setText("tuesday");

        wednesdayBox.setText("wednesday");

        thursdayBox.setText("thursday");

        saturdayBox.setText("saturday");

        sundayBox.setText("sunday");

        // nameField is fixed at 312 px wide and periodCombo at 232, while routeCombo stretches to
        // share its row with activeCheckBox across an 18 px gap.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(repeatLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(routeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(thursdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(routeCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(nameField, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 312, GroupLayout.PREFERRED_SIZE))
                .addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, 232, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(mondayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tuesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(wednesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(sundayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(saturdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fridayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(32, Short.MAX_VALUE))
                );
        // Stacks the rows top to bottom: name, route with the active box, repeat period, then the
        // weekday pairs Monday/Friday, Tuesday/Saturday, Wednesday/Sunday and Thursday alone.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(routeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(routeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(repeatLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(mondayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fridayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(tuesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(saturdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(wednesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(sundayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(thursdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(35, Short.MAX_VALUE))
                );
    }

    @Override
    public void save() throws AppException {
        // Reads the selection before validating, so a missing route and a blank name raise the
        // same RequiredFieldException and nothing reaches the editor.
        Ruta route = (Ruta) routeCombo.getSelectedItem();
        // A name of only spaces passes, because isEmpty checks length only.
        if (nameField.getText().isEmpty() || route == null) {
            throw new RequiredFieldException("need fill required fields");
        }
        // When the selected index is neither 0 nor 1, for example -1 with nothing selected,
        // expression stays null and null is passed to the editor.
        String expression = null;
        // Maps the index back to the untranslated key, so index 1 stores "week" whatever text the
        // combo shows.
        switch (periodCombo.getSelectedIndex()) {
            case 0:
                expression = "diary";
                break;
            case 1:
                expression = "week";
                break;
        }
        // Arguments go in the order name, active, period, Monday through Sunday, then route; the
        // seven booleans cannot be told apart by type, so the editor's parameter order must match
        // exactly.
        visitEditor.save(nameField.getText(), activeCheckBox.isSelected(),
                expression, mondayBox.isSelected(), tuesdayBox.isSelected(),
                wednesdayBox.isSelected(), thursdayBox.isSelected(),
                fridayBox.isSelected(), saturdayBox.isSelected(),
                sundayBox.isSelected(), route);
    }

    /**
     * Copies the editor's visit into the controls; with no visit it returns early and leaves the
     * defaults set in buildComponents.
     */
    @Override
    public void fillFields() {
        RutaVisita chedule = visitEditor.getVisit();
        if (chedule == null) {
            return;
        }
        nameField.setText(chedule.getName());
        // Selection relies on the visit's route matching one of the Ruta items loaded in loadData.
        routeCombo.setSelectedItem(chedule.getRoute());
        activeCheckBox.setSelected(chedule.isActive());
        // The stored period is a key such as "diary" or "week"; translating it gives the same text
        // that loadData added to the combo, which is how the right item is found.
        periodCombo.setSelectedItem(Inside.INSTANCE.get(chedule.getPeriod()));
        mondayBox.setSelected(chedule.getMonday());
        tuesdayBox.setSelected(chedule.getTuesday());
        wednesdayBox.setSelected(chedule.getWednesday());
        thursdayBox.setSelected(chedule.getThursday());
        fridayBox.setSelected(chedule.getFriday());
        saturdayBox.setSelected(chedule.getSaturday());
        sundayBox.setSelected(chedule.getSunday());
    }

    /**
     * Returns the editor's current visit rather than a field of its own, so it reflects whatever
     * the editor holds after save.
     */
    @Override
    public Object getEntity() {
        return visitEditor.getVisit();
    }
    private CheckBox activeCheckBox;
    private CheckBox fridayBox;
    private CaptionLabel2 routeLabel;
    private CaptionLabel2 repeatLabel;
    private CheckBox mondayBox;
    private NameField nameField;
    private ComboBox periodCombo;
    private ComboBox routeCombo;
    private CheckBox saturdayBox;
    private CheckBox sundayBox;
    private CheckBox thursdayBox;
    private CaptionLabel nameLabel;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
}
