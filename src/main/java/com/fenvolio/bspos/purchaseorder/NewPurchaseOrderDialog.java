/*
 * Shows a small form that creates a blank purchase order from a required description and then
 * reports the new order's id. The constructor builds and lays out the components, passes them to
 * Basic.translateAll, sizes and centers the window, and then calls completeSetup. Pressing save
 * goes through onSave to save. save checks the description, hands a parameter map to the dialog's
 * own OrderProcess and disposes the dialog on success. Callers then read the order from
 * getCreatedOrder, which asks that same OrderProcess instance, so it has to be called on the
 * dialog that ran save.
 */
package com.fenvolio.bspos.purchaseorder;

import com.fenvolio.propsbs.process.OrderProcess;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class NewPurchaseOrderDialog extends BaseDialog
{
    /**
     * Each dialog gets one OrderProcess, bound to AppContext.current when the dialog is built;
     * save fills it and getCreatedOrder reads from it.
     */
    private OrderProcess orderProcess = new OrderProcess(AppContext.current);
    
    public NewPurchaseOrderDialog()
    {
        initialize();
    }
    
    private void initialize()
    {
        // The components have to exist before translateAll receives them and before pack measures
        // them, so this call comes first.
        createComponents();
        Basic.translateAll(getComponents());

        pack();
        // A null argument centers the window on the screen; it follows pack so that the final size
        // is the one centered.
        setLocationRelativeTo(null);
        completeSetup();
    }

    /**
     * Creates the components of the form and lays them out.
     */
    private void createComponents() 
    {
        toolBar = new JToolBar();
        saveButton = new ActionButton();
        // Despite its name, this is a DateField placed beside the "date:" label, and it is
        // disabled below so the user can only view it.
        idField = new DateField();
        descriptionField = new TextField();
        dateLabel = new CaptionLabel2();
        descriptionLabel = new CaptionLabel2();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                NewPurchaseOrderDialog.this.onSave(evt);
            }
        });
        toolBar.add(saveButton);

        idField.setEnabled(false);

        dateLabel.setText("date:");

        descriptionLabel.setText("*description:");

        // Lays out two columns, with labels right-aligned in the first and fields left-aligned in
        // the second. A stretchable gap pushes the toolbar to the right edge and keeps it 6 pixels
        // from that edge. The description field prefers 378 pixels of width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                )
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 378, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The toolbar is fixed at 35 pixels high, each label shares a baseline with its field, and
        // 24 pixels are left below the description row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        pack();
    }

    private void onSave(ActionEvent evt)
    {
        save();
    }

    protected void save() 
    {
        try 
        {
            // Only an empty string fails this check; a description made of spaces is not empty and
            // passes.
            if(descriptionField.getText().isEmpty())
                throw new RequiredFieldException("need fill required fields");
            
            // Builds the map given to OrderProcess.create: the entered description, plus the fixed
            // type "blank".
            HashMap parameters = new HashMap();
            
            parameters.put("description", descriptionField.getText());
            parameters.put("type", "blank");
            
            orderProcess.create(parameters);
            // getId is read after create has run, so the message shows the id of the order just
            // created.
            JOptionPane.showMessageDialog(rootPane, Message.instance.format(
                    "order id is", new Object[]{orderProcess.getId()}));
            // dispose is reached only when create and the message both complete; an AppException
            // skips it and leaves the dialog open with the entered text intact.
            dispose();
        } 
        catch(AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Reads from the same OrderProcess that save filled, so the result reflects the last create
     * call made on this dialog.
     */
    public PedidoDeCompra getCreatedOrder()
    {
        return orderProcess.getOrder();
    }
    
    @Override
    protected String getDialogTitle()
    {
        // The title key goes through the same translation as the component texts.
        return Basic.instance.translate("new purchase order");
    }
    
    /**
     * The component fields are assigned in createComponents and stay null until initialize has run
     * it.
     */
    private DateField idField;
    private TextField descriptionField;
    private JToolBar toolBar;
    private CaptionLabel2 dateLabel;
    private CaptionLabel2 descriptionLabel;
    private ActionButton saveButton;

}
