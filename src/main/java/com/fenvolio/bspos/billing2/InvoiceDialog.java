/*
 * Collects the billing choices for one client: the client, the CFDI use, the payment form, the
 * last card digits and the payment method (pue or ppd). The constructor stores its two flags,
 * builds the widgets through setupDialog, then shows the given client and that client's CFDI use.
 * While the dialog is open, ClientPanel calls back notifyChanged, which copies the newly chosen
 * client's CFDI use into the combo. accept closes the dialog only when a client is chosen, and
 * callers read the choices through the getters once it is closed. readOnly hides the client and
 * CFDI-use rows, and cfdiMode narrows the list of payment forms.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

public class InvoiceDialog extends BaseDialog implements ClientChangeListener {
        
    /**
     * When true, the payment-form combo is filled from FormaDePago.listForCfdi(); when false, it
     * is filled from listAll().
     */
    private final boolean cfdiMode;
    /**
     * When true, the client and CFDI-use rows are hidden, so their values can only come from the
     * client passed to the constructor.
     */
    private final boolean readOnly;
    
    /**
     * client must not be null, because its CFDI use is read right after the selector is set.
     */
    public InvoiceDialog(boolean cfdiMode, boolean readOnly, Cliente client)
    {
        this.cfdiMode = cfdiMode;
        this.readOnly = readOnly;
        
        // Both flags have to be assigned before this call, because setupDialog reads them.
        setupDialog();
        
        // This runs after setupDialog, so the selector exists and this dialog is already
        // registered as its change listener.
        clientSelector.setClient(client);
        
        // This relies on the CatUsoCfdi list having been loaded into the combo by setupDialog.
        cfdiUseCombo.setSelectedItem(client.getCfdiUse());
    }
    
    /**
     * Builds the widgets, registers the client listener, pins the sizes, hides the read-only rows,
     * translates the texts, packs and centres the dialog, and then loads both combo lists. Any
     * AppException is shown to the user and stops the remaining steps. For example, if the
     * payment-form list fails to load, the CFDI-use combo never receives its model.
     */
    protected void setupDialog()
    {
        try {
            initComponents();
            // From here on, every client change in the selector calls notifyChanged.
            clientSelector.setChangeListener(this);
            
            // Equal preferred, maximum and minimum sizes fix the selector at 400x32, so
            // GroupLayout cannot stretch it even though the horizontal group allows
            // Short.MAX_VALUE.
            clientSelector.setPreferredSize(new Dimension(400, 32));
            clientSelector.setMaximumSize(new Dimension(400, 32));
            clientSelector.setMinimumSize(new Dimension(400, 32));

            cfdiUseCombo.setPreferredSize(new Dimension(400, 26));
            cfdiUseCombo.setMaximumSize(new Dimension(400, 26));
            cfdiUseCombo.setMinimumSize(new Dimension(400, 26));

            // GroupLayout by default leaves no room for invisible components, so in read-only mode
            // these two rows collapse rather than leaving a gap.
            clientLabel.setVisible(!readOnly);
            clientSelector.setVisible(!readOnly);
            cfdiUseLabel.setVisible(!readOnly);
            cfdiUseCombo.setVisible(!readOnly);

            // Translation runs before pack so that the dialog is sized to the translated label
            // texts, not to the keys set in initComponents.
            Basic.translate(getComponents());
            pack();
            setLocationRelativeTo(null);

            // The combos get their models after pack. Their widths are fixed (400 here and 180 in
            // the layout), so the new items do not change the dialog's size.
            if(cfdiMode)
                paymentFormCombo.setModel(new DefaultComboBoxModel<>(FormaDePago.listForCfdi().toArray()));
            else
                paymentFormCombo.setModel(new DefaultComboBoxModel<>(FormaDePago.listAll().toArray()));
            
            // Cash is the preselected payment form in both modes.
            paymentFormCombo.setSelectedItem(FormaDePago.find(CashPaymentKind.CASH));

            cfdiUseCombo.setModel(new DefaultComboBoxModel<>(CatUsoCfdi.listAll().toArray()));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates the widgets and lays them out. The label texts set here are keys that
        // Basic.translate later replaces with translated text.
        paymentMethodGroup = new ButtonGroup();
        clientSelector = new ClientPanel();
        clientLabel = new CaptionLabel2();
        cfdiUseLabel = new CaptionLabel2();
        paymentFormLabel = new CaptionLabel2();
        paymentMethodLabel = new CaptionLabel2();
        cfdiUseCombo = new ComboBox();
        paymentFormCombo = new ComboBox();
        lastDigitsLabel = new CaptionLabel2();
        lastDigitsField = new TextField();
        pueRadio = new RadioButton();
        ppdRadio = new RadioButton();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        clientSelector.setAddButtonVisible(false);

        clientLabel.setText("client:");

        cfdiUseLabel.setText("cfdi use:");

        paymentFormLabel.setText("form payment:");

        paymentMethodLabel.setText("method payment:");

        lastDigitsLabel.setText("last digits:");

        // pue and ppd share one ButtonGroup, and pue starts selected, so exactly one payment
        // method is always selected.
        paymentMethodGroup.add(pueRadio);
        pueRadio.setSelected(true);
        pueRadio.setText("pue");

        paymentMethodGroup.add(ppdRadio);
        ppdRadio.setText("ppd");

        toolBar.setRollover(true);

        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The button goes through onAccept to accept, which a subclass or the base dialog can also
        // call.
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the labels sit right-aligned in one column and the fields in a second
        // column. The toolbar is pushed to the right edge by a gap that can grow without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(paymentMethodLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(paymentFormLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cfdiUseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(clientSelector, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(paymentFormCombo, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(lastDigitsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lastDigitsField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(pueRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ppdRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(cfdiUseCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the 35-pixel toolbar comes first, followed by the rows for client, CFDI use,
        // payment form with last digits, and payment method. The 40-pixel minimum gap at the
        // bottom absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cfdiUseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cfdiUseCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(paymentFormLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(paymentFormCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastDigitsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastDigitsField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(paymentMethodLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pueRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ppdRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(40, Short.MAX_VALUE))
        );
        pack();
    }

    private void onAccept(ActionEvent evt)                                          
    {                                         
        accept();
    }                                         
        
    /**
     * Without a client, this shows a message and leaves the dialog open. Otherwise it sets the
     * inherited accepted flag before disposing, so the caller can tell an accept apart from a
     * plain close.
     */
    @Override
    protected void accept()
    {
        if(clientSelector.getClient()==null)
        {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("select client"));
            return;
        }
        accepted = true;
        dispose();
    }
        
    /**
     * A blank field gives null rather than an empty string, so callers test for missing digits
     * with null.
     */
    public String getLastDigits()
    {
        if(lastDigitsField.isBlank()) return null;
        else return lastDigitsField.getText();
    }
    
    /**
     * When nothing is selected, for example because the list failed to load in setupDialog, the
     * cast yields null and getCode throws NullPointerException.
     */
    public String getPaymentFormCode()
    {
        return ((FormaDePago) paymentFormCombo.getSelectedItem()).getCode();
    }

    /** Alias de {@link #getPaymentFormCode()}. */
    public String getPaymentForm()
    {
        return getPaymentFormCode();
    }

    /**
     * Any state other than pue selected maps to "ppd". With the ButtonGroup, that means ppd
     * itself.
     */
    public String getPaymentMethod()
    {
        if(pueRadio.isSelected())
            return "pue";
        else
            return "ppd";
    }

    /**
     * Clearing the client returns early, so the CFDI use chosen for the previous client stays
     * selected.
     */
    @Override
    public void notifyChanged()
    {
        Cliente c = clientSelector.getClient();
        
        if(c==null) return;
        
        cfdiUseCombo.setSelectedItem(c.getCfdiUse());
    }

    /**
     * Returns null when nothing is selected in the combo.
     */
    public CatUsoCfdi getCfdiUse()
    {
        return (CatUsoCfdi) cfdiUseCombo.getSelectedItem();
    }
    
    public Cliente getClient()
    {
        return clientSelector.getClient();
    }
    
    protected String getCaption()
    {
        return Basic.INSTANCE.text("billing");
    }

    /**
     * Selects ppd first and then disables both radios, so the user cannot switch back and
     * getPaymentMethod returns "ppd". Call this after the constructor, since pue is preselected
     * during construction.
     */
    public void lockToPpd()
    {
        ppdRadio.setSelected(true);
        ppdRadio.setEnabled(false);
        pueRadio.setEnabled(false);
    }
    
    private ActionButton acceptButton;
    private CaptionLabel2 cfdiUseLabel;
    private ComboBox cfdiUseCombo;
    private CaptionLabel2 clientLabel;
    private ClientPanel clientSelector;
    private CaptionLabel2 paymentFormLabel;
    private ComboBox paymentFormCombo;
    private ButtonGroup paymentMethodGroup;
    private RadioButton pueRadio;
    private RadioButton ppdRadio;
    private CaptionLabel2 lastDigitsLabel;
    private TextField lastDigitsField;
    private CaptionLabel2 paymentMethodLabel;
    private JToolBar toolBar;
    
}
