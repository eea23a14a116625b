/*
 * A form for creating or editing one FormaDePago. The type combo lists every CashPaymentKind after
 * a leading null, and picking one copies its name and code into two read-only fields. load copies
 * an existing record into the widgets. save checks that a name and a type are present, then passes
 * the field values and the current record to PlazoFactory.savePayForm, keeping the returned record
 * for getEntity. The type can be chosen only for a new record, since the combo is disabled when a
 * record is passed in.
 */
package com.fenvolio.bspos.payform;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class PayFormPanel extends JPanel implements FormPanel{
    
    /**
     * Null for a new form until save stores the record returned by PlazoFactory.savePayForm.
     */
    private FormaDePago payForm;
    private CheckBox statusCheck;
    private TextField aliasField;
    private JFormattedTextField codeField;
    private CaptionLabel2 aliasLabel;
    private CaptionLabel2 typeLabel;
    private CaptionLabel2 nameLabel;
    private CaptionLabel2 codeLabel;
    private JFormattedTextField nameField;
    private CheckBox onBillCheck;
    private CheckBox onCreditNoteCheck;
    private CheckBox onSaleCheck;
    private ComboBox typeCombo;
    
    /**
     * New record: the type combo stays enabled and load changes nothing.
     */
    public PayFormPanel() {
        init();
    }
    
    public PayFormPanel(FormaDePago dto) {
        // This must be set before init, which uses it both to lock the type combo and in load.
        this.payForm = dto;
        init();
    }
    
    private void init(){
        initComponents();
        // An existing record keeps its type; only a new one can pick it.
        typeCombo.setEnabled(payForm == null);
        // The leading null is the "no type" choice, which clears name and code and makes save
        // refuse.
        typeCombo.addItem(null);
        for (CashPaymentKind item : CashPaymentKind.values()) {
            typeCombo.addItem(item);
        }
        // load runs after the combo is filled so that setSelectedItem can find the record's kind.
        load();
    }
    
    /**
     * Creates the components and lays them out.
     */
    private void initComponents() {

        aliasLabel = new CaptionLabel2();
        nameLabel = new CaptionLabel2();
        codeLabel = new CaptionLabel2();
        aliasField = new TextField();
        statusCheck = new CheckBox();
        typeLabel = new CaptionLabel2();
        typeCombo = new ComboBox();
        nameField = new JFormattedTextField();
        codeField = new JFormattedTextField();
        onSaleCheck = new CheckBox();
        onCreditNoteCheck = new CheckBox();
        onBillCheck = new CheckBox();

        aliasLabel.setText("alias:");

        nameLabel.setText("name:");

        codeLabel.setText("code:");

        // A new form starts with status checked.
        statusCheck.setSelected(true);
        statusCheck.setText("status");

        typeLabel.setText("type:");

        typeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onTypeChanged(evt);
            }
        });

        // Name and code are filled only from the chosen type or from load, never typed.
        nameField.setEditable(false);

        codeField.setEditable(false);

        onSaleCheck.setText("on sale");

        onCreditNoteCheck.setText("on credit note");

        onBillCheck.setText("on bill");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The labels form a right-aligned column beside the fields. The alias field is fixed at
        // 253 with an 18-pixel gap to the status box, and the code field is fixed at 100.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(typeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(aliasLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(codeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(typeCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(onBillCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(aliasField, GroupLayout.PREFERRED_SIZE, 253, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18).addComponent(statusCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(nameField).addComponent(codeField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addComponent(onSaleCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(onCreditNoteCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).
                addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        // After a 24-pixel top gap, the rows run top to bottom: alias with status, type, name,
        // code, then the three check boxes.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(aliasLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(aliasField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(statusCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(codeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(onSaleCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(onCreditNoteCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(onBillCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
    }
    
    /**
     * Reads the combo's current selection rather than the event. So after any item event, name and
     * code match the selected kind, or are both empty for the null entry.
     */
    private void onTypeChanged(ItemEvent event){
        CashPaymentKind payType = (CashPaymentKind)typeCombo.getSelectedItem();
        if(payType!=null){
            nameField.setText(payType.getName());
            codeField.setText(payType.getCode());
        }else{
            nameField.setText("");
            codeField.setText("");
        }
    }

    @Override
    public void save() throws AppException {
        // The name must be non-empty and a type must be chosen; the alias may be empty. Failing
        // either check throws RequiredFieldException and leaves payForm untouched.
        if(nameField.getText().isEmpty() || 
           typeCombo.getSelectedItem()==null){
            throw new RequiredFieldException("need fill required fields");
        }else{
            // The kind itself is not passed, only the name and code it filled in. The current
            // payForm (null for a new form) goes last, and the returned record replaces it, so a
            // second save passes that record in.
            payForm = PlazoFactory.savePayForm(
              statusCheck.isSelected(),
              aliasField.getText(),
              nameField.getText(),
              codeField.getText(),
              onSaleCheck.isSelected(),
              onCreditNoteCheck.isSelected(),
              onBillCheck.isSelected(),
              payForm
            );
        }
    }

    @Override
    public void load() {
        // Nothing is loaded for a new form, so the defaults from initComponents remain.
        if(payForm!=null){
            statusCheck.setSelected(payForm.getStatus());
            aliasField.setText(payForm.getAlias());
            nameField.setText(payForm.getName());
            codeField.setText(payForm.getCode());
            // The stored code is mapped back to a CashPaymentKind with fromCode to select the
            // type. Selecting it can fire onTypeChanged, which rewrites name and code from that
            // kind.
            CashPaymentKind payType = CashPaymentKind.fromCode(payForm.getCode());
            typeCombo.setSelectedItem(payType);
            onSaleCheck.setSelected(payForm.isOnSale());
            onCreditNoteCheck.setSelected(payForm.isOnCreditNote());
            onBillCheck.setSelected(payForm.isOnBill());
        }
    }
    
    @Override
    public Object getEntity() {
        return payForm;
    }
}
