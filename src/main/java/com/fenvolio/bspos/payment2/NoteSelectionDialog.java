/*
 * Lets the user pick pending notes of a client or provider and spreads a payment amount over them.
 * initialize fills a DocumentTableModel with ClienteNotaCredito records for a Cliente party or
 * ProveedorNotaCargo records for a Proveedor party. A SelectionAmountListener stops the multi-row
 * selection from growing once the chosen balances reach targetAmount. accept copies the chosen
 * documents into selectedDocuments and drops them from the table. allocate then consumes them in
 * order, building one PaymentEntry each, and returns an empty list if nothing was accepted.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.NoteDocument;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorNotaCargo;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

public class NoteSelectionDialog extends BaseDialog
{
    /**
     * Filled by accept in table order and read by allocate. getSelectedDocuments returns this same
     * list.
     */
    private final List<NoteDocument> selectedDocuments = new ArrayList<NoteDocument>();
    /**
     * The cap handed to the selection listener, which compares against it, so it must not be null.
     */
    private BigDecimal targetAmount;
    
    public NoteSelectionDialog(SaleContext party,BigDecimal targetAmount)
        {
            this.party = party;
            this.targetAmount = targetAmount;
            this.initialize();
        }



        /**
         * The model is installed before configureColumns and the listener. Rows load last, after
         * the window is set up, so a load failure is reported over the finished dialog instead of
         * aborting construction.
         */
        private void initialize() 
        {
            this.buildComponents();

            // Create Model
            this.documentModel = new DocumentTableModel();
            this.documentTable.setModel(this.documentModel);

            this.documentModel.configureColumns(this.documentTable);
            this.documentTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // The last row added can still push the total past the cap. With target 100 and rows
            // of 60, 50 and 30 selected together, 60 and 50 stay (total 110) and 30 is deselected.
            this.documentTable.getSelectionModel().addListSelectionListener(new SelectionAmountListener(this.documentTable, targetAmount));

            Basic.localize(this.getComponents());
            pack();
            setLocationRelativeTo(null);
            this.setupDialog();

            try {
                // A party that is neither Cliente nor Proveedor loads no rows, which leaves the
                // table empty and hasDocuments false.
                if (party instanceof Cliente){
                    this.documentModel.setRows(ClienteNotaCredito.findPending((Cliente)party, AppContext.instance.company));
                } else if (party instanceof Proveedor) {
                    this.documentModel.setRows(ProveedorNotaCargo.findPending((Proveedor)party, AppContext.instance.company));
                }
                // A TableModelEvent carrying only its source means all rows changed, so the table
                // redraws everything.
                this.documentTable.tableChanged(new TableModelEvent(documentModel));
            } catch (AppException exception) {
                ExMessage.show(rootPane, exception);
            }
        }
        
        private void buildComponents() 
        {

            scrollPane = new JScrollPane();
            documentTable = new CashCutTable();
            toolBar = new JToolBar();
            acceptButton = new ActionButton();

            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            scrollPane.setViewportView(documentTable);

            toolBar.setRollover(true);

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
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                );
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                        .addContainerGap())
                );

            pack();
        }

        private void onAccept(ActionEvent evt) {
            accept();
        }

        private JScrollPane scrollPane;
        private CashCutTable documentTable;
        private DocumentTableModel documentModel;
        private SaleContext party;
        private ActionButton acceptButton;
        private JToolBar toolBar;



        @Override
        protected void accept() {
            // getSelectedRow is -1 when nothing is selected. The user is told, and the dialog
            // stays open.
            if (this.documentTable.getSelectedRow() < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select document"));
                return;
            }
            
            // getSelectedRows returns view indexes in ascending order. Each is converted because
            // the view order can differ from the model's, and this order is the one allocate uses.
            for (int rowIndex : this.documentTable.getSelectedRows()) {
                int modelIndex = this.documentTable.convertRowIndexToModel(rowIndex);

                selectedDocuments.add((NoteDocument)this.documentModel.getRowAt(modelIndex));
            }
            // Rows are removed only after all of them are read, because removing inside the first
            // loop would shift the model indexes still to be read.
            for (NoteDocument document : selectedDocuments) this.documentModel.removeRow(document);
            this.documentTable.tableChanged(new TableModelEvent(this.documentModel));
            
            accepted = true;
            dispose();
        }
        
        public List<NoteDocument> getSelectedDocuments(){
            return this.selectedDocuments;
        }
        
        /**
         * Counts rows still in the table, so after accept it tells whether unchosen notes remain.
         */
        public boolean hasDocuments(){
            return (this.documentTable.getRowCount() > 0);
        }

        /** Alias de {@link #hasDocuments()}: hay notas pendientes que aplicar. */
        public boolean hasNotes(){
            return hasDocuments();
        }
        
        @Override
        protected String getDialogTitle() {
            return Basic.instance.translate("notes");
        }
        
        /**
         * Gives each selected document the smaller of its balance and what is left of payAmount,
         * stopping once nothing is left. With 100 to pay and balances of 60 then 70, the first
         * gets 60 and is marked applied, and the second gets 40 and stays unapplied. A zero or
         * negative payAmount returns an empty list.
         */
        List<PaymentEntry> allocate(BigDecimal payAmount){
            List<PaymentEntry> allocations = new ArrayList<PaymentEntry>();
            
            for (NoteDocument document : selectedDocuments){
                if (payAmount.compareTo(BigDecimal.ZERO) <= 0)
                    break;
                
                BigDecimal application;
                // A balance equal to the remaining amount counts as fully covered. setApplied
                // changes the document object itself, which getSelectedDocuments also exposes.
                if (document.getBalance().compareTo(payAmount) <= 0){
                    document.setApplied(true);
                    application = document.getBalance();
                } else
                    application = payAmount;
                
                payAmount = payAmount.subtract(application);
                allocations.add(new PaymentEntry(application,document, document.getMovement()));
            }
            
            return allocations;
        }
}
