/*
 * A form panel for editing one financing plan's name, active flag, term in days and price list.
 * Construction builds the layout, fills the price-list combo from ListaDePrecio.findAll, and
 * copies any given plan into the fields. save validates the name, reads the fields and hands them
 * with the current plan to PlazoFactory.save. The returned plan replaces the held one, and
 * getEntity exposes it.
 */
package com.fenvolio.bspos.financing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;

import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class FinancingPlanForm extends JPanel implements FormPanel{

    /**
     * Null when the form was built with no plan. After a successful save it holds the plan that
     * PlazoFactory.save returned.
     */
    private CatPlanFinanciamiento financingPlan;
    
    private CheckBox activeBox;
    private CaptionLabel2 termDaysLabel;
    private CaptionLabel2 priceListLabel;
    private NameField nameField;
    private ComboBox priceListCombo;
    private SpinnerField termDaysSpinner;
    private CaptionLabel nameLabel;
    
    /**
     * Creates new form FinancingPlanForm
     */
    public FinancingPlanForm() {
        initialize();
    }
    
    /**
     * The plan is stored before initialize runs, because loadPlan inside initialize reads it to
     * fill the fields.
     */
    FinancingPlanForm(CatPlanFinanciamiento candidate) {
        this.financingPlan = candidate;
        initialize();
    }
    
    /**
     * The combo is filled before loadPlan, so the plan's price list is selected among the loaded
     * list entries. If findAll throws, loadPlan is skipped and the error is shown on this panel.
     */
    private void initialize(){
        try{
            buildLayout();
            
            priceListCombo.setModel(new DefaultComboBoxModel<>(ListaDePrecio.findAll().toArray()));

            loadPlan();
        }
        catch(AppException ex){
            ExMessage.show(this, ex);
        }
    }

    /**
     * Creates the field components and arranges them in three rows with GroupLayout: name, then
     * term days with the active box, then price list.
     */
    private void buildLayout(){
        
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeBox = new CheckBox();
        termDaysLabel = new CaptionLabel2();
        priceListLabel = new CaptionLabel2();
        termDaysSpinner = new SpinnerField();
        priceListCombo = new ComboBox();

        nameLabel.setText("*name:");

        // New plans start as active; loadPlan overwrites this with the stored flag when a plan is
        // given.
        activeBox.setSelected(true);
        activeBox.setText("active");

        termDaysLabel.setText("term days:");

        priceListLabel.setText("price list:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The field column is non-resizable (the false argument), so the 400-pixel name field sets
        // its width. The price-list combo stretches to match that width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(termDaysLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(termDaysSpinner, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(activeBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addComponent(priceListCombo, -1, -1, Short.MAX_VALUE))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(activeBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(termDaysLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(termDaysSpinner, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(priceListLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        
    }
    
    /**
     * Throws RequiredFieldException when the name is empty and saves nothing. An empty name is the
     * only case save rejects itself.
     */
    @Override
    public void save()
            throws AppException {
        
        if(nameField.getText().isEmpty())
            throw new RequiredFieldException("need fill required fields");
        
        // Pushes typed spinner text into its value. A ParseException is ignored, and save goes on
        // with whatever value the spinner already holds.
        try { termDaysSpinner.commitEdit(); } catch (ParseException ex) { }
        
        // The held plan is passed in and replaced by the return value, so a second save goes
        // through the plan returned by the first one.
        financingPlan = PlazoFactory.save(nameField.getText(), 
                activeBox.isSelected(), 
                (Integer)termDaysSpinner.getValue(), 
                (ListaDePrecio)priceListCombo.getSelectedItem(),
                financingPlan);
    }
    
    
    /**
     * Does nothing for a null plan, leaving the defaults from buildLayout: empty name, active
     * checked.
     */
    public void loadPlan(){
        if(financingPlan == null)
            return;
        
        nameField.setText(financingPlan.getNombre());
        activeBox.setSelected(financingPlan.isActivo());
        termDaysSpinner.setValue(financingPlan.getPlazoDias());
        priceListCombo.setSelectedItem(financingPlan.getListaDePrecio());
    }

    public Object getEntity(){return financingPlan;}
    
}
