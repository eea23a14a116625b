/*
 * Form for cancelling a purchase by id. Typing an id and pressing Enter loads it with
 * Compra.findById, previews it in the embedded desktop pane, and enables or disables the cancel
 * button. The cancel button repeats that check, then asks LoginDialog for permission and the user
 * for confirmation. Only then does it pass the observation text to PurchaseCancellation.cancel and
 * close the frame. The enabled state of cancelButton links the two paths: showPurchase sets it,
 * and onCancelClicked reads it right after calling showPurchase. Purchases of another company are
 * reported as not existing.
 */
package com.fenvolio.bspos.purchase3;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsbs.documents.PurchaseCancellation;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class PurchaseCancelFrame extends FormFrame
{
    private ActionButton cancelButton;
    private JDesktopPane desktop;
    private IntegerField idField;
    private CaptionLabel2 idLabel;
    private JScrollPane scrollPane;
    private TextField observationField;
    private CaptionLabel2 observationLabel;
    private JToolBar toolBar;


    public PurchaseCancelFrame()
    {
        initListeners();
    }

    /**
     * Components are created before localization and the key listener are applied, and pack runs
     * last, so the frame is sized after localization.
     */
    private void initListeners()
    {
        initComponents();
        Basic.localize(getComponents());
        idField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter only loads and previews the purchase; it never cancels it.
                if(e.getKeyChar()=='\n')
                    onIdEntered();
            }
        });
        pack();
    }

    private void initComponents()
    {
        scrollPane = new JScrollPane();
        desktop = new JDesktopPane();
        toolBar = new JToolBar();
        cancelButton = new ActionButton();
        observationField = new TextField();
        idField = new IntegerField();
        idLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();

        setName("*"); // NOI18N
        // The desktop pane inside the scroll pane hosts the print preview that showPurchase adds.
        scrollPane.setViewportView(desktop);
        toolBar.setRollover(true);
        // The button is not focusable, so clicking it leaves the keyboard focus in the id field.
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel"); // NOI18N
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCancelClicked(evt);
            }
        });
        toolBar.add(cancelButton);
        idField.setText("integerField1"); // NOI18N
        idLabel.setText("id:"); // NOI18N
        observationLabel.setText("observation:"); // NOI18N
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 214, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(observationField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(scrollPane)
                .addGap(6, 6, 6))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(observationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }


    /**
     * Returns silently on an empty id. Each later check returns without cancelling: unknown or
     * other-company purchase, days limit exceeded, inactive status, no permission, or any answer
     * but Yes to the confirmation. Only an AppException reaches the catch, which shows it and
     * keeps the frame open.
     */
    private void onCancelClicked(ActionEvent evt) {
        try
        {
            if(idField.isEmpty())
                return;
            

            // Extraccion de la compra por id
            Compra pur = null;

            if(!idField.isEmpty())
            pur = Compra.findById(idField.getInteger());
            
            // Comparing against the current company hides other companies' purchases behind the
            // same message as a missing id.
            if(pur == null || !pur.getCompany().equals(AppContext.current.company))
            {
                JOptionPane.showMessageDialog(rootPane, Message.messages.get("document not exist"));
                return;
            }
            // Re-evaluates the days limit and the status even when Enter was never pressed, so the
            // enabled check that follows reflects this purchase rather than one shown earlier.
            showPurchase(pur); // los dias limite y el estado, tambien sin Enter
            if(!cancelButton.isEnabled()) return;
            // The cancellation object is built before the permission check but is used only if
            // every check below passes.
            PurchaseCancellation can = new PurchaseCancellation(pur,
                    AppContext.current);

            // Authentication and authorization
            if(!LoginDialog.hasPermission(Basic.labels.get("purchase")+ " "
                    + "ID:" + pur.getId() + ", "
                    + Basic.labels.get("provider")+ ": " + pur.getProvider(),
                    "sale, sale cancel"))
                {
                    return;
                }

            
            // 0 is JOptionPane.YES_OPTION; answering No or closing the dialog returns without
            // cancelling.
            if(JOptionPane.showConfirmDialog(rootPane, 
                    Message.messages.get("sure cancel document"), 
                    Message.messages.get("cancel document"), 
                    JOptionPane.YES_NO_OPTION)!=0)
                return;

            // The observation reaches PurchaseCancellation under the key "observation".
            HashMap<String, String> input = new HashMap<String, String>();
            input.put("observation", observationField.getText());
            can.cancel(input);
            JOptionPane.showMessageDialog(rootPane, 
                    Message.messages.format("document has been canceled", 
                    new Object[]{pur.getId()}));

            // The frame closes only after cancel has returned without an exception.
            dispose();
        }
            
        // Errores detectados
        catch(AppException ex)
        {
            ExMessage.showError(rootPane,ex);
        }
    }

    /**
     * Unlike onCancelClicked, this method passes a null result on, and showPurchase reports it as
     * a missing document.
     */
    private void onIdEntered() {

        try
        {
            if(idField.isEmpty())
                return;

            Compra sale = Compra.findById(idField.getInteger());
            
            showPurchase(sale);
        }
        
        // Error recuperando datos de la compra
        catch(AppException e)
        {
            ExMessage.showError(rootPane, e);
        }
    }

    /**
     * Shows the preview first, then decides whether cancelling is allowed. The preview is sized to
     * the desktop's current bounds and replaces any earlier one. On a PrintException the error is
     * shown, the limit and status checks are skipped, and the button keeps its previous state.
     */
    private void showPurchase(Compra pur)
    {
        try
        {
            if(pur == null || !pur.getCompany().equals(AppContext.current.company))
            {
                JOptionPane.showMessageDialog(rootPane, Message.messages.get("document not exist"));
                return;
            }
            /**
             * Creacion del dialogo de previsualizacion
             **/
            PrintJob print = 
                    MainFrame.cashDrawer.preview(false, 1, pur);
            print.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
            print.setVisible(true);
            desktop.removeAll();
            desktop.add(print);

            // Restrinje la anulacion de compras
            Date fc = null;
            // A null limit means purchases of any age may be cancelled.
            if(AppContext.current.config.getCancelDaysLimit()!=null)
            {
                Calendar c_j = Calendar.getInstance(); // this takes current date
                // The cutoff lies limit+1 days before now and is passed through
                // DateUtil.truncateTime; a purchase dated before it is refused. With a limit of 3
                // and today being day 10, the cutoff falls on day 6. A purchase from day 5 is
                // refused, and one from day 7 passes this check.
                c_j.add(Calendar.DAY_OF_YEAR, (AppContext.current.config.getCancelDaysLimit()+1)*-1);
                fc = c_j.getTime();
                DateUtil.truncateTime(fc);
            }

            if(fc!=null && pur.getDate().before(fc))
            {
                JOptionPane.showMessageDialog(rootPane, Message.messages.get("exceed the days for a cancellation"));
                cancelButton.setEnabled(false);
                return;
            }

            // Any status other than "active" counts as already cancelled. The age check runs
            // first, so an old cancelled purchase gets the days-exceeded message instead.
            if(!pur.getStatus().equals("active"))
            {
                JOptionPane.showMessageDialog(rootPane, Message.messages.get("document is canceled"));
                cancelButton.setEnabled(false);
                return;
            }
            
            else
            {
                // Only a purchase that is within the limit and still active enables cancelling.
                cancelButton.setEnabled(true);
            }
        }
        
        catch(PrintException e)
        {
            ExMessage.showError(rootPane, e);
        }
    }
}
