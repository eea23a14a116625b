/*
 * Form for creating or editing a credit type's name, active flag, credit limit and credit days.
 * The panel is built empty or from an existing TipoCredito, and fillFields copies that record into
 * the widgets. save checks the required fields, commits the spinner and passes every value to
 * CreditTypeController.save along with the current entity. It then keeps the entity the controller
 * returns, so getEntity yields the saved record.
 */
package com.fenvolio.bspos.credittype;

import com.fenvolio.propsbs.controller.CreditTypeController;
import com.fenvolio.propsbs.persist.TipoCredito;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.FieldLabel;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import java.text.ParseException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class CreditTypePanel extends JPanel implements FormPanel
{
    /**
     * Null for a new record until the first save; it then holds the entity returned by the
     * controller, so a later save passes that same entity back.
     */
    private TipoCredito creditType;

    private CheckBox activeBox;
    private SpinnerField daysSpinner;
    private NumericField limitField;
    private FieldLabel limitLabel;
    private FieldLabel daysLabel;
    private NameField nameField;
    private CaptionLabel nameLabel;

    public CreditTypePanel()
    {
        initialize();
    }

    /**
     * Package-private; CreditTypeDialog uses it to edit an existing record.
     */
    CreditTypePanel(TipoCredito creditType)
    {
        this.creditType = creditType;
        initialize();
    }

    /**
     * fillFields must run after buildComponents because it writes into the widgets built there.
     */
    private void initialize()
    {
        this.buildComponents();
        this.fillFields();
    }

    private void buildComponents()
    {

        limitField = new NumericField();
        nameField = new NameField();
        nameLabel = new CaptionLabel();
        activeBox = new CheckBox();
        limitLabel = new FieldLabel();
        daysLabel = new FieldLabel();
        daysSpinner = new SpinnerField();

        limitField.setText("numericFieldT1");

        // The leading asterisk marks a required field; name and limit are exactly the two fields
        // that save requires, and credit days is not checked.
        nameLabel.setText("*name:");

        // A new credit type starts out active.
        activeBox.setSelected(true);
        activeBox.setText("active");

        limitLabel.setText("*credit limit:");

        daysLabel.setText("credit days:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(daysLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(limitLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(nameField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                        .addComponent(activeBox, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(daysSpinner, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                        .addComponent(limitField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap(32, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(limitLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(limitField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(daysLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(daysSpinner, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(25, Short.MAX_VALUE))
        );
    }

    /**
     * An empty name or limit text throws RequiredFieldException before anything is saved. The
     * check uses isEmpty, so text made only of spaces passes it.
     */
    public void save() throws com.fenvolio.common.error.AppException
    {
        if( nameField.getText().isEmpty() || limitField.getText().isEmpty() )
             throw new RequiredFieldException("need fill required fields");

        try {
            // Commits any typed spinner text into the spinner's value before getValue reads it
            // below.
            daysSpinner.commitEdit();
        } catch (ParseException ex){
            // an unparsable entry keeps the spinner's last valid value
        }

        // The spinner value is cast to Integer. The entity returned by the controller replaces the
        // field, so the panel's later saves and getEntity refer to it.
        this.creditType = CreditTypeController.save(nameField.getText(),
                                 activeBox.isSelected(),
                                 this.limitField.getDecimalValue(),
                                 (Integer) daysSpinner.getValue(),
                                 this.creditType);
    }

    /**
     * Does nothing for a new record, leaving the defaults set in buildComponents.
     */
    public void fillFields()
    {
        if( this.creditType == null )
            return;

        this.nameField.setText(creditType.getName());
        this.activeBox.setSelected(creditType.isActive());
        // The limit is shown as its BigDecimal text, for example 1500.00 appears as "1500.00".
        this.limitField.setText(creditType.getLimit().toString());
        this.daysSpinner.setValue(creditType.getDays());
    }

    public Object getEntity()
    {
        return this.creditType;
    }
}
