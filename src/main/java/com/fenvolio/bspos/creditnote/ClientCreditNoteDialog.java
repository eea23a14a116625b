/*
 * Collects and saves a credit note for a client, optionally tied to an existing invoice by its
 * UUID. Construction builds the form, loads the type, CFDI-use and payment-method lists, and sets
 * defaults. Listeners then shape the form: the check box shows or hides the invoice panel, the
 * type combo enables IVA and IEPS only for TAXED, and Enter in the UUID field shows the matching
 * invoice. Saving reads every field, looks the invoice up again when the box is selected,
 * validates, and passes everything to CreditNoteService.create before closing.
 */
package com.fenvolio.bspos.creditnote;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.service.CreditNoteService;
import com.fenvolio.propsbs.types.CreditNoteType;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class ClientCreditNoteDialog extends BaseDialog implements ClientChangeListener
{
    public ClientCreditNoteDialog()
    {
        this.initialize();
    }
    
    private void initialize()
    {
        // Loading the combo lists can raise AppException, which is shown over the dialog. Every
        // step after the failing one is skipped, including the defaults, the pack and the Enter
        // key listener.
        try
        {
            this.initComponents();
            // Starts hidden; onRingingChanged shows it only while the check box is selected.
            this.invoicePanel.setVisible(false);
            this.uuidField.setFont(FontSettings.FIELD_FONT);
            // Must follow initComponents, which creates clientPanel. The panel then calls
            // notifyChanged when its client changes.
            this.clientPanel.setChangeListener(this);
            // Equal preferred, maximum and minimum sizes pin the panel at 450x84, and the main
            // layout also gives it a fixed width of 450.
            this.clientPanel.setPreferredSize(new Dimension(450, 84));
            this.clientPanel.setMaximumSize(new Dimension(450, 84));
            this.clientPanel.setMinimumSize(new Dimension(450, 84));
            // Each combo is filled with one kind of item: CreditNoteType, CatUsoCfdi or
            // FormaDePago. This is what lets onTypeChanged and saveCreditNote cast the selected
            // items back to those types.
            this.typeCombo.setModel(new DefaultComboBoxModel<>(CreditNoteType.all()));
            this.cfdiUseCombo.setModel(new DefaultComboBoxModel<>(CatUsoCfdi.findAll().toArray()));
            this.paymentMethodCombo.setModel(new DefaultComboBoxModel<>(FormaDePago.findAll().toArray()));

            // IVA and IEPS start at zero and disabled. onTypeChanged enables them only when TAXED
            // is selected and zeroes them again for any other type.
            this.ivaField.setDecimal(BigDecimal.ZERO);
            this.iepsField.setDecimal(BigDecimal.ZERO);
            this.ivaField.setEnabled(false);
            this.iepsField.setEnabled(false);

            // Runs after the payment-method model is loaded, since the selection is made against
            // that list. The default is the FormaDePago that of returns for CashPaymentKind.CODE.
            this.paymentMethodCombo.setSelectedItem(FormaDePago.of(CashPaymentKind.CODE));
            Basic.translate(this.getComponents());
            // Passing null centers the dialog on the screen.
            this.setLocationRelativeTo(null);
            this.applyDefaults();
            // pack follows the translation and defaults, so the dialog is sized to its final
            // contents.
            this.pack();
            // Pressing Enter in the UUID field triggers lookupInvoice; other keys are ignored.
            this.uuidField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    if(e.getKeyCode()==KeyEvent.VK_ENTER) lookupInvoice();
                }
            });
        }
        catch(AppException ex)
        {
            ExMessage.show(this.rootPane, ex);
        }
    }

    // Builds the components and the layout of the form.
    @SuppressWarnings("unchecked")
    private void initComponents() {

        clientPanel = new ClientPanel();
        descriptionField = new TextField();
        amountField = new NumericField();
        toolBar = new JToolBar();
        saveButton = new ActionButton();
        invoicePanel = new JPanel();
        invoiceSummaryLabel = new JLabel();
        invoiceTotalLabel = new JLabel();
        uuidLabel = new CaptionLabel2();
        uuidField = new JFormattedTextField();
        typeLabel = new CaptionLabel2();
        typeCombo = new ComboBox();
        cfdiUseLabel = new CaptionLabel2();
        cfdiUseCombo = new ComboBox();
        paymentMethodLabel = new CaptionLabel2();
        paymentMethodCombo = new ComboBox();
        ivaLabel = new CaptionLabel2();
        ivaField = new NumericField();
        iepsLabel = new CaptionLabel2();
        iepsField = new NumericField();
        amountLabel = new CaptionLabel2();
        descriptionLabel = new CaptionLabel2();
        invoiceCheck = new CheckBox();

        clientPanel.setAddButtonVisible(Boolean.FALSE);
        clientPanel.setAddressVisible(Boolean.TRUE);
        clientPanel.setEndorsementVisible(Boolean.TRUE);

        amountField.setText("numericFieldT1");

        toolBar.setRollover(true);

        saveButton.setText("save");
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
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

        invoiceSummaryLabel.setText("...");

        invoiceTotalLabel.setText("...");

        uuidLabel.setText("*uuid:");

        typeLabel.setText("*type:");

        // Every selection change in the type combo goes through onTypeChanged, which enables the
        // tax fields or clears and disables them.
        typeCombo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                onTypeChanged(evt);
            }
        });

        cfdiUseLabel.setText("*cfdi use:");

        paymentMethodLabel.setText("*payment method:");

        ivaLabel.setText("iva:");

        ivaField.setText("numericFieldC1");

        iepsLabel.setText("ieps:");

        iepsField.setText("numericFieldC2");

        // The invoice panel has its own layout. Labels are right-aligned in one column. The next
        // column stacks the combos, the UUID field and the two invoice labels at equal width,
        // followed by the IVA and IEPS fields, each fixed at 100 wide.
        GroupLayout invoicePanelLayout = new GroupLayout(invoicePanel);
        invoicePanel.setLayout(invoicePanelLayout);
        invoicePanelLayout.setHorizontalGroup(
            invoicePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(invoicePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(invoicePanelLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(uuidLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(paymentMethodLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cfdiUseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(invoicePanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(invoicePanelLayout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(invoiceSummaryLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(invoiceTotalLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(uuidField)
                        .addComponent(paymentMethodCombo, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
                        .addComponent(cfdiUseCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(typeCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(invoicePanelLayout.createSequentialGroup()
                        .addComponent(ivaField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(iepsField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows run type, CFDI use, payment method, UUID, invoice summary, invoice total, then IVA
        // and IEPS, with each label sharing a baseline with its field.
        invoicePanelLayout.setVerticalGroup(
            invoicePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, invoicePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(invoicePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(invoicePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(cfdiUseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cfdiUseCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(invoicePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(paymentMethodLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(paymentMethodCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(invoicePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(uuidLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(uuidField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(invoiceSummaryLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(invoiceTotalLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(invoicePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ivaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(iepsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        amountLabel.setText("*amount:");

        descriptionLabel.setText("*description:");

        invoiceCheck.setText("ringing");
        // Toggling the check box goes through onRingingChanged, which shows or hides the invoice
        // panel.
        invoiceCheck.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                onRingingChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // In the main layout the client panel is fixed at 450 wide. A gap of at least 18, which
        // grows with the window, separates it from the toolbar. The amount field is fixed at 120
        // wide while the description field stretches.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(amountLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(descriptionLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(descriptionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(12, 12, 12))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(clientPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(invoiceCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(invoicePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(6, 6, 6)))
                        .addContainerGap())))
        );
        // Vertical order: the client panel beside the 35-high toolbar, then description, then
        // amount, then 18-pixel gaps around the check box and the invoice panel. GroupLayout
        // leaves no space for an invisible component, so hiding the panel lets pack shrink the
        // dialog.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(clientPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(invoiceCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(invoicePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void onSaveClicked(ActionEvent evt)
    {
        // Because saveCreditNote is protected, a subclass override of it is what this click runs.
        this.saveCreditNote();
    }

    private void onRingingChanged(ItemEvent evt)
    {
        // Reads the check box state rather than the event, so the panel follows isSelected. pack
        // then resizes the dialog to include or drop the panel.
        this.invoicePanel.setVisible(this.invoiceCheck.isSelected());
        this.pack();
    }

    private void onTypeChanged(ItemEvent evt)
    {
        // A selection change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one, so acting only on SELECTED runs this once per change.
        if(evt.getStateChange()==ItemEvent.SELECTED)
        {
            if(((CreditNoteType)this.typeCombo.getSelectedItem()).equals(CreditNoteType.TAXED))
            {
                this.ivaField.setEnabled(true);
                this.iepsField.setEnabled(true);
            }
            else
            {
                // For any type other than TAXED, the values are reset to zero before the fields
                // are disabled. A value typed while TAXED was selected is therefore not carried
                // into the save, which always passes both fields.
                this.ivaField.setDecimal(BigDecimal.ZERO);
                this.iepsField.setDecimal(BigDecimal.ZERO);
                this.ivaField.setEnabled(false);
                this.iepsField.setEnabled(false);
            }
        }
    }

    @Override
    public void notifyChanged()
    {
        // Called by the client panel on a client change. Once a client is present, focus moves to
        // the description field; a cleared client changes nothing.
        if(this.clientPanel.getClient()!=null)
        {
            this.descriptionField.requestFocusInWindow();
        }
    }
    
    /**
     * Only updates the two display labels. saveCreditNote does its own lookup of the UUID text, so
     * a label showing an invoice does not by itself make the save use it.
     */
    private void lookupInvoice()
    {
        try
        {
            Factura invoice=Factura.findByUuid(this.uuidField.getText());

            // When no invoice matches the entered text, both labels are cleared instead of leaving
            // an earlier result on screen.
            if(invoice==null)
            {
                this.invoiceSummaryLabel.setText("");
                this.invoiceTotalLabel.setText("");
                return;
            }

            this.invoiceSummaryLabel.setText(invoice.toString());
            this.invoiceTotalLabel.setText(invoice.getTotal().toString());
        }
        catch(AppException ex)
        {
            ExMessage.show(this.rootPane, ex);
        }
    }
    
    protected void saveCreditNote()
    {
        try
        {
            // All inputs are read up front. The casts hold because each combo model was filled
            // with items of the cast type in initialize.
            Cliente client=this.clientPanel.getClient();

            CreditNoteType type=(CreditNoteType)this.typeCombo.getSelectedItem();
            CatUsoCfdi cfdiUse=(CatUsoCfdi)this.cfdiUseCombo.getSelectedItem();
            FormaDePago paymentMethod=(FormaDePago)this.paymentMethodCombo.getSelectedItem();

            // uuid and rfc stay null unless the check box is selected and an invoice is found for
            // the UUID text, so a note without an invoice passes null for both.
            String uuid=null;
            Rfcs rfc=null;

            BigDecimal iva=this.ivaField.getDecimal();
            BigDecimal ieps=this.iepsField.getDecimal();

            if(this.invoiceCheck.isSelected())
            {
                Factura invoice=Factura.findByUuid(this.uuidField.getText());

                if(invoice!=null)
                {
                    uuid=invoice.getUuid();
                    rfc=invoice.getRfcs();
                }
            }

            // Client, description and amount are always required. With the check box selected,
            // type, CFDI use, payment method and a found invoice are required too. For example, a
            // selected box with a UUID that matches no invoice leaves uuid null, so this message
            // is shown and nothing is saved.
            if(
                client==null ||
                this.descriptionField.isEmpty() ||
                this.amountField.isEmpty() ||
                (
                    this.invoiceCheck.isSelected() &&
                    (type==null || cfdiUse==null || paymentMethod==null || uuid==null)
                )
            )
            {
                JOptionPane.showMessageDialog(this.rootPane, Message.BUNDLE.get("need fill required fields"));
                return;
            }

            // With TAXED selected, both tax values must be present; a null from either field shows
            // its own message and stops the save.
            if(type.equals(CreditNoteType.TAXED))
            {
                if(iva==null || ieps==null)
                {
                    JOptionPane.showMessageDialog(this.rootPane, Message.BUNDLE.get("indicates iva and ieps"));
                    return;
                }
            }

            // The service receives the check box state as a flag and the type as its code from
            // getCode(), not as the type object.
            ClienteNotaCredito clientCreditNote=(new CreditNoteService(AppContext.CURRENT)).create(
                iva,
                ieps,
                this.amountField.getDecimal(),
                this.descriptionField.getText(),
                paymentMethod,
                client,
                this.invoiceCheck.isSelected(),
                type.getCode(),
                uuid,
                cfdiUse,
                rfc
            );

            // The confirmation is formatted with the returned note and shown only when the service
            // returns one. The dialog closes either way once create has returned without an
            // exception.
            if(clientCreditNote!=null)
            {
                JOptionPane.showMessageDialog(
                    this.rootPane,
                    Message.BUNDLE.format("credit note has been generate", new Object[]{clientCreditNote})
                );
            }

            this.dispose();
        }
        catch(AppException ex)
        {
            // An AppException from the invoice lookup or the service is shown over the dialog,
            // which stays open with its input.
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * The title text comes from Basic.BUNDLE under the key for a client credit note.
     */
    protected String getFormTitle()
    {
        return Basic.BUNDLE.get("client credit note");
    }

    /**
     * Component fields are created in initComponents and stay null until it runs. The listeners
     * and saveCreditNote read them directly.
     */
    private ComboBox cfdiUseCombo;
    private ClientPanel clientPanel;
    private CaptionLabel2 amountLabel;
    private NumericField amountField;
    private CaptionLabel2 descriptionLabel;
    private TextField descriptionField;
    private CheckBox invoiceCheck;
    private JPanel invoicePanel;
    private JLabel invoiceSummaryLabel;
    private JLabel invoiceTotalLabel;
    private NumericField iepsField;
    private CaptionLabel2 iepsLabel;
    private NumericField ivaField;
    private CaptionLabel2 ivaLabel;
    private ComboBox paymentMethodCombo;
    private CaptionLabel2 paymentMethodLabel;
    private ActionButton saveButton;
    private JToolBar toolBar;
    private CaptionLabel2 cfdiUseLabel;
    private CaptionLabel2 typeLabel;
    private ComboBox typeCombo;
    private CaptionLabel2 uuidLabel;
    private JFormattedTextField uuidField;
}
