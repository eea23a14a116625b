/*
 * Lists orders in a frame and serves as the filter data source for its QueryPanel. getFields,
 * getValues and getOptionPanel describe the filters a user can pick, getFilters supplies the fixed
 * conditions, and onApply loads the orders through the filter from dateRange.buildFilter. A client
 * change in ClientPanel calls notifyChanged, which runs onApply again, so the list follows the
 * selected client. A double-clicked row opens its order. Print sends a report built from the same
 * filter to MainFrame.cashDrawer.
 */
package com.fenvolio.bspos.orders;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.query.QueryException;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * OrderListPanel
 */
public class OrderListPanel extends FormFrame implements ClientChangeListener, FilterDataSource {

    private OrderItemsTableModel model;
    /**
     * Created when the field is initialized, before the constructor body, from AppContext.current,
     * so that context must exist when the panel is built.
     */
    private ReportService service = new ReportService(AppContext.current);

    /**
     * Creates new form OrderListPanel
     */
    public OrderListPanel() throws AppException {
        init();
    }

    private void init() {
        initComponents();

        model = new OrderItemsTableModel();
        table.setModel(model);
        model.applyColumns(table);
        // Registers this panel so that client changes reach notifyChanged.
        clientSelector.setChangeListener(this);
        // The preferred, maximum and minimum sizes are all fixed at 400 by 32, matching the
        // 400-pixel width the layout gives the selector.
        clientSelector.setPreferredSize(new Dimension(400, 32));
        clientSelector.setMaximumSize(new Dimension(400, 32));
        clientSelector.setMinimumSize(new Dimension(400, 32));
        
        // Hands this panel, as a FilterDataSource, to the query panel that later builds the
        // filter.
        dateRange.attach(this);
        
        Basic.translateComponents(getComponents());

        pack();

        // The popup menu is removed, leaving the double click as the table's only action.
        table.setComponentPopupMenu(null);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Single clicks are ignored; a second click opens the selected order.
                if (e.getClickCount() <= 1) {
                    return;
                }
                openSelected();
            }
        });

    }

    /**
     * Initializes the form components.
     */
    private void initComponents() {

        clientSelector = new ClientPanel();
        dateRange = new QueryPanel();
        conditionLabel = new InfoLabel();
        tableScroll = new JScrollPane();
        table = new CashCutTable();
        countLabel = new InfoLabel();
        toolBar = new JToolBar();
        printButton = new ActionButton2();

        // The add button is hidden, so only existing clients can be chosen.
        clientSelector.setAddButtonVisible(Boolean.FALSE);

        conditionLabel.setText("condition");

        tableScroll.setViewportView(table);

        // Placeholder text; onApply replaces it with the number of loaded rows.
        countLabel.setText("count");

        toolBar.setRollover(true);

        printButton.setText("print");
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrint(evt);
            }
        });
        toolBar.add(printButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(tableScroll)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18)
                                    .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE))
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.CENTER)
                        .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        pack();
    }

    /**
     * process current filter and print report
     *
     * @param evt the action event
     */
    private void onPrint(ActionEvent evt) {
        try {
            // The report uses a filter built the same way as the list. Print and query failures
            // are shown in a message.
            MainFrame.cashDrawer.print(service.getOrderService().getReport(dateRange.buildFilter()));
        } catch (PrintException | QueryException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * open current selected row
     */
    private void openSelected() {
        int row = table.getSelectedRow();
        // The row is cast to OrderSummary, as OrderItemsTableModel does. Only the double-click
        // listener calls this method.
        com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary i = (com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary) model.getRow(row);
        // Opens an OrderFrame for the selected order's id, passing false and null as its first two
        // arguments.
        OrderFrame dialog = new OrderFrame(false, null, i.getId());
        dialog.setVisible(true);
    }

    @Override
    public void notifyChanged() {
        onApply();
    }

    @Override
    public void onApply() {
        try {
            // Replaces all rows with the orders matching the current filter. The count label then
            // shows the model's row count.
            model.setRows(service.getOrderService().findOrders(dateRange.buildFilter()));
            table.tableChanged(new TableModelEvent(model));
            countLabel.setText(String.valueOf(model.getCount()));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<>();
        // Each field's position in this list is the index later passed to getValues and
        // getOptionPanel: 0 is user, 1 is client and 2 is status. The quoted strings name the
        // filtered columns.
        fields.add(new FilterField(Integer.class, "pc.crea_uid", Basic.TEXT.translate("user")));
        fields.add(new FilterField(Integer.class, "pc.cliente_id", Basic.TEXT.translate("client")));
        fields.add(new FilterField(String.class, "pc.estatus", Basic.TEXT.translate("status")));
        return fields;
    }

    @Override
    public List<ComboItem> getValues(int i) {
        try {
            // Index 0 lists users and index 2 lists statuses. Index 1 is served by getOptionPanel
            // instead, and any other index gets an empty list.
            switch (i) {
                case 0:
                    // The double cast turns the raw list from findAll into a list of Usuario.
                    List<Usuario> users = (List<Usuario>) (List) Usuario.findAll();
                    List<ComboItem> usrss = new ArrayList<>();
                    for (Usuario u : users) {
                        usrss.add(new ComboItem(u.getId(), u.getUsername()));
                    }
                    return usrss;
                case 2:
                    List<ComboItem> items = new ArrayList<>();
                    for (com.fenvolio.propsbs.processorder.model.OrderStatus r : com.fenvolio.propsbs.processorder.model.OrderStatus.values()) {
                        // Each status item has the enum name as its value, matching the String
                        // type of the status field, and its translation as its label.
                        items.add(new ComboItem(r.name(), Inside.TEXT.translate(r.name())));
                    }
                    return items;
            }
        } catch (AppException ex) {
            // no values on error
        }
        return new ArrayList<>();
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> fields = new ArrayList<>();
        // The date condition spans from-date to to-date. Each bound carries the Date as its value
        // and a dd/MM/yyyy text as its label.
        fields.add(new FilterCondition(
                new FilterField(false, Date.class, "pc.fecha", Basic.TEXT.translate("date")), "between",
                new ComboItem(dateRange.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRange.getFromDate())),
                new ComboItem(dateRange.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRange.getToDate()))
        ));
        // The branch condition is always added, so results are limited to the current branch.
        fields.add(new FilterCondition(new FilterField(false, Integer.class, "pc.sucursal_id", Basic.TEXT.translate("branch")),
                "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));

        Cliente c = clientSelector.getClient();
        // The client condition is added only when a client is selected. Without one, every
        // client's orders in the branch and date range are listed.
        if (c != null) {
            fields.add(new FilterCondition(new FilterField(false, Integer.class, "pc.cliente_id", Basic.TEXT.translate("client")),
                    "=", new ComboItem(c.getId(), c.getName())));
        }
        
        return fields;
    }

    @Override
    public CellInfo getOptionPanel(int i) {
        switch (i) {
            case 1:
                // Index 1 is the client field, so picking it opens a client search dialog instead
                // of a value list.
                ClientSearchDialog dialog = new ClientSearchDialog(AppContext.global.getProvider());
                return dialog;
        }
        return null;
    }

    @Override
    public InfoLabel getLabel() {
        // This label is where the query components show the active conditions.
        return conditionLabel;
    }

    private ClientPanel clientSelector;
    private InfoLabel conditionLabel;
    private InfoLabel countLabel;
    private CashCutTable table;
    private JScrollPane tableScroll;
    private JToolBar toolBar;
    private QueryPanel dateRange;
    private ActionButton2 printButton;
    
}
