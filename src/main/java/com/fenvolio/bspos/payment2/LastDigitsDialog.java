/*
 * Asks for a single text entry labeled last digits and closes when accept is pressed. initialize
 * builds the label, the field and a one-button toolbar, localizes them, then packs, centers and
 * sets up the dialog. The caller reads the typed text through getLastDigits afterwards. Nothing
 * validates the text, so it can be empty or any length the field allows.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

public class LastDigitsDialog extends BaseDialog
{

    public LastDigitsDialog()
    {
        this.initialize();
    }

    /**
     * Same order as the other dialogs in this package: build, localize, pack so the size follows
     * the final text, center on screen, then setupDialog.
     */
    private void initialize() 
    {
        this.buildComponents();
        Basic.localize(this.getComponents());
        pack();
        setLocationRelativeTo(null);
        this.setupDialog();
    }
    
    private void buildComponents() {

        lastDigitsLabel = new CaptionLabel();
        lastDigitsField = new NameField();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();

        // The close button also just disposes, which is the same end state accept produces.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        lastDigitsLabel.setText("last digits:");

        toolBar.setRollover(true);

        // Keeps keyboard focus in the text field when the button is clicked.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label and a field fixed at 200 pixels share one row. The toolbar is right-aligned on
        // a row of its own.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lastDigitsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lastDigitsField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The toolbar sits on top at 35 pixels high. The label and field follow on a shared
        // baseline, then a 24-pixel bottom gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lastDigitsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastDigitsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        pack();
    }

    private void onAccept(ActionEvent evt) {
        accept();
    }

    private ActionButton acceptButton;
    private NameField lastDigitsField;
    private CaptionLabel lastDigitsLabel;
    private JToolBar toolBar;
    
    /**
     * Reads the field directly, so it still returns the typed text after dispose. Disposing frees
     * the window's native resources but keeps its components.
     */
    public String getLastDigits() {
        return lastDigitsField.getText();
    }
    

    /**
     * Only closes the dialog. No check or state change happens here, so the result is simply
     * whatever text the field holds.
     */
    @Override
    protected void accept() {
        dispose();
    }
    
    @Override
    protected String getDialogTitle() {
        return Basic.instance.translate("last digits");
    }

}
