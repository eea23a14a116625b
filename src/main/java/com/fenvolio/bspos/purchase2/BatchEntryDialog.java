/*
 * Shows a dialog with one text field, prefilled with the batch value given to the constructor, for
 * the user to edit. Pressing accept sets the accepted flag and disposes the dialog, and the caller
 * then reads the edited text through getBatch. The constructor has to build the components through
 * initialize before it writes the field.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

public class BatchEntryDialog extends BaseDialog{

    private ActionButton acceptButton;
    private TextField batchField;
    private JToolBar toolBar;
    private CaptionLabel2 batchLabel;
    
    public BatchEntryDialog(String batch) {
        initialize();
        // batchField is still null until initComponents runs inside initialize, so this text can
        // only be set after that call.
        batchField.setText(batch);
    }

    private void initialize() {
        initComponents();
        // pack runs again after localize so that the window size follows any caption text changed
        // there, not only the design-time captions measured by the pack at the end of
        // initComponents.
        Basic.localize(getComponents());
        pack();
        // A null argument centers the dialog on the screen, and it runs after pack so that the
        // final size is the one centered.
        setLocationRelativeTo(null);
        setupDialog();
    }


    private void initComponents() {
        batchLabel = new CaptionLabel2();
        batchField = new TextField();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();

        // Closing from the window frame disposes the dialog without passing through onAccept, so
        // this file sets no accepted flag on that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        batchLabel.setText("batch:");

        toolBar.setRollover(true);

        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label starts after a fixed 24 pixel gap and the field is held at 120 pixels wide,
        // while the toolbar sits right-aligned in its own row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addComponent(batchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(batchField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The toolbar row is fixed at 35 pixels high, above the baseline-aligned label and field.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(batchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(batchField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );
        pack();
    }

    private void onAccept(ActionEvent evt) {
        // Accepting sets the flag and then disposes, while a close from the frame only disposes,
        // so the flag is what tells the two apart.
        accepted = true;
        close();
    }

    /**
     * This disposes rather than hides, but the field objects remain, so getBatch still returns the
     * typed text after the dialog is gone.
     */
    protected void close() {
        dispose();
    }

    protected String getDialogTitle() {
        return Basic.INSTANCE.text("batch");
    }

    /**
     * Returns the raw field text as typed, with nothing trimmed or checked, so an emptied field
     * gives an empty string.
     */
    public String getBatch() {
        return batchField.getText();
    }

}
