/*
 * Lets the user collect wall estimates, turn them into priced material lines and save those lines
 * as a quotation. The plus button adds a wall from MaterialsDialog and takes the chosen client's
 * price list when that client has one; double-clicking a wall row removes or edits it. Calc hands
 * both waste spinners, the current price list, the store and all wall rows to MaterialCalculator,
 * whose lines replace the item table and drive the total. Accept needs a client and at least one
 * calculated line, saves the lines through QuotService, opens the quotation editor and closes this
 * frame.
 */
package com.fenvolio.bspos.quote;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment.PaymentPanel;
import com.fenvolio.bspos.quotation.QuotEditor;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.estimate.MaterialCalculator;
import com.fenvolio.propsbs.estimate.QuoteLine;
import com.fenvolio.propsbs.estimate.Wall;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.service.quotation.QuotService;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

public class QuoteDialog extends FormFrame {

    /**
     * Holds the Wall rows added or edited through MaterialsDialog; calculate reads all of them as
     * the calculator's input.
     */
    private WallTableModel wallModel;
    /**
     * Holds the QuoteLine rows produced by calculate; updateTotal sums them and acceptQuote turns
     * each one into a quotation item.
     */
    private ProductTableModel itemModel;
    /**
     * Starts as the default list and is replaced only when the plus button finds a client with its
     * own list. Changing it does not reprice the item table until calc is pressed again.
     */
    private ListaDePrecio priceList;
    /** Creates new form QuoteDialog */
    public QuoteDialog() {
        // All setup happens in initialize, so an AppException raised during setup is shown in a
        // message rather than thrown from the constructor.
        initialize();
    }
    
    /**
     * Order matters here: the tables must exist before models are installed on them. An
     * AppException skips every later step, so priceList may stay null and the final pack may not
     * run.
     */
    private void initialize()
    {
        try {
            // Creates every component and field used below; calling anything after this line
            // before it would hit null tables.
            this.buildComponents();
            this.wallModel = new WallTableModel();
            this.wallTable.setModel(this.wallModel);
            this.wallModel.attach(this.wallTable);
            
            this.itemModel = new ProductTableModel();
            this.itemTable.setModel(this.itemModel);
            this.itemModel.attach(itemTable);
            FocusOrder fo = new FocusOrder();
            // The focus order is given as the client id field followed by the plus button.
            fo.add(clientPicker.getIdField());
            fo.add(plusButton);
            this.setFocusTraversalPolicy(fo);
            // Runs after buildComponents so that every label and button text set there is already
            // on the components handed over.
            Basic.translateAll(this.getComponents());
            
            this.wallTable.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent me)
                {
                    // A single click only selects. Each event with a click count of two or more, a
                    // triple click included, triggers editSelectedRow.
                    if(me.getClickCount() < 2) return;
                    editSelectedRow();
                }
            });
            
            // Stays in use until addPriceListItems finds a client with its own price list.
            priceList = ListaDePrecio.getDefault();
            // Packs again because the earlier pack in buildComponents ran before the models and
            // texts were installed.
            this.pack();
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void buildComponents() {

        typeGroup = new javax.swing.ButtonGroup();
        leftToolBar = new javax.swing.JToolBar();
        separator = new javax.swing.JToolBar.Separator();
        calcButton = new com.fenvolio.propsui.components.ActionButton2();
        drywallRadio = new com.fenvolio.propsui.components.RadioButton();
        ceilingRadio = new com.fenvolio.propsui.components.RadioButton();
        rightToolBar = new javax.swing.JToolBar();
        acceptButton = new com.fenvolio.propsui.components.ActionButton();
        wallScroll = new javax.swing.JScrollPane();
        wallTable = new com.fenvolio.propsui.components.CashCutTable();
        itemScroll = new javax.swing.JScrollPane();
        itemTable = new com.fenvolio.propsui.components.CashCutTable();
        totalValue = new com.fenvolio.propsui.components.ValueLabel();
        totalLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        clientLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        clientPicker = new com.fenvolio.bspos.clientselect.ClientPanel();
        wasteSpinnerField = new com.fenvolio.propsui.components.SpinnerField();
        wasteLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        plusButton = new com.fenvolio.propsui.components.ActionButton2();
        posterWasteSpinner = new com.fenvolio.propsui.components.SpinnerField();
        posterWasteLabel = new com.fenvolio.propsui.components.CaptionLabel2();

        leftToolBar.setRollover(true);
        leftToolBar.add(separator);

        calcButton.setText("calc");
        calcButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        calcButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        calcButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calculate(evt);
            }
        });
        leftToolBar.add(calcButton);

        // Drywall and ceiling are mutually exclusive through typeGroup, and drywall starts
        // selected.
        typeGroup.add(drywallRadio);
        drywallRadio.setSelected(true);
        drywallRadio.setText("drywall");

        typeGroup.add(ceilingRadio);
        ceilingRadio.setText("ceiling");

        rightToolBar.setRollover(true);

        acceptButton.setText("accept");
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptQuote(evt);
            }
        });
        rightToolBar.add(acceptButton);

        wallScroll.setViewportView(wallTable);

        itemScroll.setViewportView(itemTable);

        totalValue.setText("total");

        totalLabel.setText("total:");

        clientLabel.setText("client:");

        // Integer bounds make the spinner hold Integer values, which calculate casts directly. The
        // waste starts at 0 and is limited to 0 through 50 in steps of 1.
        wasteSpinnerField.setModel(new javax.swing.SpinnerNumberModel(0, 0, 50, 1));

        wasteLabel.setText("waste:");

        plusButton.setText("+");
        plusButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addPriceListItems(evt);
            }
        });

        // Uses the same Integer range as the waste spinner but starts at 20; calculate passes this
        // value as the first argument to MaterialCalculator.
        posterWasteSpinner.setModel(new javax.swing.SpinnerNumberModel(20, 0, 50, 1));

        posterWasteLabel.setText("poster waste:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the wall and item scroll panes stretch across the full width, the two
        // toolbars sit at opposite ends, and the total is pushed to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(wallScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 842, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(leftToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(rightToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(itemScroll)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(drywallRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ceilingRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(posterWasteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(posterWasteSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(clientPicker, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(plusButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(wasteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(wasteSpinnerField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the toolbars are fixed at 35 pixels. The wall and item panes start at 176
        // and 199 pixels and take any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(leftToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(rightToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(clientPicker, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(wasteSpinnerField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(wasteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(plusButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(drywallRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ceilingRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(posterWasteSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(posterWasteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(wallScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(itemScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(totalValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Recomputes the whole item table from the current walls. If MaterialCalculator throws, the
     * message is shown and the item table and total keep their previous contents.
     */
    private void calculate(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_calculate

        try{
            // The argument order is poster waste, waste, price list, store and walls. The casts
            // rely on the Integer spinner models set up in buildComponents.
            this.itemModel.setRows(MaterialCalculator.calculate(
                    (Integer)this.posterWasteSpinner.getValue(),
                    (Integer)this.wasteSpinnerField.getValue(),
                    this.priceList,AppContext.INSTANCE.store,
                    this.wallModel.getRows()));
            // A TableModelEvent built from the model alone means every row changed, so the table
            // rereads all rows after setRows.
            this.itemTable.tableChanged(new TableModelEvent(this.itemModel));
            // Runs only after the new rows are in place, because the total is summed from
            // itemModel.
            updateTotal();
        }catch(AppException ex)
        {
            ExMessage.show(this.rootPane, ex);
        }
    }//GEN-LAST:event_calculate

    /**
     * Adds one wall. A client must be chosen first, because that client's price list, when
     * present, becomes the list that the next calc uses.
     */
    private void addPriceListItems(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addPriceListItems
        Cliente client = this.clientPicker.getClient();
        if(client == null)
        {
            JOptionPane.showMessageDialog(this.rootPane, Message.BUNDLE.translate("select client"));
            return;
        }
        // A client without a list leaves priceList as it was, which may be the default list or a
        // previous client's list.
        if(client.getListaDePrecio() != null)
        {
            this.priceList = client.getListaDePrecio();
        }
        MaterialsDialog md = new MaterialsDialog();
        md.setVisible(true);
        // The outcome is read as soon as setVisible returns; only an accepted dialog adds its
        // estimate as a new wall row.
        if(md.isAccepted()){
            this.wallModel.addRow(md.getEstimate());
            this.wallTable.tableChanged(new TableModelEvent(this.wallModel));
        }
    }//GEN-LAST:event_addPriceListItems

    /**
     * Turns the calculated lines into a saved quotation. A missing client and an empty item table
     * both show the same select-client message, so calc must have produced lines first.
     */
    private void acceptQuote(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_acceptQuote
        try{
            Cliente cliente = this.clientPicker.getClient();
            if(cliente == null || this.itemModel.getRows().isEmpty())
            {
                JOptionPane.showMessageDialog(this.rootPane, Message.BUNDLE.translate("select client"));
                return;
            }
            // The same raw map is passed to prepare and to save. It carries the client, the price
            // list used for calc, and the current time under the expires key.
            HashMap map = new HashMap();
            map.put("expires", new Date());
            map.put("client", cliente);
            map.put("price list", this.priceList);
            
            QuotService qs = new QuotService(AppContext.INSTANCE);
            qs.prepare(map);
            
            // The double cast views the rows as QuoteLine, which relies on calculate having filled
            // itemModel with QuoteLine objects.
            for(QuoteLine line : (List<QuoteLine>)(List)this.itemModel.getRows())
            {
                // A line that addItem rejects is logged and skipped, so the quotation is still
                // saved with the remaining lines.
                try{
                    qs.addItem(new ItemKey(line.getQuantity(), line.getProduct()));
                }catch(AppException ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            
            qs.save(map);
            // The editor is built from the quotation the service holds after save.
            QuotEditor qe = new QuotEditor(qs.getQuotation(), new PaymentPanel());
            MainFrame.openFrame(qe, "sales->quot->modify");
            // The editor is made non-closable only after openFrame has received it.
            qe.setClosable(false);
            // Disposing last means any AppException from save or from building the editor leaves
            // this frame open with its walls and lines intact.
            this.dispose();
        }catch(AppException ex)
        {
            ExMessage.show(this.rootPane, ex);
        }
    }//GEN-LAST:event_acceptQuote

    /**
     * Sums price times quantity over all lines and rounds only the final sum to two places, half
     * up; an empty table shows 0.00. For example, two lines each with price 0.125 and quantity 1
     * give 0.250, shown as 0.25, whereas rounding each line first would give 0.26.
     */
    private void updateTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for(QuoteLine line : (List<QuoteLine>)(List)this.itemModel.getRows())
        {
            total = total.add(line.getPrice().multiply(line.getQuantity()));
        }
        this.totalValue.setText(total.setScale(2, RoundingMode.HALF_UP)+"");
    }

    /**
     * The selected column picks the action: column 0 removes the wall at once, column 4 reopens
     * MaterialsDialog on that wall, and any other column does nothing beyond the refresh. For
     * example, double-clicking the third row in column 4 edits that wall and replaces it only if
     * the dialog is accepted.
     */
    private void editSelectedRow() {
        int x = this.wallTable.getSelectedColumn();
        int y = this.wallTable.getSelectedRow();
        // With no selected row a message is shown and the refresh is skipped.
        if(y < 0)
        {
            JOptionPane.showMessageDialog(this, Message.BUNDLE.translate("select row"));
            return;
        }
        switch(x){
            case 0:
                this.wallModel.removeRow(y);
                break;
            case 4: 
                Wall w = (Wall)this.wallModel.getRow(y);
                MaterialsDialog md = new MaterialsDialog(w);
                md.setVisible(true);
                // A cancelled dialog leaves the wall unchanged.
                if(md.isAccepted()) this.wallModel.updateRow(y, md.getEstimate());
                break;
        }
        // Refreshes after every column choice, including those that changed nothing.
        this.wallTable.tableChanged(new TableModelEvent(this.wallModel));
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.fenvolio.propsui.components.ActionButton acceptButton;
    private com.fenvolio.propsui.components.ActionButton2 calcButton;
    private com.fenvolio.propsui.components.RadioButton ceilingRadio;
    private com.fenvolio.propsui.components.CaptionLabel2 clientLabel;
    /**
     * Supplies the Cliente for both the plus button and accept; the plus button also takes its
     * price list from it.
     */
    private com.fenvolio.bspos.clientselect.ClientPanel clientPicker;
    private com.fenvolio.propsui.components.RadioButton drywallRadio;
    /**
     * Shows the QuoteLine rows from the last calc.
     */
    private com.fenvolio.propsui.components.CashCutTable itemTable;
    private javax.swing.JScrollPane itemScroll;
    private javax.swing.JToolBar leftToolBar;
    private com.fenvolio.propsui.components.ActionButton2 plusButton;
    /**
     * Its value is the first waste argument passed to MaterialCalculator.
     */
    private com.fenvolio.propsui.components.SpinnerField posterWasteSpinner;
    private com.fenvolio.propsui.components.CaptionLabel2 posterWasteLabel;
    private javax.swing.JToolBar rightToolBar;
    private javax.swing.JToolBar.Separator separator;
    private com.fenvolio.propsui.components.CaptionLabel2 totalLabel;
    private com.fenvolio.propsui.components.ValueLabel totalValue;
    private javax.swing.ButtonGroup typeGroup;
    private com.fenvolio.propsui.components.CaptionLabel2 wasteLabel;
    /**
     * Its value is the second waste argument passed to MaterialCalculator.
     */
    private com.fenvolio.propsui.components.SpinnerField wasteSpinnerField;
    /**
     * Shows the Wall rows; double clicks on it go to editSelectedRow.
     */
    private com.fenvolio.propsui.components.CashCutTable wallTable;
    private javax.swing.JScrollPane wallScroll;
    // End of variables declaration//GEN-END:variables

}
