/*
 * Captures one weighing: lines are added as products are weighed, and the weighing is then saved
 * as partial or finished and passed on to a sale. The constructor wraps the given Peso (null for a
 * new weighing) in a WeighingService and loads it before building the UI. That service holds the
 * lines; after each change the table model is reset from getDetails and the table is told to
 * redraw. Weighed products arrive through onProductWeighed, table presses remove lines or change
 * their tare or price, and toolbar buttons set the overall tare, edit the observation, save a
 * partial weighing or finish it.
 */
package com.fenvolio.bspos.ad.weighing;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.dialogs.TextAreaDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.sale.SaleDialogFactory;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.bspos.sale.ui.detail.PaymentHandler;
import com.fenvolio.bspos.sale.ui.detail.PaymentListener;
import com.fenvolio.bspos.settings.ui.EntryMode;
import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cash.CashLimitCheck;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.lines.DetailLine;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.lines.priced.PricedLine;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.Peso;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.weighing.WeighingService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.DataTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class WeighingWindow extends BaseDialog implements PaymentListener {

    /**
     * Only used here to be handed to the sale window when the weighing is finished.
     */
    private final WeighingBoard board;
    private final TextAreaDialog inputDialog;
    /**
     * Shared by every numeric prompt, so each caller sets its labels before showing it.
     */
    private final QuantityDialog valueDialog;
    private WeighingTableModel tableModel;
    /**
     * Created in the constructor and returned by getWeighingService; every line change goes
     * through it.
     */
    private WeighingService weighing;
    private PaymentHandler productPanel;
    private ClientPanel clientField;
    private ValueLabel dateLabel;
    private DataTable table;
    private ActionButton finishButton;
    private JScrollPane tableScroll;
    private JToolBar.Separator editSeparator;
    private JToolBar.Separator saveSeparator;
    private JToolBar saveBar;
    private JToolBar editBar;
    private ActionButton observationButton;
    private ActionButton partialButton;
    private ActionButton tareButton;

    public WeighingWindow(WeighingBoard board) throws AppException {
        this(null, board);
    }

    /**
     * load must run before init, because init ends in showWeighing, which reads the loaded Peso
     * and its details. An AppException from either step means no dialog is built, and the board
     * shows the error.
     */
    public WeighingWindow(Peso peso, WeighingBoard board) throws AppException {
        this.board = board;
        valueDialog = new QuantityDialog();
        inputDialog = new TextAreaDialog();
        weighing = new WeighingService(peso, AppContext.session);
        weighing.load();
        init();
    }

    private void init() throws AppException {
        initComponents();
        // All three sizes are pinned to 400 by 32 so the layout neither stretches nor shrinks the
        // client field.
        clientField.setPreferredSize(new Dimension(400, 32));
        clientField.setMaximumSize(new Dimension(400, 32));
        clientField.setMinimumSize(new Dimension(400, 32));
        // The product panel works in weight mode and calls onProductWeighed on this dialog as its
        // listener.
        productPanel.setMode(EntryMode.WEIGHT);
        productPanel.setListener(this);
        tableModel = new WeighingTableModel();
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(tableModel);
        tableModel.applyTo(table);
        // Today's date and the session's default client are shown for a new weighing; showWeighing
        // replaces both when a stored Peso was loaded.
        dateLabel.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        clientField.setClient(AppContext.session.defaultClient);
        Basic.translateAll(getComponents());
        pack();
        setLocationRelativeTo(null);
        productPanel.initialize();
        tareButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                changeTare();
            }
        });
        observationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editObservation();
            }
        });
        partialButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                partial();
            }
        });
        finishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                finish();
            }
        });
        // Every mouse press on the table goes to tableClicked, which acts according to the
        // selected column.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                tableClicked();
            }
        });
        showWeighing();
    }

    private void initComponents() {
        clientField = new ClientPanel();
        saveBar = new JToolBar();
        partialButton = new ActionButton();
        saveSeparator = new JToolBar.Separator();
        finishButton = new ActionButton();
        editBar = new JToolBar();
        tareButton = new ActionButton();
        editSeparator = new JToolBar.Separator();
        observationButton = new ActionButton();
        productPanel = new PaymentHandler();
        dateLabel = new ValueLabel();
        tableScroll = new JScrollPane();
        table = new DataTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        clientField.setActive(Boolean.TRUE);

        saveBar.setRollover(true);

        partialButton.setFocusable(false);
        partialButton.setHorizontalTextPosition(SwingConstants.CENTER);
        partialButton.setText("partial");
        partialButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveBar.add(partialButton);
        saveBar.add(saveSeparator);

        finishButton.setText("finish");
        finishButton.setFocusable(false);
        finishButton.setHorizontalTextPosition(SwingConstants.CENTER);
        finishButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveBar.add(finishButton);

        editBar.setRollover(true);

        tareButton.setFocusable(false);
        tareButton.setHorizontalTextPosition(SwingConstants.CENTER);
        tareButton.setText("tare");
        tareButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        editBar.add(tareButton);
        editBar.add(editSeparator);

        observationButton.setFocusable(false);
        observationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        observationButton.setText("observation");
        observationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        editBar.add(observationButton);

        dateLabel.setText("date");

        tableScroll.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tableScroll)
                    .addComponent(productPanel, GroupLayout.DEFAULT_SIZE, 1082, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(clientField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(editBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(saveBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(saveBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(editBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(productPanel, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, GroupLayout.PREFERRED_SIZE, 269, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * The default action takes the same path as the finish button, including the empty-table check
     * and the confirmation.
     */
    protected void defaultAction() {
        finish();
    }

    /**
     * Shows the text dialog without calling prepare, unlike editObservation, and stores the
     * returned text as the weighing observation.
     */
    public void captureObservation() {
        try {
            inputDialog.setVisible(true);
            weighing.setObservation(inputDialog.getText());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    public void captureRowObservation() {
        try {
            // With no row selected, the method returns before the dialog is shown.
            int selectedRow = table.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            inputDialog.setVisible(true);
            // The selected row object is cast to PricedLine.
            weighing.setDetailObservation(inputDialog.getText(), (PricedLine) tableModel.getRow(selectedRow));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onProductWeighed(BigDecimal quantity, EnvaseRelacion relation, BigDecimal weight, Producto product) {
        try {
            // A null price means none was found for the product. The user is asked only when the
            // session preference says so; otherwise the line is added with a null price.
            BigDecimal price = weighing.findPrice(product);
            if (price == null && AppContext.session.preferences.askMissingPrice()) {
                valueDialog.setLabels("modify", "price");
                valueDialog.setVisible(true);
                // Cancelling the price prompt drops the whole weighed line, so nothing is created
                // or added.
                if (!valueDialog.isAccepted()) {
                    return;
                }
                price = valueDialog.getValue();
            }
            // The Peso is created lazily on the first weighed line, using the client selected at
            // that moment. A new dialog that never adds a line therefore creates no weighing here.
            if (weighing.getWeighing() == null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("client", clientField.getClient());
                weighing.create(params);
            }
            Almacen almacen = DocumentNumber.findWarehouse(false, product);
            PriceOverride line = new PriceOverride(quantity, relation, price, weight, product,
                    almacen);
            weighing.addDetail(line);
            // The rows are replaced from the service rather than appended, so the table always
            // matches the service's detail list.
            tableModel.setRows(weighing.getDetails());
            table.tableChanged(new TableModelEvent(tableModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void partial() {
        try {
            // The current client is saved with the partial weighing and the dialog closes. On an
            // error the dialog stays open with its lines intact.
            weighing.savePartial(clientField.getClient());
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    protected void finish() {
        // An empty table leaves nothing to finish, so the method returns without a message.
        if (table.getRowCount() <= 0) {
            return;
        }
        if (JOptionPane.showConfirmDialog(rootPane, Message.instance.get("sure end weight"),
                Message.instance.get("end weight"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Only the result "exceeded" blocks finishing: it shows a message and leaves the
            // weighing open in this dialog. Any other result closes the weighing with the current
            // client and goes on to the sale.
            switch (new CashLimitCheck(AppContext.session).evaluate()) {
                case "exceeded":
                    JOptionPane.showMessageDialog(rootPane, Message.instance.get("exceed cash limit"));
                    break;
                default: {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("client", clientField.getClient());
                    // The weighing is closed before loadWeighing, so the sale window receives it
                    // already closed.
                    weighing.close(params);
                    SaleDialogFactory saleWindow = new SaleDialogFactory();
                    saleWindow.loadWeighing(weighing.getWeighing(), board);
                    MainFrame.openWindow(saleWindow, "sales->sale->touch sale", true);
                    // The sale window is registered with the main frame under the given key and
                    // then opened; this dialog is disposed only after both steps succeed.
                    SaleDialogFactory.open(saleWindow);
                    dispose();
                    break;
                }
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    // Clicking column 0 removes the line, column 4 edits its tare and column 6 its price.
    private void tableClicked() {
        try {
            int selectedColumn = table.getSelectedColumn();
            int selectedRow = table.getSelectedRow();
            switch (selectedColumn) {
                case 0:
                    if (JOptionPane.showConfirmDialog(rootPane, Message.instance.get("sure remove article"),
                            Message.instance.get("remove"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    // Removal is confirmed first, and then the rows are rebuilt from the service.
                    weighing.removeDetail((DetailLine) tableModel.getRow(selectedRow));
                    tableModel.setRows(weighing.getDetails());
                    table.tableChanged(new TableModelEvent(tableModel));
                    return;
                case 4:
                    valueDialog.setLabels("modify", "tare");
                    valueDialog.setVisible(true);
                    if (!valueDialog.isAccepted()) {
                        return;
                    }
                    // Zero or negative tares are ignored without a message, so entering 0 leaves
                    // the line unchanged.
                    if (valueDialog.getValue().compareTo(BigDecimal.ZERO) <= 0) {
                        return;
                    }
                    // Column 4 is the "clean" column; after setDetailTare the rows are reloaded so
                    // that its new value shows.
                    weighing.setDetailTare(valueDialog.getValue(), (DetailLine) tableModel.getRow(selectedRow));
                    tableModel.setRows(weighing.getDetails());
                    table.tableChanged(new TableModelEvent(tableModel));
                    return;
                case 6:
                    valueDialog.setLabels("modify", "price");
                    valueDialog.setVisible(true);
                    if (!valueDialog.isAccepted()) {
                        return;
                    }
                    // The same rule applies to prices: a value of zero or less is dropped
                    // silently.
                    if (valueDialog.getValue().compareTo(BigDecimal.ZERO) <= 0) {
                        return;
                    }
                    weighing.setDetailPrice(valueDialog.getValue(), (PricedLine) tableModel.getRow(selectedRow));
                    tableModel.setRows(weighing.getDetails());
                    table.tableChanged(new TableModelEvent(tableModel));
                    return;
                default:
                    return;
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void editObservation() {
        try {
            // The dialog is passed the current observation, and its text afterwards becomes the
            // new observation.
            inputDialog.prepare("weigth observation", "observation", weighing.getObservation());
            inputDialog.setVisible(true);
            weighing.setObservation(inputDialog.getText());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void showWeighing() {
        // A new weighing has no Peso yet, so the date and client set in init remain.
        Peso peso = weighing.getWeighing();
        if (peso == null) {
            return;
        }
        dateLabel.setText(new SimpleDateFormat("dd/MM/yyyy").format(peso.getFecha()));
        clientField.setClient(peso.getCliente());
        tableModel.setRows(weighing.getDetails());
        table.tableChanged(new TableModelEvent(tableModel));
    }

    /**
     * WeighingBoard checks this after the dialog returns to decide whether to refresh.
     */
    public WeighingService getWeighingService() {
        return weighing;
    }

    private void changeTare() {
        try {
            valueDialog.setLabels("modify", "tare");
            valueDialog.setVisible(true);
            // Sets one tare for the whole weighing. Cancelling or entering zero or less changes
            // nothing.
            if (!valueDialog.isAccepted() || valueDialog.getValue().compareTo(BigDecimal.ZERO) <= 0) {
                return;
            }
            weighing.setTare(valueDialog.getValue());
            tableModel.setRows(weighing.getDetails());
            table.tableChanged(new TableModelEvent(tableModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * The title text comes from the same Basic lookup used for the table headers.
     */
    protected String windowTitle() {
        return Basic.instance.get("take weight");
    }
}
