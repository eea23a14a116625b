/*
 * Lists bills in a table and runs BillRepGenerator on the one the user selects. The frame is the
 * change listener of its client picker and the FilterDataSource handed to its query panel. As that
 * source it supplies the issuer-RFC field and its combo values, a fixed unpaid condition plus an
 * optional client condition, and the condition label. Every reload goes through onApply, which
 * passes the query panel's filter to Factura.findByFilter and puts the result into BillTableModel.
 * A client change and a finished payment both end in onApply.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.billing.BillRow;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsui.forms.FormFrame;

public class BillPaymentFrame extends FormFrame implements ClientChangeListener, FilterDataSource {

    /**
     * Backing model of billTable. Its rows are BillRow objects, which onPayClicked casts to read
     * the bill id.
     */
    private BillTableModel billModel;
    private ClientPanel clientPicker;
    private InfoLabel conditionLabel;
    private CashCutTable billTable;
    private JScrollPane tableScrollPane;
    private JToolBar toolBar;
    private ActionButton payButton;
    private QueryPanel dateRangePicker;

    public BillPaymentFrame() {
        initialize();
    }

    /**
     * buildComponents must run first because every later step uses the components it creates. The
     * model is set on the table before install receives the table, and translation and pack come
     * last so they see the finished component tree.
     */
    private void initialize() {
        buildComponents();
        clientPicker.setChangeListener(this);
        // Equal preferred, maximum and minimum sizes pin the client picker at 375 by 32 pixels.
        clientPicker.setPreferredSize(new Dimension(375, 32));
        clientPicker.setMaximumSize(new Dimension(375, 32));
        clientPicker.setMinimumSize(new Dimension(375, 32));
        dateRangePicker.attach(this);
        billModel = new BillTableModel();
        billTable.setModel(billModel);
        billModel.install(billTable);
        Basic.translateComponents(getComponents());
        pack();
    }

    private void buildComponents() {

        toolBar = new JToolBar();
        payButton = new ActionButton();
        dateRangePicker = new QueryPanel();
        tableScrollPane = new JScrollPane();
        billTable = new CashCutTable();
        clientPicker = new ClientPanel();
        conditionLabel = new InfoLabel();

        toolBar.setRollover(true);

        payButton.setFocusable(false);
        payButton.setHorizontalTextPosition(SwingConstants.CENTER);
        payButton.setText("pay");
        payButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        payButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onPayClicked(evt);
            }
        });
        toolBar.add(payButton);

        tableScrollPane.setViewportView(billTable);

        clientPicker.setAddButtonVisible(Boolean.FALSE);
        clientPicker.setAddressVisible(Boolean.FALSE);

        conditionLabel.setText("condition");

        // In these groups -2 is GroupLayout.PREFERRED_SIZE and -1 is DEFAULT_SIZE. Horizontally
        // the client picker, query panel and toolbar share one row, and a gap that starts at 20
        // and can grow to 32767 pushes the toolbar to the right edge. The scroll pane spans the
        // full width and the condition label is 500 wide.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(tableScrollPane).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(clientPicker, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dateRangePicker, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, 32767).addComponent(toolBar, -2, -1, -2)).addGroup(layout.createSequentialGroup().addComponent(conditionLabel, -2, 500, -2).addGap(0, 0, 32767))).addContainerGap()));
        // Vertically the top row is center-aligned with a 35-high toolbar. The scroll pane starts
        // at 327 and absorbs any extra height, and the condition label sits at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(clientPicker, -2, -1, -2).addComponent(dateRangePicker, -2, -1, -2).addComponent(toolBar, -2, 35, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tableScrollPane, -1, 327, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(conditionLabel, -2, -1, -2).addContainerGap()));
        pack();

    }

    /**
     * The bill is loaded again by the id in the selected BillRow and passed with
     * AppContext.DEFAULT to BillRepGenerator. The list is then reloaded. An AppException from the
     * lookup or the generator is shown in a dialog and skips the reload.
     */
    private void onPayClicked(ActionEvent evt) {
        int r = billTable.getSelectedRow();
        // No selection (-1) only shows a prompt.
        if (r < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.get("select document"));
            return;
        }
        try {
            Factura bill = Factura.findById(((BillRow) billModel.getRow(r)).getId());
            new BillRepGenerator(bill, AppContext.DEFAULT).execute();
            onApply();
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }

    @Override
    public void onApply() {
        try {
            // If the query throws, setRows is never reached, so the previous rows stay and the
            // error is shown.
            billModel.setRows(Factura.findByFilter(dateRangePicker.buildFilter()));
            // A TableModelEvent built from the model alone marks every row as changed, so the
            // whole replaced list is redrawn.
            billTable.tableChanged(new javax.swing.event.TableModelEvent(billModel));
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }

    /**
     * Exactly one field is offered, on A.rfcs_emisor_id, and its position 0 is the index getValues
     * answers for.
     */
    @Override
    public List<FilterField> getFields() {
        List l = new ArrayList();
        l.add(new FilterField(Integer.class, "A.rfcs_emisor_id", Basic.BUNDLE.get("rfc")));
        return l;
    }

    /**
     * For field 0, each Rfcs record becomes a ComboItem with its id as value and its RFC text as
     * label. If loading fails, the error is shown and the items collected so far, possibly none,
     * are returned. Any other index returns null.
     */
    @Override
    public List<ComboItem> getValues(int i) {
        switch (i) {
            case 0:
                List l = new ArrayList();
                try {
                    for (Rfcs r : (List<Rfcs>) (List) Rfcs.findAll()) {
                        l.add(new ComboItem(r.getId(), r.getRfc()));
                    }
                } catch (AppException e) {
                    ExMessage.show(rootPane, e);
                }
                return l;
        }
        return null;
    }

    /**
     * The condition A.pagada = false is always in the list. A condition on A.cliente_id is added
     * only while the client picker holds a client.
     */
    @Override
    public List<FilterCondition> getFilters() {
        List l = new ArrayList();
        l.add(new FilterCondition(new FilterField(false, Boolean.class, "A.pagada", Basic.BUNDLE.get("paid")), "=", new ComboItem(Boolean.valueOf(false), Inside.BUNDLE.get("no"))));
        Cliente c = clientPicker.getClient();
        if (c != null) {
            l.add(new FilterCondition(new FilterField(false, Integer.class, "A.cliente_id", Basic.BUNDLE.get("client")), "=", new ComboItem(c.getId(), c.getName())));
        }
        return l;
    }

    /**
     * Returns null for every field index.
     */
    @Override
    public CellInfo getOptionPanel(int i) {
        return null;
    }

    @Override
    public InfoLabel getLabel() {
        return conditionLabel;
    }

    /**
     * A change of client reloads the table through onApply.
     */
    @Override
    public void notifyChanged() {
        onApply();
    }

}
