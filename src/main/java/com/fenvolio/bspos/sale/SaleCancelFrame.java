/*
 * Lets the user look up a sale by numeric id or by ticket, preview its printed document and cancel
 * it. Pressing Enter in either lookup field leads to showSale, which rejects sales from another
 * store, renders the print preview into the desktop pane and enables the cancel button only for
 * active sales within the configured cancel days. The cancel button runs cancelSale, which looks
 * the sale up again from the fields, asks for permission and confirmations, collects an invoice
 * cancellation reason for invoiced sales and passes the parameters to SaleEditor.cancel. In
 * view-only mode the cancel button and observation controls are hidden.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.bspos.billing2.CancelInvoiceDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.sales.SaleEditor;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.print.PrintJob;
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
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class SaleCancelFrame extends FormFrame {

    /**
     * When true, the frame only previews sales; it is set once in the constructor before
     * setUpControls reads it.
     */
    private boolean viewOnly;

    public SaleCancelFrame(boolean viewOnly) {
        this.viewOnly = viewOnly;
        setUpControls();
    }

    /**
     * Must run after viewOnly is assigned, since it reads the flag to hide the cancel button and
     * the observation controls.
     */
    private void setUpControls() {
        initComponents();
        cancelButton.setVisible(!viewOnly);
        observationLabel.setVisible(!viewOnly);
        observationField.setVisible(!viewOnly);
        Basic.translateComponents(this.getComponents());
        saleIdField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // Only Enter triggers a lookup; other keys just edit the field.
                if (keyEvent.getKeyChar() == '\n') {
                    loadSaleById();
                }
            }
        });
        ticketField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent keyEvent) {
                if (keyEvent.getKeyChar() == '\n') {
                    loadSaleByTicket();
                }
            }
        });
        pack();
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        desktop = new JDesktopPane();
        toolBar = new JToolBar();
        cancelButton = new ActionButton();
        observationField = new TextField();
        ticketField = new TextField();
        saleIdField = new IntegerField();
        idLabel = new CaptionLabel2();
        ticketLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();

        setName("*");

        scrollPane.setViewportView(desktop);

        toolBar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelSale(evt);
            }
        });
        toolBar.add(cancelButton);

        saleIdField.setText("");

        idLabel.setText("id:");

        ticketLabel.setText("ticket:");

        observationLabel.setText("observation:");

        // The top row holds the id and ticket fields with the toolbar at the right, the preview
        // scroll pane fills the middle and the observation field runs along the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.TRAILING).addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ticketLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.LEADING, false).addComponent(ticketField, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE).addComponent(saleIdField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.RELATED, 214, Short.MAX_VALUE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(observationField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()).addGroup(layout.createSequentialGroup().addGap(6, 6, 6).addComponent(scrollPane).addGap(6, 6, 6)));
        // The scroll pane starts 453 px tall and takes any extra height when the frame grows.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(4, 4, 4).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(saleIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(ticketField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ticketLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(observationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        pack();
    }

    /**
     * Works from the current field contents, not from the previewed sale, and does not repeat
     * showSale's day-limit and active-status checks; with both fields empty it does nothing.
     */
    private void cancelSale(ActionEvent evt) {
        try {
            if (saleIdField.isEmpty() && ticketField.isEmpty()) {
                return;
            }
            Venta sale;
            // The id field takes priority: when both are filled, the ticket is ignored.
            if (!saleIdField.isEmpty()) {
                sale = Venta.findById(saleIdField.getValue());
            } else {
                sale = Venta.findByTicket(ticketField.getText());
            }
            // A sale from another store is reported as not existing, so it cannot be cancelled
            // through this frame.
            if (sale == null || !sale.getStore().equals(AppContext.current.store)) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("document not exist"));
                return;
            }
            // The permission prompt gets a description of the sale built from its id and client; a
            // false result ends the method without any further message.
            if (!LoginDialog.hasPermission(Basic.INSTANCE.get("sale") + " ID:" + sale.getId() + ", " + Basic.INSTANCE.get("client") + ": " + sale.getClient(), "sale, sale cancel")) {
                return;
            }
            // Nothing changes until cancel is called, so every No answer or rejected dialog below
            // leaves the sale untouched.
            SaleEditor cancelEditor = new SaleEditor(sale, AppContext.current);
            if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure cancel note"), Message.INSTANCE.get("cancel note"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            // Collects the values cancel needs: invoiced sales add the reason and replacement uuid
            // entries, and every sale gets the observation text.
            HashMap params = new HashMap();
            if (sale.isInvoiced()) {
                // Global invoices get their own confirmation wording; in either branch a No answer
                // aborts before the invoice dialog opens.
                if (cancelEditor.isGlobalInvoice()) {
                    if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure cancel note of global bill"), Message.INSTANCE.get("global bill note"),
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                } else if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure cancel billed note"), Message.INSTANCE.get("cancel note"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                CancelInvoiceDialog cancelInvoiceDialog = new CancelInvoiceDialog();
                cancelInvoiceDialog.setVisible(true);
                // Declining the invoice dialog aborts the whole cancellation.
                if (!cancelInvoiceDialog.isAccepted()) {
                    return;
                }
                params.put("reason", cancelInvoiceDialog.getReasonCode());
                params.put("replacement uuid", cancelInvoiceDialog.getReplacementUuid());
            }
            params.put("observation", observationField.getText());
            // Failures come back as AppException and are shown by the handler below, leaving the
            // frame open.
            cancelEditor.cancel(params);
            JOptionPane.showMessageDialog(rootPane,  Message.INSTANCE.format("sale has been canceled", new Object[]{sale.getId()}));
            // The frame closes only after a successful cancel.
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Previews the sale whose id is typed; an empty field is ignored and lookup errors are shown
     * in a dialog.
     */
    private void loadSaleById() {
        try {
            if (saleIdField.isEmpty()) {
                return;
            }
            showSale(Venta.findById(saleIdField.getValue()));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void loadSaleByTicket() {
        try {
            if (ticketField.isEmpty()) {
                return;
            }
            showSale(Venta.findByTicket(ticketField.getText()));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Shows the sale's print preview and decides whether the cancel button is enabled; the preview
     * is added before the age and status checks, so a sale that cannot be cancelled is still
     * displayed.
     */
    private void showSale(Venta sale) {
        try {
            if (sale == null || !sale.getStore().equals(AppContext.current.store)) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("sale not exist"));
                return;
            }
            // The preview is built from the sale's store id, sale id, ticket and store config,
            // then sized to the desktop's current width and height.
            PrintJob printVentana = MainFrame.cashDrawer.createPrintJob(true, false, 1, sale.getStore().getId(), sale.getId(), sale.getTicket(), sale.getStore().getConfig());
            printVentana.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
            printVentana.setVisible(true);
            // Clears any earlier preview so only the current sale is shown.
            desktop.removeAll();
            desktop.add(printVentana);
            // earliest sale date that may still be cancelled
            Date minDate = null;
            // With cancel days N, the calendar moves back N+1 days: for N = 2 on the 10th it lands
            // on the 7th, clearTime is applied to that date and sales dated before it are refused.
            if (AppContext.current.settings.getCancelDays() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, (AppContext.current.settings.getCancelDays() + 1) *-1);
                minDate = calendar.getTime();
                DateUtil.clearTime(minDate);
            }
            // A null cancel-days setting skips the age check.
            if (minDate != null && sale.getDate().before(minDate)) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("note exceed days"));
                cancelButton.setEnabled(false);
                return;
            }
            // Only a status equal to "active" passes; this check comes after the age limit, so an
            // old inactive sale shows only the age message.
            if (!sale.getStatus().equals("active")) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("the document is not active"));
                cancelButton.setEnabled(false);
                return;
            }
            // Re-enables the button, since the preview of an earlier sale may have disabled it.
            cancelButton.setEnabled(true);
        } catch (PrintException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    private ActionButton cancelButton;
    private IntegerField saleIdField;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private CaptionLabel2 idLabel;
    private CaptionLabel2 ticketLabel;
    private TextField ticketField;
    private TextField observationField;
    private CaptionLabel2 observationLabel;
    private JDesktopPane desktop;
}
