/*
 * Shows one customer's credit notes and debit notes in two tabs and lets the user cancel the
 * selected note. Picking a customer in the ClientPanel makes the panel call notifyChanged. That
 * calls loadNotes, which reloads both table models from that customer's records. The cancel button
 * acts on whichever tab is showing. It checks the selected row against the rules for that note
 * type and asks for confirmation. It then calls the matching service and refreshes only the row it
 * changed.
 */
package com.fenvolio.bspos.creditnote;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.propsbs.service.CreditNoteService;
import com.fenvolio.propsbs.service.DebitNoteService;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**  Administrador de notas de credito y notas de cargo de clientes.
 */
public class CustomerNotesDialog extends FormFrame
        implements ClientChangeListener
{
    /**
     * Backs creditNoteTable. It holds the ClienteNotaCredito entities that cancelSelectedNote
     * reads by row index.
     */
    private CreditNoteTableModel creditNoteModel;
    /**
     * Backs debitNoteTable. It holds the ClienteNotaCargo entities read by the debit branch of
     * cancelSelectedNote.
     */
    private ChargeNoteTableModel debitNoteModel;
    
    private ActionButton cancelButton;
    private ClientPanel customerPanel;
    private CashCutTable creditNoteTable;
    private CashCutTable debitNoteTable;
    private JPanel creditNotePanel;
    private JPanel debitNotePanel;
    private JScrollPane creditNoteScroll;
    private JScrollPane debitNoteScroll;
    private JToolBar toolBar;
    private JTabbedPane tabs;
    
    public CustomerNotesDialog(){
        initialize();
    }
    
    /**
     * Components must exist before listeners and models are attached, so buildLayout runs first.
     * Otherwise every field used below would still be null.
     */
    private void initialize(){
        buildLayout();
        
        // Registers this dialog so the panel can call notifyChanged when the chosen customer
        // changes.
        customerPanel.setChangeListener(this);
        
        // Preferred, maximum and minimum are all pinned to 550 by 58, so the 550-wide slot in the
        // content layout cannot stretch or shrink the panel.
        customerPanel.setPreferredSize(new Dimension(550, 58));
        customerPanel.setMaximumSize(new Dimension(550, 58));
        customerPanel.setMinimumSize(new Dimension(550, 58));
        
        // Each model gets a reference back to its table as well as being set as the table's model,
        // so both directions are wired before any data is loaded.
        creditNoteModel = new CreditNoteTableModel();
        creditNoteTable.setModel(creditNoteModel);
        creditNoteModel.setTable(creditNoteTable);
        
        debitNoteModel = new ChargeNoteTableModel();
        debitNoteTable.setModel(debitNoteModel);
        debitNoteModel.setTable(debitNoteTable);
        
        // Translates the captions set in buildLayout, such as "cancel" and the tab titles, after
        // every component has been added.
        Basic.translate(getComponents());
        pack();
    }
    
    /**
     * Builds the two tab panels, the customer panel and the toolbar, and places them with
     * GroupLayout. It ends with its own pack, and initialize packs again after translation changes
     * the caption widths.
     */
    private void buildLayout()
    {
        tabs = new JTabbedPane();
        creditNotePanel = new JPanel();
        creditNoteScroll = new JScrollPane();
        creditNoteTable = new CashCutTable();
        debitNotePanel = new JPanel();
        debitNoteScroll = new JScrollPane();
        debitNoteTable = new CashCutTable();
        customerPanel = new ClientPanel();
        toolBar = new JToolBar();
        cancelButton = new ActionButton();

        GroupLayout creditNotePanelLayout = new GroupLayout(creditNotePanel);
        creditNotePanel.setLayout(creditNotePanelLayout);

        creditNoteScroll.setViewportView(creditNoteTable);

        // Each scroll pane prefers 610 by 356 pixels but may grow up to Short.MAX_VALUE, so the
        // table fills any extra window space.
        creditNotePanelLayout.setHorizontalGroup(
            creditNotePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(creditNotePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(creditNoteScroll, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                .addContainerGap())
        );
        creditNotePanelLayout.setVerticalGroup(
            creditNotePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(creditNotePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(creditNoteScroll, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Added first, so this tab has index 0, which is the index cancelSelectedNote tests for
        // the credit-note branch.
        tabs.addTab("credit notes", creditNotePanel);

        GroupLayout debitNotePanelLayout = new GroupLayout(debitNotePanel);
        debitNotePanel.setLayout(debitNotePanelLayout);

        debitNoteScroll.setViewportView(debitNoteTable);

        debitNotePanelLayout.setHorizontalGroup(
            debitNotePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(debitNotePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(debitNoteScroll, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                .addContainerGap())
        );
        debitNotePanelLayout.setVerticalGroup(
            debitNotePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(debitNotePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(debitNoteScroll, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabs.addTab("debit notes", debitNotePanel);

        // Hides the panel's add button, so customers can only be chosen here, not created.
        customerPanel.setAddButtonVisible(Boolean.FALSE);
        customerPanel.setAddressVisible(Boolean.TRUE);

        toolBar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Routes clicks to cancelSelectedNote, which decides from the selected tab which kind of
        // note to cancel.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelSelectedNote(evt);
            }
        });
        toolBar.add(cancelButton);

        // The customer panel and toolbar share the top row, with a stretchable gap pushing the
        // toolbar right. The tabs sit below them and take the remaining height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tabs)
                .addGroup(layout.createSequentialGroup()
                .addComponent(customerPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(customerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Index 0 selects the credit-note branch and any other index selects the debit-note branch.
     * Each branch exits with a message and no change when no row is selected, when the note fails
     * its rules or when the user does not answer yes. AppException from the service is shown in a
     * dialog rather than propagated.
     */
    private void cancelSelectedNote(ActionEvent evt) {
        if(tabs.getSelectedIndex() == 0) // credit note
        {
            try
            {
                // getSelectedRow returns -1 when nothing is selected, which the next check
                // catches.
                int row = creditNoteTable.getSelectedRow();
                if(row < 0){
                    JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.get("select row"));
                    return;
                }
                
                // The cast relies on creditNoteModel holding only ClienteNotaCredito entities, as
                // loaded by loadNotes.
                ClienteNotaCredito candidate = 
                        (ClienteNotaCredito)creditNoteModel.getEntity(row);
                
                // las notas hechas manualmente no se cancelan
                if(candidate.isManual()){
                    JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.get("cant cancel manual note"));
                    return;
                }
                // con aplicaciones no se puede cancelar
                if(candidate.isAplicada() || !candidate.getAplicaciones().isEmpty()){
                    JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.get("cant cancel manual note with application"));
                    return;
                }
                
                // Any answer other than yes, including closing the dialog, leaves the note
                // untouched.
                if(JOptionPane.showConfirmDialog(rootPane, 
                        Message.MESSAGES.get("sure cancel credit note"), 
                        Message.MESSAGES.get("cancel credit note"), 
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;
                
                // The service is created per call from AppContext.CURRENT. The model is refreshed
                // only after cancel returns, so a thrown AppException skips the refresh and the
                // success message.
                new CreditNoteService(AppContext.CURRENT).cancel(candidate);
                creditNoteModel.updateEntity(candidate);
                // A TableModelEvent built from the model alone marks all rows as changed, so the
                // whole table repaints with the updated entity.
                creditNoteTable.tableChanged(new TableModelEvent(creditNoteModel));
                JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.get("credit note has been cenceled"));
            }
            catch(AppException ex)
            {
                ExMessage.show(rootPane, ex);
            }
        }
        else // debit note 
        {
            try
            {
                // Same selection check as the credit branch, but against the debit-note table.
                int row = debitNoteTable.getSelectedRow();
                if(row < 0){
                    JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.get("select row"));
                    return;
                }
                ClienteNotaCargo candidate = 
                        (ClienteNotaCargo)debitNoteModel.getEntity(row);
                
                // A note that is already cancelled is rejected before the applied check, so the
                // user sees that reason first.
                if(candidate.isCancelada()){
                    JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.get("debit note is canceled"));
                    return;
                }
                
                if(candidate.isAplicada()){
                    JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.get("cant cancel debit note with applies"));
                    return;
                }
                
                if(JOptionPane.showConfirmDialog(rootPane, 
                        Message.MESSAGES.get("sure cancel debit note"), 
                        Message.MESSAGES.get("cancel debit note"), 
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;
                
                // The debit-note path mirrors the credit path: cancel through the service, update
                // the entity in the model, then repaint the table.
                new DebitNoteService(AppContext.CURRENT).cancel(candidate);
                debitNoteModel.updateEntity(candidate);
                debitNoteTable.tableChanged(new TableModelEvent(debitNoteModel));
                // Unlike the credit-note message, this one is formatted with the note's folio as
                // its single argument.
                JOptionPane.showMessageDialog(rootPane, 
                            Message.MESSAGES.format("debit note has been cenceled", new Object[]{candidate.getFolio()}));
            }
            catch(AppException ex)
            {
                ExMessage.show(rootPane, ex);
            }
        }
    }

    /**
     * Callback from the customer panel. Errors while loading are shown in a dialog instead of
     * being thrown to the panel.
     */
    @Override
    public void notifyChanged() {
        try
        {
            loadNotes();
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Returns early when no customer is selected, leaving both tables showing whatever they held
     * before.
     */
    private void loadNotes() throws AppException{
        Cliente client = customerPanel.getClient();
        if(client == null) return;
        
        // notas de credito
        creditNoteModel.setEntities(ClienteNotaCredito.findByCliente(client));
        // Each table gets a full-refresh event right after its model's entity list is replaced, so
        // the rows match the new customer.
        creditNoteTable.tableChanged(new TableModelEvent(creditNoteModel));
        
        // notas de cargo
        debitNoteModel.setEntities(ClienteNotaCargo.findByCliente(client));
        debitNoteTable.tableChanged(new TableModelEvent(debitNoteModel));
    }

}
