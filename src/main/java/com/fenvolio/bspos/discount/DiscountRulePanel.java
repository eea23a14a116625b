/*
 * Builds the form behind DiscountRuleDialog, with a name, months, price list and active and
 * proportional flags for one ReglasDescuento. On construction it lays out the widgets, loads every
 * price list into the combo and then copies any given rule into the fields. save() hands the
 * widget values and the current rule to PricingService.saveDiscountRule and keeps the returned
 * rule, which getEntity() then exposes. With no rule the fields keep their defaults and save works
 * from a null rule.
 */
package com.fenvolio.bspos.discount;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ReglasDescuento;
import com.fenvolio.propsbs.pricing.PricingService;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.entity.FormPanel;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class DiscountRulePanel extends JPanel implements FormPanel{

    /**
     * Null when the panel was built for a new rule; after save() it holds whatever PricingService
     * returned.
     */
    private ReglasDescuento rule;	
    private CheckBox activeCheckBox;	
    private CaptionLabel2 monthsLabel;	
    private CaptionLabel2 priceListLabel;	
    private SpinnerField monthsSpinner;	
    private NameField nameField;	
    private ComboBox priceListCombo;	
    private CheckBox proportionalCheckBox;	
    private CaptionLabel nameLabel;
    
    public DiscountRulePanel(){
        initialize();
    }

    public DiscountRulePanel(ReglasDescuento rule){
        this.rule  = rule;
        initialize();
    }
    
    /**
     * Builds the widgets, then fills the combo, then fills the fields. The combo must hold its
     * items before fillFields selects the rule's price list.
     */
    private void initialize() {
        try {
            createComponents();
            // findAll may throw AppException, in which case fillFields below is skipped and the
            // panel stays blank apart from its defaults.
            priceListCombo.setModel(new DefaultComboBoxModel<>(ListaDePrecio.findAll().toArray()));
            fillFields();
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void createComponents() {
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        monthsLabel = new CaptionLabel2();
        monthsSpinner = new SpinnerField();
        priceListLabel = new CaptionLabel2();
        priceListCombo = new ComboBox();
        activeCheckBox = new CheckBox();
        proportionalCheckBox = new CheckBox();

        nameLabel.setText("*name:");

        monthsLabel.setText("months:");

        priceListLabel.setText("price list:");

        // New rules start as active. fillFields overwrites this only when a rule was given.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        proportionalCheckBox.setText("proportional discount");

        // Three rows: name field and active box, months spinner with price-list label and combo,
        // and the proportional box on its own line.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Labels sit in one trailing-aligned column. The name field stretches, while the spinner
        // (100) and combo (174) keep fixed widths, and a flexible gap takes up the slack on their
        // row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(monthsLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(monthsSpinner, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(priceListLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(nameField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(proportionalCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Each row is baseline-aligned so that labels line up with their inputs, using 18-pixel
        // gaps between rows and 9 above and 24 below.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(monthsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(monthsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(proportionalCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(24, 24, 24))
        );
    }



    
    /**
     * Replaces rule with the service's result, so a new rule gains its saved entity here. On
     * AppException rule keeps its old value.
     */
    @Override
    public void save() throws AppException {
        rule = PricingService.saveDiscountRule(
            proportionalCheckBox.isSelected(),
            activeCheckBox.isSelected(),
            nameField.getText(),
            (Integer)monthsSpinner.getValue(),
            (ListaDePrecio)priceListCombo.getSelectedItem(),
            rule
        );
    }

    /**
     * Copies the rule into the widgets. It does nothing when rule is null, leaving the creation
     * defaults.
     */
    @Override
    public void fillFields() {
        if(rule == null){
            return;
        }
        activeCheckBox.setSelected(rule.isActive());
        nameField.setText(rule.getName());
        monthsSpinner.setValue(rule.getMonths());
        // Selects the price list stored on the rule among the items loaded in initialize.
        priceListCombo.setSelectedItem(rule.getPriceList());
        proportionalCheckBox.setSelected(rule.isProportional());
    }

    /**
     * Returns null for a new rule that has not been saved yet.
     */
    @Override
    public Object getEntity() {
        return rule;
    }
    
}
