/*
 * Shows the current branch's orders (Pedido) in a table that can be filtered, with a client
 * selector and a query panel above it and count, condition and total labels below. initComponents
 * builds the widgets, binds an OrderTableModel to the table and registers this frame with both the
 * client selector and the query panel. A client change calls notifyChanged, which reruns onApply;
 * onApply asks the query panel for a filter and loads the Pedido.find results into the model. The
 * FilterDataSource methods supply field definitions, combo values, initial conditions and the
 * condition label. A double click opens the selected order, and the toolbar button answers an
 * order whose status is "request".
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.order.ui2.OrderViewFrame;
import com.fenvolio.bspos.orderpanel.OrderPanel;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.logic.order.OrderManager;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * Implements both listener interfaces so that this one instance can be handed to clientSelector
 * and to dateRangePanel.
 */
public class OrderListFrame extends FormFrame implements ClientChangeListener, FilterDataSource {

    private ClientPanel clientSelector;
    /**
     * Supplies the from and to dates used by getFilters, and builds the filter that onApply passes
     * to Pedido.find.
     */
    private QueryPanel dateRangePanel;
    private InfoLabel conditionLabel;
    private CashCutTable orderTable;
    /**
     * Shows the model's item count after each successful onApply.
     */
    private InfoLabel countLabel;
    private JScrollPane tableScrollPane;
    private JToolBar toolBar;
    /**
     * Table row indexes are passed straight to orderModel.getItem, so the table's row order must
     * match the model's item order.
     */
    private ActionButton2 answeredButton;private OrderTableModel orderModel;
    private ValueLabel totalLabel;

    /**
     * Builds the interface only; no orders are loaded until onApply runs.
     */
    public OrderListFrame() throws AppException {

        // Inicializamos la ventana
        initComponents();
    }


    /**
     * createComponents must run first because every following step uses fields it creates;
     * reordering would throw NullPointerException.
     */
    private void initComponents() {

        // Creamos el panel de listado de ordenes
        createComponents();

        // Creamos la tabla se muestran los pedidos
        this.orderModel = new OrderTableModel();
        this.orderTable.setModel(orderModel);

        // Enlazamos el modelo con la tabla
        orderModel.attachTo(this.orderTable);

        // Cliente seleccionado en el panel cliente
        this.clientSelector.setChangeListener(this);
        // Setting the same 400x32 as preferred, minimum and maximum size keeps the selector at a
        // fixed size, matching the 400 width it gets in the horizontal layout group.
        clientSelector.setPreferredSize(new Dimension(400, 32));
        clientSelector.setMaximumSize(new Dimension(400, 32));
        clientSelector.setMinimumSize(new Dimension(400, 32));

        // El panel de consulta notifica a esta ventana
        dateRangePanel.attach(this);
        Basic.translateAll(getComponents());
        pack();

        // Se borra el menu contextual de la tabla
        orderTable.setComponentPopupMenu(null);

        // Se implementa accion para abrir el pedido seleccionado
        orderTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // AWT raises mouseClicked with a rising click count, so counts of 2 or more open
                // the detail: a fast triple click opens it on both the second and third click.
                if (e.getClickCount() <= 1) {
                    return; // single click does nothing
                }
                // The first click of the double click has already selected the row that
                // openOrderDetail reads.
                openOrderDetail();
            }
        });

    }

    /**
     * Stacks the toolbar, then the client selector and query panel side by side, then the table,
     * then a bottom row of count, condition and total labels.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void createComponents() {

        clientSelector = new ClientPanel();
        dateRangePanel = new QueryPanel();
        totalLabel = new ValueLabel();
        conditionLabel = new InfoLabel();
        tableScrollPane = new JScrollPane();
        orderTable = new CashCutTable();
        countLabel = new InfoLabel();
        toolBar = new JToolBar();
        answeredButton = new ActionButton2();

        // Hides the add button, so the panel only selects an existing client.
        clientSelector.setAddButtonVisible(Boolean.FALSE);

        totalLabel.setText("total");

        conditionLabel.setText("condition");

        // The table sits inside the scroll pane, and the layout adds the scroll pane rather than
        // the table.
        tableScrollPane.setViewportView(orderTable);

        countLabel.setText("count");

        toolBar.setRollover(true);

        answeredButton.setText("request answered");
        answeredButton.setFocusable(false);
        answeredButton.setHorizontalTextPosition(SwingConstants.CENTER);
        answeredButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Forwards the button press to onAnswerRequest.
        answeredButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAnswerRequest(evt);
            }
        });
        toolBar.add(answeredButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Bottom row: the count label, an 18 px gap, the condition label fixed at 500 px, then a
        // gap that can grow to push the total label to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tableScrollPane)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The toolbar is fixed at 35 px high, and the table starts at 373 px but can grow to
        // Short.MAX_VALUE, so any extra window height goes to the table. The labels share a
        // baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    /**
     * Acts on one order only: getSelectedRow gives the first selected row even when several rows
     * are selected.
     */
    private void onAnswerRequest(ActionEvent evt) {
        try {
            // Obtenemos el pedido seleccionado
            int row = orderTable.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, so the user is asked to select a
            // row and nothing else happens.
            if(row<0){
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("select row"));
                return;
            }

            // Obtenemos el pedido seleccionado
            Pedido selected = (Pedido) this.orderModel.getItem(row);

            // Si este no es una peticion devolvemos un error
            if(!selected.getStatus().equals("request")){
                // Only orders whose raw status is exactly "request" go on; for example an "active"
                // order stops here with a message.
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("the document is not a request"));
                return;
            }

            // Creamos el adminsitrador de ordenes
            OrderManager order = new OrderManager(selected, AppContext.current);

            // If answerRequest throws AppException, the model update below is skipped, the row
            // keeps its old values and the error is shown by the catch block.
            order.answerRequest();

            // Actualizamos la tabla de datos
            this.orderModel.updateItem(order.getOrder());
            // The event covers the whole model, so every row is redrawn, not just the updated one.
            this.orderTable.tableChanged(new TableModelEvent(orderModel));

        } catch (AppException ex) {
             ExMessage.show(rootPane, ex);
        }
    }

    // Abrimos la ventana con el detalle del pedido
    private void openOrderDetail() {
        // Wraps the selected order in an OrderPanel inside a new OrderViewFrame, so each double
        // click opens another window.
        new OrderViewFrame(new OrderPanel((Pedido) orderModel.getItem(orderTable.getSelectedRow()))).setVisible(true);
    }

    /**
     * Reruns the whole query rather than tracking what changed in the client selection.
     */
    @Override
    public void notifyChanged() {
        // Filtrado de pedidos
        this.onApply();
    }

    /**
     * Replaces all model items with the query result and then refreshes the table and the count
     * label. If find throws AppException, the previous rows and count stay as they were and the
     * error is shown.
     */
    @Override
    public void onApply() {

        try {

            // Consultamos los pedidos con el filtro del panel de consulta
            orderModel.setItems(Pedido.find(dateRangePanel.buildFilter()));
            this.orderTable.tableChanged(new TableModelEvent(orderModel));
            this.countLabel.setText(String.valueOf(orderModel.getItemCount()));

        } catch (AppException ex) {
             ExMessage.show(rootPane, ex);
        }
    }


    private List<Pedido> getSelectedOrders() {

        // Collects the selected rows from top to bottom; the list is empty when no row is
        // selected.
        List<Pedido> selected = new ArrayList();

        //
        // Obtenemos los pedidos seleccionados
        //
        for(int i=0;i<this.orderTable.getRowCount();i++){
            // Checks each row against the selection model, so a selection with gaps is handled.
            if(orderTable.getSelectionModel().isSelectedIndex(i)){
                selected.add((Pedido) this.orderModel.getItem(i));
            }
        }

        return selected;
    }


    //
    // IMPLEMENTACION DE LA INTERFACE FILTER DATA SOURCE
    //


    //
    //Obtenemos la lista de campos
    //
    @Override
    public List<FilterField> getFields() {
        // The order of these fields matters: getValues switches on the field index, with 0 for the
        // user field and 1 for the status field.
        List<FilterField> fields = new ArrayList();
        fields.add(new FilterField(Integer.class, "crea_uid", Basic.INSTANCE.translate("user")));
        fields.add(new FilterField(String.class, "estatus", Basic.INSTANCE.translate("status")));

        return fields;
    }


    // Obtenemos la lista de valores para los campos de filtrado
    @Override
    public List<ComboItem> getValues(int field) {
        // Field 0 gives every user as an id and user-name pair, field 1 a fixed list of nine
        // statuses, and any other index an empty list.
        try {
            ArrayList<ComboItem> values;

            switch (field) {
                case 0:
                    values = new ArrayList();
                    // The double cast turns the raw list from findAll into a typed list for the
                    // loop.
                    for (Usuario user : (List<Usuario>) (List) Usuario.findAll()) {
                        values.add(new ComboItem(user.getId(), user.getUserName()));
                    }
                    break;

                case 1:
                    // Arrays.asList returns a fixed-size list, so callers cannot add to the status
                    // choices.
                    return Arrays.asList(new ComboItem[]{
                                new ComboItem("operation", Inside.INSTANCE.translate("operation")), new ComboItem("active", Inside.INSTANCE.translate("active")),
                                new ComboItem("on view", Inside.INSTANCE.translate("on view")), new ComboItem("on check", Inside.INSTANCE.translate("on check")),
                                new ComboItem("assortment", Inside.INSTANCE.translate("assortment")), new ComboItem("request", Inside.INSTANCE.translate("request")),
                                new ComboItem("on sale", Inside.INSTANCE.translate("on sale")), new ComboItem("canceled", Inside.INSTANCE.translate("canceled")),
                                new ComboItem("removed", Inside.INSTANCE.translate("removed"))
                            });

                // Unknown field indexes get no choices rather than an error.
                default:
                    values = new ArrayList();

            }

            return values;
        } catch (AppException ex) {
            // Si falla la consulta se regresa una lista vacia
            return new ArrayList<>();
        }
    }

    // Obtenemos las condiciones de filtrado iniciales
    @Override
    public List<FilterCondition> getFilters() {
        // Builds the starting conditions: delivery date between the panel's two dates, the current
        // branch, the client if one is chosen, and three statuses.
        List<FilterCondition> filters = new ArrayList();

        // Fecha de entrega del pedido
        FilterCondition date = new FilterCondition(new FilterField(false, Date.class, "fecha_entrega", Basic.INSTANCE.translate("date")), "between", new ComboItem(dateRangePanel.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getFromDate())), new ComboItem(dateRangePanel.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getToDate())));
        filters.add(date);

        // Limitamos los resultados a una Sucursal
        FilterCondition branch = new FilterCondition(new FilterField(false, Integer.class, "sucursal_id", Basic.INSTANCE.translate("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName()));
        filters.add(branch);

        // Si fue seleccionado un cliente
        Cliente client = clientSelector.getClient();
        // With no client selected, no client condition is added, so orders of every client in the
        // branch are listed.
        if (client != null) {
            FilterCondition clientFilter = new FilterCondition(new FilterField(false, Integer.class, "cliente_id", Basic.INSTANCE.translate("client")), "=", new ComboItem(client.getId(), client.getName()));
            filters.add(clientFilter);
        }

        // Filtrar por estatus
        FilterCondition status = new FilterCondition(new FilterField(String.class, "estatus", Basic.INSTANCE.translate("status")), "=");
        // Only active, assortment and request are preset; other statuses from getValues, such as
        // canceled, are left out of the starting filter.
        status.addValue(new ComboItem("active", Inside.INSTANCE.translate("active")));
        status.addValue(new ComboItem("assortment", Inside.INSTANCE.translate("assortment")));
        status.addValue(new ComboItem("request", Inside.INSTANCE.translate("request")));
        filters.add(status);

        return filters;
    }

    /**
     * Returns null for every option index.
     */
    @Override
    public CellInfo getOptionPanel(int option) {
        return null;
    }

    /**
     * Gives back the label placed in the bottom row between the count and total labels.
     */
    @Override
    public InfoLabel getLabel() {
        return conditionLabel;
    }

}
