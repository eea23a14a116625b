/*
 * Screen for finding an ullage (Merma) document by its integer id, previewing it and cancelling
 * it. Pressing Enter in the id field calls openDocument, which shows the document in the embedded
 * desktop pane. The cancel button runs onCancel, which checks that the document exists and belongs
 * to the current branch, asks for permission, checks that the document is active, and asks the
 * user to confirm before cancelling it and closing the frame. Both paths look the document up the
 * same way and report a missing document and one from another branch with the same message.
 * AppExceptions are shown in a dialog and leave the frame open.
 */
package com.fenvolio.bspos.ullage;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.document.MermaDocument;
import com.fenvolio.propsbs.persist.Merma;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.print.PrintJob;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class SaleCancelFrame extends FormFrame {

    /**
     * Creates new form SaleCancelFrame
     */
    public SaleCancelFrame() {
        initialize();
    }

    private void initialize() {
        // The components must exist before translateComponents receives them, so the order here
        // matters.
        initComponents();
        Basic.translateComponents(getComponents());
        // This only previews the document; cancelling needs the toolbar button.
        idField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter loads the document with the typed id
                if (e.getKeyChar() == '\n') {
                    openDocument();
                }
            }
        });
        // Packs again after translation so the sizes reflect the final texts.
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrollPane = new javax.swing.JScrollPane();
        // The desktop pane sits inside the scroll pane and hosts the PrintJob preview that
        // openDocument adds.
        desktopPane = new javax.swing.JDesktopPane();
        toolBar = new javax.swing.JToolBar();
        cancelButton = new com.fenvolio.propsui.components.ActionButton();
        idField = new com.fenvolio.propsui.components.IntegerField();
        idLabel = new com.fenvolio.propsui.components.CaptionLabel2();

        setName("*"); // NOI18N

        scrollPane.setViewportView(desktopPane);

        toolBar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });
        toolBar.add(cancelButton);

        idField.setText("integerField1"); // NOI18N

        idLabel.setText("id:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The horizontal layout puts the id label and field on the left, pushes the toolbar to the
        // right with a flexible gap, and lets the preview area take the full width below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(idLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(idField, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 256, Short.MAX_VALUE)
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The vertical layout centres the header row and gives the preview area a preferred height
        // of 488, letting it grow with the window.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(idField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(idLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each check below returns early, so the document is cancelled only after all of them pass and
     * the user confirms.
     */
    private void onCancel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCancel
        try {
            // An empty id field does nothing and shows no message.
            if (idField.isBlank()) {
                return;
            }

            Merma s = Merma.find(idField.getInteger());

            // A document from another branch gets the same "not exist" message as a missing one,
            // so this screen never acts on it.
            if (s == null || !s.getBranch().equals(AppContext.current.branch)) {
                JOptionPane.showMessageDialog(
                        rootPane,
                        Message.bundle.translate("document not exist"));
                return;
            }
            
            // Shows a login check described as the translated ullage label plus " ID:" and the
            // document id, for example "... ID:42", against the permissions "sale, sale cancel". A
            // refusal ends the action with no further message.
            if (!LoginDialog.hasPermission(
                    Basic.bundle.translate("ullage") + " ID:" + 
                            s.getId(),
                    "sale, sale cancel")) {
                return;
            }

            // The document wrapper binds the Merma to the current context; it supplies isActive
            // and cancel.
            MermaDocument can =
                    new MermaDocument(
                            s,
                            AppContext.current);

            // An inactive document is rejected before the confirmation dialog appears.
            if (!can.isActive()) {
                JOptionPane.showMessageDialog(
                        rootPane,
                        Message.bundle.translate("the document is not active"));
                return;
            }
            
            // Any answer other than Yes, including closing the dialog, aborts.
            if (JOptionPane.showConfirmDialog(
                    rootPane, 
                    Message.bundle.translate("sure you want to cancel"),
                    Message.bundle.translate("cancel"),
                    JOptionPane.YES_NO_OPTION) != 
                    JOptionPane.YES_OPTION) {
                return;
            }
            
            // If cancel throws an AppException, the catch shows it and the frame is not disposed.
            can.cancel();

            // The success message is formatted with the id of the cancelled document.
            JOptionPane.showMessageDialog(
                    rootPane,
                    Message.bundle.format("document has been canceled", 
                            new Object[]{s.getId()}));

            // The frame closes only after a successful cancel.
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_onCancel

    /**
     * Uses the same lookup and branch check as onCancel but asks for no permission, since it only
     * displays the document.
     */
    private void openDocument() {
        try {
            if (idField.isBlank()) {
                return;
            }

            Merma s = Merma.find(idField.getInteger());

            if (s == null 
                    || !s.getBranch().equals(AppContext.current.branch)) {
                JOptionPane.showMessageDialog(
                        rootPane,
                        Message.bundle.translate("document not exist"));
                return;
            }

            // The PrintJob returned by the cash drawer is what gets embedded in the desktop pane.
            PrintJob p = MainFrame.cashDrawer.showDocument(
                    false, 
                    s);
            // The preview is sized to the desktop pane's size at this moment and is not resized
            // later.
            p.setBounds(
                    0, 
                    0, 
                    desktopPane.getWidth(), 
                    desktopPane.getHeight());
            p.setVisible(true);
            // Earlier previews are removed first, so repeated Enter presses leave only the latest
            // document shown.
            desktopPane.removeAll();
            desktopPane.add(p);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.fenvolio.propsui.components.ActionButton cancelButton;
    private javax.swing.JDesktopPane desktopPane;
    private com.fenvolio.propsui.components.IntegerField idField;
    private com.fenvolio.propsui.components.CaptionLabel2 idLabel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
