/*
 * Lists purchase orders that match a query panel's filter in a table, and opens a double-clicked
 * order in a purchase order form. The frame acts as the filter data source for its QueryPanel: it
 * supplies one field, fixed conditions on the date range, the current branch and the status
 * "justify", and the label that shows the condition. onApply runs the query with the filter the
 * panel builds and replaces the table rows.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.purchaseorder.PurchaseOrderTableModel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.components.DataTable;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.forms.FormFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class PurchaseOrderConsultDialog extends FormFrame implements FilterDataSource {
    private PurchaseOrderTableModel tableModel;
    private ConditionLabel conditionPanel;
    private DataTable orderTable;
    private JScrollPane tableScroll;
    private QueryPanel searchCriteria;

    public PurchaseOrderConsultDialog() {
        initialize();
    }

    private void initialize() {
        initComponents();
        // The model is created and set on the table before configureTable, which receives that
        // same table to set up.
        tableModel=new PurchaseOrderTableModel();
        orderTable.setModel(tableModel);
        tableModel.configureTable(orderTable);
        // The panel receives this frame, whose FilterDataSource methods below supply its fields,
        // values, conditions and label.
        searchCriteria.attach (this);
        orderTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Single clicks only select a row. On the second click of a double click, the row
                // chosen by the first click is opened.
                if (e.getClickCount() < 2) {
                    return;
                }
                openSelectedOrder();
            }
        });
        Basic.localize(getComponents());
        pack();
    }

    private void initComponents() {
        searchCriteria = new QueryPanel();
        tableScroll = new JScrollPane();
        orderTable = new DataTable();
        conditionPanel = new ConditionLabel();

        tableScroll.setViewportView(orderTable);

        conditionPanel.setText("condition");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(tableScroll)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(searchCriteria, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(conditionPanel, GroupLayout.PREFERRED_SIZE, 645, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(searchCriteria, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(conditionPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pack();
    }

    @Override
    public void onApply() {
        try {
            // Rows are replaced all at once with the query result. An event built from the model
            // alone signals that all row data may have changed, so the table redraws every row.
            tableModel.setRows(PedidoDeCompra.findByFilter( searchCriteria.buildFilter()));
            orderTable.tableChanged( new TableModelEvent(tableModel));
        }catch(AppException e) {
            // On failure the error is shown and the table keeps the rows from the previous query.
            ExMessage.show(rootPane, e);
        }
    }

    @Override
    public List<FilterField> getFields() {
        List <FilterField> list=new ArrayList<>();
        // The only field offered is the date under the column name "fecha".
        list.add(new FilterField(String.class,"fecha", Basic.INSTANCE.text("date")));
        return list;
    }

    @Override
    public List<ComboItem> getValues(int index) {
        // Every index falls through the empty switch to a new empty list, so no field offers fixed
        // choices.
        switch (index) {
        }
        return new ArrayList<>();
    }

    @Override
    public List<FilterCondition> getFilters() {
        List <FilterCondition> list=new ArrayList<>();
        // Each ComboItem pairs the Date value with its day/month/year display text, and a new
        // formatter is made for each call.
        list.add(new FilterCondition(new FilterField(false, Date.class, "fecha", Basic.INSTANCE.text("date")), "between",
                new ComboItem(searchCriteria.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(searchCriteria.getFromDate())),
                new ComboItem(searchCriteria.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(searchCriteria.getToDate()))));
        // The branch condition always uses the branch in the current application context.
        list.add(new FilterCondition(new FilterField(false, Integer.class, "sucursal_id", Basic.INSTANCE.text("branch")), "=",
                new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
        // The status condition is fixed to the value "justify", with its display text taken from
        // Inside.
        list.add(new FilterCondition(new FilterField(false, String.class, "estatus", Basic.INSTANCE.text("status")), "=",
                new ComboItem("justify", Inside.INSTANCE.text("justify"))));
        return list;
    }

    @Override
    public CellInfo getOptionPanel(int index) {
        // No index has an option panel.
        return null;
    }

    @Override
    public ConditionLabel getLabel() {
        return conditionPanel;
    }

    private void openSelectedOrder() {
        // The selected row index is passed straight to the model, and the form opens with the
        // order and a null second argument under the given key.
        PedidoDeCompra order=(PedidoDeCompra) tableModel.getRow(orderTable.getSelectedRow());
        MainFrame.openFrame( new PurchaseOrderForm(order, null), "purchase->order->consult", true);
    }
}
