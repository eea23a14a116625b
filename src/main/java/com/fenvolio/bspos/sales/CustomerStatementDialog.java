/*
 * Shows a client's account statement for a date range. The table starts with an opening row that
 * carries the balance from before the range, then lists each movement returned for the filter,
 * each with a running balance; the client's available credit-note total is shown beside the
 * selector. onApply does all the loading, and notifyChanged calls it on every client change. This
 * frame also acts as the FilterDataSource of the attached query panel, supplying its filter field
 * and fixed conditions. Selecting rows sums their charges and credits into the labels under the
 * table, double-clicking a sale or separate opens its detail dialog, and printing turns the
 * displayed rows into an XML document for the cash drawer's printer.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.bspos.checkout.ApartadoDetailDialog;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.sale.view.SaleDetailDialog;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.account.ClientMovement;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.forms.FormFrame;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class CustomerStatementDialog extends FormFrame
    implements ClientChangeListener, FilterDataSource {

    /**
     * Opens with no client preselected, so nothing loads until the user picks one.
     */
    public CustomerStatementDialog() {
        this(null);
    }

    /**
     * The given client is kept only to preselect it once the frame is built; later changes come
     * through the selector.
     */
    public CustomerStatementDialog(Cliente client) {
        this.client = client;
        initialize();
    }

    /**
     * The table model must be set and applied before any rows can load. The selector gets the same
     * 500x32 preferred, minimum and maximum size, so the layout cannot resize it.
     */
    private void initialize() {
        initComponents();
        this.movementModel = new MovementTableModel();
        this.movementTable.setModel(movementModel);
        this.movementModel.applyTo(movementTable);
        this.clientSelector.setChangeListener(this);
        this.clientSelector.setPreferredSize(new Dimension(500, 32));
        this.clientSelector.setMaximumSize(new Dimension(500, 32));
        this.clientSelector.setMinimumSize(new Dimension(500, 32));
        // Hands the query panel this frame as its FilterDataSource, the provider of getFields and
        // getFilters.
        this.datePanel.attach(this);
        Basic.localize(getComponents());
        this.pack();

        // The selection totals are recomputed whenever a selection change finishes; see
        // SelectionTotalsListener.
        this.movementTable.getSelectionModel().addListSelectionListener(new SelectionTotalsListener());
        this.movementTable.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent evt) {
                // A single click only selects a row; two or more clicks open the selected row's
                // document.
                if (evt.getClickCount() <= 1)
                    return;
                openSelectedDocument();
            };
        });
        // Preselection runs last, after the model and both listeners are in place, so any change
        // notification it triggers finds everything ready.
        if (this.client != null)
            clientSelector.setClient(client);
    }

    /**
     * Builds the selector, query panel, print toolbar, movement table in a scroll pane, the three
     * total labels, the condition label and the credit-note caption and value, then lays them out.
     */
    private void initComponents() {

        clientSelector = new com.fenvolio.bspos.clientselect.ClientPanel();
        datePanel = new com.fenvolio.bspos.filter.QueryPanel();
        toolBar = new javax.swing.JToolBar();
        printButton = new com.fenvolio.propsui.components.ActionButton();
        scrollPane = new javax.swing.JScrollPane();
        movementTable = new com.fenvolio.propsui.components.CashCutTable();
        balanceLabel = new com.fenvolio.propsui.components.ValueLabel();
        outLabel = new com.fenvolio.propsui.components.ValueLabel();
        inLabel = new com.fenvolio.propsui.components.ValueLabel();
        conditionLabel = new com.fenvolio.propsui.components.InfoLabel();
        creditNotesLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        creditNotesValue = new com.fenvolio.propsui.components.InfoLabel();

        clientSelector.setAddButtonVisible(false);

        toolBar.setRollover(true);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPrintAction(evt);
            }
        });
        toolBar.add(printButton);

        scrollPane.setViewportView(movementTable);

        balanceLabel.setText("balance");

        outLabel.setText("out");

        inLabel.setText("in");

        conditionLabel.setText("condition");

        creditNotesLabel.setText("credit notes:");

        creditNotesValue.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        creditNotesValue.setText("credit notes");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the top band holds the client selector over the date panel, then the
        // credit-note caption and an 80 px value, with the toolbar pushed to the right. The bottom
        // band has the 500 px condition label on the left and the in, out and balance labels on
        // the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(datePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(clientSelector, javax.swing.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addComponent(creditNotesLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(creditNotesValue, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(conditionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 500, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 291, Short.MAX_VALUE)
                        .addComponent(inLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(outLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(balanceLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the selector and the credit notes share the top row, and the date panel sits
        // below them beside the 35 px toolbar. The scroll pane takes the free height, and the
        // totals row closes the frame.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(clientSelector, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(creditNotesLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(creditNotesValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(datePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(balanceLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(outLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(inLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(conditionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Printing needs at least one row in the table. The confirmation picks the format: YES gives
     * the large format, while NO or closing the dialog gives the other. Any exception from
     * building the XML or printing is logged at SEVERE and shown only as a generic message.
     */
    private void onPrintAction(java.awt.event.ActionEvent evt) {
        if (movementTable.getRowCount()==0) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("not exist history"));
            return;
        }
        try {
            int opt = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure ticket format"),
                    Message.bundle.get("print type"), JOptionPane.YES_NO_OPTION);
            boolean large = opt==JOptionPane.YES_OPTION;
            MainFrame.cashDrawer.print(large, buildStatementXml());
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("cant print"));
        }
    }

    /**
     * Reloads the statement for the selected client. With no client selected it asks for one and
     * moves focus to the id field instead of loading.
     */
    @Override
    public void onApply() {
        Cliente client = this.clientSelector.getClient();
        if (client == null) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select client"));
            this.clientSelector.focusIdField();
        } else {
            try {
                // Credit notes total of the client.
                BigDecimal creditNotesAmount = ClienteNotaCredito.sumAvailable(client, AppContext.current.branch);
                // When the sum comes back null, the label keeps whatever text it showed before.
                if (creditNotesAmount!=null)
                    creditNotesValue.setText(creditNotesAmount.toString());
                // Reload movements starting from the previous balance.
                movementModel.clear();
                // The previous balance is requested at DateUtil.startOfDay of the from-date,
                // narrowed by the serie chosen in the query panel and by the current branch.
                Date startDate= DateUtil.startOfDay(datePanel.getFromDate());
                PlazoFactory strategy = new PlazoFactory(client, AppContext.current);
                BigDecimal lastBalance = strategy.getPreviousBalance(startDate, datePanel.filterWith("serie_venta"),
                        AppContext.current.branch);
                // The opening row is built here rather than loaded. Its computeBalance, given the
                // previous balance, yields the value the loop carries forward.
                ClientMovement movement = new ClientMovement(datePanel.getFromDate());
                BigDecimal balance = movement.computeBalance(lastBalance);
                movementModel.addRow(movement);

                // Each computeBalance receives the result from the row before it, so balances run
                // in the order the list is returned. For example, if the opening row yields 100,
                // the first movement starts from 100 and its result feeds the second.
                List<ClientMovement> list = Cliente.getMovements(datePanel.buildFilter());
                for (ClientMovement current: list) {
                    balance = current.computeBalance(balance);
                    movementModel.addRow(current);
                }
                // Tells the table that all its data changed, because rows were cleared and added
                // on the model directly.
                this.movementTable.tableChanged(new TableModelEvent(this.movementModel));
                // The totals are written only by the selection listener and no longer match the
                // reloaded rows, so they go back to 0.00.
                inLabel.setText("0.00");
                outLabel.setText("0.00");
                balanceLabel.setText("0.00");
            } catch (AppException ex) {
                ExMessage.show(rootPane, ex);
            }
        }
    }

    /**
     * Opens a detail dialog for the selected row. A sale that is not a devolution opens a
     * SaleDetailDialog for Venta.find of the row id, and a separate opens an ApartadoDetailDialog
     * for Apartado.find. Any other document type does nothing.
     */
    private void openSelectedDocument() {
        int index = this.movementTable.getSelectedRow();
        ClientMovement movement = (ClientMovement)movementModel.getRow(index);
        try {
            if (movement.getDocumentType().equals("sale") && !movement.getOperation().equals("devolution")) {
                SaleDetailDialog dialog = new SaleDetailDialog(Venta.find(movement.getId()));
                dialog.setVisible(true);
            } else if (movement.getDocumentType().equals("separate")) {
                ApartadoDetailDialog dialog = new ApartadoDetailDialog(Apartado.find(movement.getId()));
                dialog.setVisible(true);
            }
        } catch (AppException ex) {
            // Lookup failures are shown to the user and the statement stays as it is.
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Every client change reported by the selector reloads the statement at once.
     */
    @Override
    public void notifyChanged() {
        onApply();
    }

    /**
     * Builds the print document: a root dairyofcustomer element with one client element, which
     * carries the client's name, address fields, country name and the range as dd/MM/yyyy. It gets
     * one movement child per table row.
     */
    private org.w3c.dom.Document buildStatementXml() throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        org.w3c.dom.Document doc = builder.newDocument();

        Element dairyElement = doc.createElement("dairyofcustomer");
        doc.appendChild(dairyElement);

        Element clientElement = doc.createElement("client");
        dairyElement.appendChild(clientElement);

        // The client is read again from the selector; onPrintAction only checks that rows exist.
        Cliente client = this.clientSelector.getClient();
        clientElement.setAttribute("name", client.toString());
        clientElement.setAttribute("address", client.getAddress());
        clientElement.setAttribute("number", client.getNumber());
        clientElement.setAttribute("town", client.getTown());
        clientElement.setAttribute("population", client.getPopulation());
        clientElement.setAttribute("state", client.getState());
        clientElement.setAttribute("country", client.getCountry().getName());
        clientElement.setAttribute("start", new SimpleDateFormat("dd/MM/yyyy").format(datePanel.getFromDate()));
        clientElement.setAttribute("end", new SimpleDateFormat("dd/MM/yyyy").format(datePanel.getToDate()));

        // Values come through movementTable.getValueAt, so they are the formatted texts and
        // rounded amounts the table shows, in the table's row order.
        for (int index = 0; index< movementTable.getRowCount(); index++) {

            Element movement = doc.createElement("movement");
            // Columns map by index: 0 to date, 1 to type, 2 to trans, 3 to execute, 4 to status, 5
            // to apply, 7 to charge, 8 to compost and 9 to balance. Column 6 is not written.
            // Appending an empty string turns each cell into text, so a null cell becomes the text
            // null.
            movement.setAttribute("date", movementTable.getValueAt(index, 0)+"");
            movement.setAttribute("type", movementTable.getValueAt(index, 1)+"");
            movement.setAttribute("trans", movementTable.getValueAt(index, 2)+"");
            movement.setAttribute("execute", movementTable.getValueAt(index, 3)+"");
            movement.setAttribute("status", movementTable.getValueAt(index, 4)+"");
            movement.setAttribute("apply", movementTable.getValueAt(index, 5)+"");
            movement.setAttribute("charge", movementTable.getValueAt(index, 7)+"");
            movement.setAttribute("compost", movementTable.getValueAt(index, 8)+"");
            movement.setAttribute("balance", movementTable.getValueAt(index, 9)+"");

            clientElement.appendChild(movement);

        }
        return doc;
    }

    /**
     * Offers a single filter field, serie_venta, the same name onApply passes to filterWith for
     * the previous balance.
     */
    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<FilterField>();
        fields.add(new FilterField(String.class, "serie_venta", Basic.bundle.get("serie")));
        return fields;
    }

    /**
     * No field has predefined values; the empty switch leaves the list empty for every index.
     */
    @Override
    public List<ComboItem> getValues(int field) {
        List<ComboItem> values = new ArrayList<ComboItem>();
        switch (field) {}
        return values;
    }

    /**
     * These are the fixed conditions for the movement query: the date between the panel's from and
     * to dates, the current branch, and the selected client when there is one. Each value is a
     * ComboItem pairing the raw value with its display text.
     */
    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<FilterCondition>();
        filters.add(new FilterCondition(new FilterField(false, Date.class, "fecha", Basic.bundle.get("date")),"between",
                new ComboItem(datePanel.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(datePanel.getFromDate())),
                new ComboItem(datePanel.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(datePanel.getToDate()))));
        filters.add(new FilterCondition(new FilterField(false, Integer.class, "sucursal_id", Basic.bundle.get("branch")),"=",
                new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
        // With no client selected, no client condition is added.
        Cliente client = this.clientSelector.getClient();
        if (client != null)
            filters.add(new FilterCondition(new FilterField(false, Integer.class, "cliente_id", Basic.bundle.get("client")),"=",
                    new ComboItem(client.getId(), client.getName())));
        return filters;
    }

    @Override
    public CellInfo getOptionPanel(int field) {
        // No field has an option panel.
        return null;
    }

    /**
     * Recomputes the totals from the rows currently selected: charges add up in the in label,
     * credits in the out label, and the balance label shows in minus out.
     */
    private class SelectionTotalsListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Events that are still adjusting are skipped, so a drag selection is summed once when
            // it ends. An empty selection also returns early and leaves the labels at their last
            // values.
            if (e.getValueIsAdjusting() || movementTable.getSelectedRow()<0)
                return;
            BigDecimal intotal = BigDecimal.ZERO;
            BigDecimal outtotal = BigDecimal.ZERO;
            // A null charge or credit is skipped, which counts it as zero.
            for (int i=0; i<movementTable.getRowCount(); i++) {
                if (movementTable.getSelectionModel().isSelectedIndex(i)) {
                    ClientMovement m = (ClientMovement)movementModel.getRow(i);
                    if (m.getCharge()!=null)
                        intotal = intotal.add(m.getCharge());
                    if (m.getCredit()!=null)
                        outtotal = outtotal.add(m.getCredit());
                }
            }
            inLabel.setText(intotal.setScale(2, RoundingMode.HALF_UP).toString());
            outLabel.setText(outtotal.setScale(2, RoundingMode.HALF_UP).toString());
            // The unrounded credit total is subtracted from the rounded charge total. For example,
            // charges 10.005 and 5 give in 15.01, and a credit of 3.50 gives out 3.50 and balance
            // 11.51.
            balanceLabel.setText(intotal.setScale(2, RoundingMode.HALF_UP).subtract(outtotal).toString());
        }
    }

    /**
     * Supplies conditionLabel as the info label that FilterDataSource asks for.
     */
    @Override
    public InfoLabel getLabel() {
        return conditionLabel;
    }

    private com.fenvolio.propsui.components.ValueLabel balanceLabel;
    private com.fenvolio.bspos.clientselect.ClientPanel clientSelector;
    private com.fenvolio.propsui.components.InfoLabel conditionLabel;
    private com.fenvolio.propsui.components.InfoLabel creditNotesValue;
    private com.fenvolio.propsui.components.CashCutTable movementTable;
    private com.fenvolio.propsui.components.ValueLabel inLabel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;
    private com.fenvolio.propsui.components.CaptionLabel2 creditNotesLabel;
    private com.fenvolio.propsui.components.ValueLabel outLabel;
    private com.fenvolio.bspos.filter.QueryPanel datePanel;
    private com.fenvolio.propsui.components.ActionButton printButton;

    /**
     * Holds the loaded ClientMovement rows. onApply rebuilds it, and the totals listener and
     * openSelectedDocument read rows from it by index.
     */
    private MovementTableModel movementModel;
    /**
     * Read only while the frame is built, to preselect the client.
     */
    private final Cliente client;

}
