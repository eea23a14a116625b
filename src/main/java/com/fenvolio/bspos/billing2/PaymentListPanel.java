/*
 * Window that lists payments and acts on the selected one. It can invoice the payment, take it
 * off, look up a payment by id and add it to the list, or open a receipt preview on a double
 * click. setupPanel builds the layout, installs a PaymentTableModel and fills it from
 * Pago.listAll(). A successful invoice or take-off reloads the whole list, while a lookup by id
 * appends one row to what is shown. Data-layer exceptions are shown in a message dialog instead of
 * being propagated.
 */
package com.fenvolio.bspos.billing2;

import Exceptions.AuthException;
import Exceptions.GeneralException;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.fiscal.payment.SaleCancel;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class PaymentListPanel extends FormFrame {
    
    /**
     * Shared by the table and every handler. Each handler passes the table's selected row index
     * straight to getRow.
     */
    private PaymentTableModel paymentModel;
    
    public PaymentListPanel()
    {
        setupPanel();
    }
    
    /**
     * The model is created after initComponents because the table must already exist. Loading the
     * rows comes last, once the model is installed and the listeners are attached.
     */
    private void setupPanel()
    {
        initComponents();

        this.paymentModel = new PaymentTableModel();
        paymentTable.setModel(paymentModel);
        paymentModel.install(paymentTable);
        Basic.translate(getComponents());
        
        paymentIdField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode()==KeyEvent.VK_ENTER)
                    loadPaymentById();
            }
        });
        // Only double clicks open the preview; the indented call below runs only when the click
        // count is above one.
        paymentTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount()<=1) return;
                    showPaymentDetails();
            }
        });
        reloadPayments();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        toolBar = new JToolBar();
        invoiceButton = new ActionButton();
        paymentIdField = new IntegerField();
        payDateField = new DateField();
        takeOffToolBar = new JToolBar();
        takeOffButton = new ActionButton();
        idLabel = new CaptionLabel2();
        payDateLabel = new CaptionLabel2();
        scrollPane = new JScrollPane();
        paymentTable = new CashCutTable();
        previousCfdiField = new TextField();
        replacementLabel = new CaptionLabel2();

        toolBar.setRollover(true);

        invoiceButton.setText("invoice");
        invoiceButton.setFocusable(false);
        invoiceButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        invoiceButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        invoiceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onInvoice(evt);
            }
        });
        toolBar.add(invoiceButton);

        paymentIdField.setText("integerField1");

        takeOffToolBar.setRollover(true);

        takeOffButton.setText("take off");
        takeOffButton.setFocusable(false);
        takeOffButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        takeOffButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        takeOffButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onTakeOff(evt);
            }
        });
        takeOffToolBar.add(takeOffButton);

        idLabel.setText("id:");

        payDateLabel.setText("pay date:");

        scrollPane.setViewportView(paymentTable);

        replacementLabel.setText("04-replacement of previous CFDI:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the table fills the width. The take-off toolbar sits on the left and the
        // invoice toolbar on the right, above a row of the id field, the previous-CFDI field and
        // the pay-date field.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 822, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(takeOffToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(paymentIdField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(replacementLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(previousCfdiField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(payDateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(payDateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the toolbars come first, then the field row, and the table takes all
        // remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(takeOffToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(paymentIdField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(payDateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(payDateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(previousCfdiField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(replacementLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addContainerGap())
        );
        pack();
    }

    private JToolBar toolBar;
    private ActionButton invoiceButton;
    private ActionButton takeOffButton;
    private JToolBar takeOffToolBar;
    private IntegerField paymentIdField;
    private CaptionLabel2 payDateLabel;
    private CaptionLabel2 idLabel;
    private CaptionLabel2 replacementLabel;
    private DateField payDateField;
    private CashCutTable paymentTable;
    private TextField previousCfdiField;
    private JScrollPane scrollPane;

    /**
     * Invoices the selected payment with the pay date and the previous-CFDI text, then reloads the
     * list. Nothing happens without a selection. Canceled payments are refused with a message
     * before SaleCancel is created.
     */
    private void onInvoice(ActionEvent evt)       
    {
        try {
            int idx = paymentTable.getSelectedRow();
            if(idx<0) return;
            
            try {
                // The commit comes first so that a date typed but not yet committed is the one
                // passed to invoice.
                payDateField.commitEdit();
            }   catch (ParseException ex){
                // invalid text: the previously committed date is used
            }
            
            Pago pago = (Pago) paymentModel.getRow(idx);
            
            if(pago.getCancellation() != null)
            {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("document is canceled"));
                return;
            }
            
            SaleCancel sc = new SaleCancel(pago, AppContext.CURRENT);
            // The previous-CFDI text is passed as typed, and it may be empty.
            sc.invoice(((Date)payDateField.getValue()), previousCfdiField.getText());
            
            // The message is formatted with the payment itself as its only argument.
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.format("payment has been invoice", new Object[]{pago}));
            
            reloadPayments();
        } catch (AppException | GeneralException | AuthException | IOException ex) {
            ExMessage.show(rootPane, ex);
        }
    }                                       

    /**
     * Takes off the selected payment through SaleCancel. Unlike onInvoice, it does not check for a
     * cancellation first. When takeOff throws, the error is shown and the list is not reloaded.
     */
    private void onTakeOff(ActionEvent evt)       
    {
        try {
            final int idx = paymentTable.getSelectedRow();
            if(idx<0) return;

            Pago p = (Pago) paymentModel.getRow(idx);
            
            SaleCancel sc = new SaleCancel(p, AppContext.CURRENT);
            
            sc.takeOff();
            
            reloadPayments();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }                                       
   
    /**
     * Looks up the id typed in the field and appends that payment to the shown rows. A blank field
     * does nothing. An unknown id shows a message and disables the invoice button, and only a
     * later successful lookup enables it again. Looking up the same id twice appends it twice.
     */
    private void loadPaymentById()
    {
        try {
            if(paymentIdField.isBlank()) return;

            Pago p = Pago.findById(paymentIdField.getInteger());

            if(p==null)
            {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("document does not exist"));
                invoiceButton.setEnabled(false);
                return;
            }

            // Zero or negative amounts are refused without touching the button state. For example,
            // an amount of -150.00 gives compareTo = -1 and is refused.
            if(p.getAmount().compareTo(BigDecimal.ZERO)<=0)
            {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("cant print payment of cancellation"));
                return;
            }

            invoiceButton.setEnabled(true);
            paymentModel.addRow(p);
            
            // A whole-table change event makes the view pick up the appended row.
            paymentTable.tableChanged(new TableModelEvent(paymentModel));
        } catch (AppException er) {
            ExMessage.show(rootPane, er);
        }
    }
    
    /**
     * Builds a receipt preview for the selected payment and its client, then shows it in a new
     * 400x600 frame centred on screen. Each double click opens another frame.
     */
    private void showPaymentDetails()
    {
        try {
            final int idx = paymentTable.getSelectedRow();
            if(idx<0) return;

            Pago pago = (Pago) paymentModel.getRow(idx);
            Cliente cliente = pago.getClient();
            
            PrintJob p = MainFrame.cashDrawer.createPreview
                (
                false,
                true,
                1,
                pago,
                cliente
                );

            JFrame frame = new JFrame();
            // A Rectangle built from a width and height (400x600) sits at the origin.
            // setLocationRelativeTo later centres the frame once it is shown.
            frame.setBounds(new Rectangle(400, 600));
            p.setBounds(0, 0, frame.getWidth(), frame.getHeight());
            p.setVisible(true);
            frame.add(p);
            frame.setVisible(true);
            frame.setLocationRelativeTo(null);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
        
    }
    
    /**
     * Replaces every row, which drops any rows appended by a lookup. If loading fails, the old
     * rows stay in place.
     */
    private void reloadPayments()
    {
        try {
            paymentModel.setRows(Pago.listAll());
            paymentTable.tableChanged(new TableModelEvent(paymentModel));
        } catch (AppException er) {
            ExMessage.show(rootPane, er);
        }
    }
    
}
