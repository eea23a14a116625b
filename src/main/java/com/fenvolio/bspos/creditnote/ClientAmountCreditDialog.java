/*
 * Lets the user record a credit amount for a client from three inputs: a client chosen in a
 * ClientPanel, a description and an amount. The save button passes them to
 * ClientCreditService.create. Construction runs initComponents first and only then wires and sizes
 * the client panel, so the component fields exist before they are touched. Saving checks that all
 * three inputs are present. The form closes only when the service call returns without an
 * AppException; a failure is shown and the form stays open with its input.
 */
package com.fenvolio.bspos.creditnote;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.service.ClientCreditService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.forms.FormFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class ClientAmountCreditDialog extends FormFrame implements ClientChangeListener
{
    public ClientAmountCreditDialog()
    {
        this.initialize();
    }
    
    private void initialize()
    {
        this.initComponents();
        // Must follow initComponents, which creates clientPanel. Registering this form means the
        // panel calls notifyChanged when its client changes.
        this.clientPanel.setChangeListener(this);
        // Setting preferred, maximum and minimum to the same 400x84 fixes the panel's height,
        // because the vertical layout sizes it by its preferred size.
        this.clientPanel.setPreferredSize(new Dimension(400, 84));
        this.clientPanel.setMaximumSize(new Dimension(400, 84));
        this.clientPanel.setMinimumSize(new Dimension(400, 84));
        // Runs after every component exists, so the whole component tree is passed. pack comes
        // last so the window is sized from the components as they stand after this step.
        Basic.translate(this.getComponents());
        this.pack();
    }

    // Builds the components and the layout of the form.
    @SuppressWarnings("unchecked")
    private void initComponents() {

        descriptionField = new TextField();
        amountField = new NumericField();
        clientPanel = new ClientPanel();
        toolBar = new JToolBar();
        saveButton = new ActionButton();
        descriptionLabel = new CaptionLabel2();
        amountLabel = new CaptionLabel2();

        amountField.setText("numericFieldT1");

        clientPanel.setAddButtonVisible(Boolean.FALSE);
        clientPanel.setAddressVisible(Boolean.TRUE);
        clientPanel.setEndorsementVisible(Boolean.TRUE);

        toolBar.setRollover(true);

        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                onSaveClicked(evt);
            }
        });
        toolBar.add(saveButton);

        descriptionLabel.setText("*description:");

        amountLabel.setText("*amount:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the client panel and toolbar share the top row. Below it, the labels sit
        // in a trailing-aligned column and the fields in a leading column. The amount field is
        // fixed at 100 wide, and the gap after it (preferred 285, unbounded) takes extra width, so
        // only the description field stretches.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(descriptionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 285, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        // Vertically, the toolbar is fixed at 35 high beside the client panel, followed by an
        // 18-pixel gap. Each label then shares a baseline with its field, and the last container
        // gap absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(clientPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void onSaveClicked(ActionEvent evt)
    {
        try
        {
            // The client is read from the panel only here, at click time, so nothing needs to be
            // kept when the client changes.
            Cliente client=this.clientPanel.getClient();

            // All three inputs are required. If any is missing, one message is shown and the
            // method returns with nothing saved and the form still open.
            if(
                client==null ||
                this.descriptionField.isEmpty() ||
                this.amountField.isEmpty()
            )
            {
                JOptionPane.showMessageDialog(this.rootPane, Message.BUNDLE.get("indicate an amount"));
                return;
            }

            (new ClientCreditService(AppContext.CURRENT)).create
            (
                this.amountField.getDecimal(),
                this.descriptionField.getText(),
                client
            );
            
            // Reached only when create returned without throwing, so the form closes only after
            // the credit has been handed to the service.
            this.dispose();
        }
        catch(AppException ex)
        {
            // Any AppException raised in the try block is shown over this form, which stays open
            // so the input can be corrected and saved again.
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Required by ClientChangeListener. This form has no reaction to a client change because
     * onSaveClicked reads the client itself.
     */
    @Override
    public void notifyChanged()
    {
    }
    
    /**
     * Component fields are assigned in initComponents and stay null until it runs.
     */
    private NumericField amountField;
    private CaptionLabel2 amountLabel;
    private ClientPanel clientPanel;
    private TextField descriptionField;
    private CaptionLabel2 descriptionLabel;
    private ActionButton saveButton;
    private JToolBar toolBar;
}
