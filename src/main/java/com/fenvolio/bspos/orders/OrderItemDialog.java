/*
 * Edits one order item in a dialog. init builds the form, fills the process catalogue table from
 * the process service, then load reads the item and the processes already applied to it. In
 * editable mode, ticking the check box in the catalogue table adds that process, and
 * double-clicking the first column of the applied table saves a process detail; both then reload
 * the applied list from the order service. save sends the width, height, observation and loaded
 * quantity as an OrderItemUpdate and closes the dialog. The order id, item id and service are
 * fixed at construction and shared by every request.
 */
package com.fenvolio.bspos.orders;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.pricing.ProductCellRenderer;
import com.fenvolio.bspos.pricing.BigDecimalCellEditor;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.DecimalField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class OrderItemDialog extends BaseDialog {

    /**
     * When false, the check box and double-click listeners are never attached, observation, width
     * and height cannot be edited, and accept only closes the dialog.
     */
    private final boolean editable;
    private final Integer orderId;
    private final Integer itemId;
    private ProcessOrderTableModel itemsModel;
    private ItemTableModel processModel;
    private ReportService service;
    /**
     * Filled by load and sent back unchanged by save, because no field in this dialog edits it.
     */
    private BigDecimal quantity;
    /**
     * One check box instance serves as the cell editor of column 2 of processTable. Its item
     * events drive markProcessed for the selected row.
     */
    private CheckBox processCombo;

    /**
     * Creates new form OrderItemDialog
     *
     * @param editable define if entity can be modifed
     * @param orderId the order id
     * @param itemId the order item id
     * @param service the report service
     */
    public OrderItemDialog(boolean editable, Integer orderId, Integer itemId, ReportService service) {
        this.editable = editable;
        this.orderId = orderId;
        this.itemId = itemId;
        // The service must be assigned before init, because init and load call it at once.
        this.service = service;
        init();
    }

    /**
     * initialize components
     */
    private void init() {
        try {

            // Must run first, because every table, field and button used below is created there.
            initComponents();

            processCombo = new CheckBox();
            itemsModel = new ProcessOrderTableModel(editable, service);
            itemsTable.setModel(itemsModel);
            // applyColumns runs after setModel so the columns exist when the column-specific
            // editors below are installed.
            itemsModel.applyColumns(itemsTable);
            itemsTable.setRowHeight(itemsTable.getRowHeight() + 3);

            processModel = new ItemTableModel();
            processTable.setModel(processModel);
            processModel.applyColumns(processTable);

            // Columns 3 and 4 of the applied-process table get decimal cell editors.
            itemsTable.getColumnModel().getColumn(3).setCellEditor(new BigDecimalCellEditor());
            itemsTable.getColumnModel().getColumn(4).setCellEditor(new BigDecimalCellEditor());
            processCombo.setHorizontalAlignment(SwingConstants.CENTER);
            processTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(processCombo));
            // The same column gets both the shared check box editor and a ProductCellRenderer for
            // display.
            processTable.getColumnModel().getColumn(2).setCellRenderer(new ProductCellRenderer());

            // custom focus order
            FocusOrder focusOrder = new FocusOrder();
            focusOrder.append(productField);
            focusOrder.append(observationField);
            focusOrder.append(widthField);
            focusOrder.append(heightField);
            focusOrder.append(processTable);
            // Tab moves through product, observation, width, height and then the catalogue table.
            // The toolbar buttons are not in this order.
            setFocusTraversalPolicy(focusOrder);

            // Runs after all components exist, so the literal captions set in initComponents, such
            // as accept and cancel, go through Basic.translateComponents.
            Basic.translateComponents(getComponents());

            // update process when switch a check
            if (editable) {
                // Fires on each state change of the shared check box. With no selected row nothing
                // is sent.
                processCombo.addItemListener((ItemEvent e) -> {
                    int selectedRow = processTable.getSelectedRow();
                    if (selectedRow < 0) {
                        return;
                    }
                    markProcessed((com.fenvolio.propsbs.processservice.model.dto.ProcessItem) processModel.getRow(selectedRow));
                });
            }

            // listen for double click in items table
            if (editable) {
                itemsTable.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // A single click only selects a cell; a double click goes to editSelected.
                        if (e.getClickCount() < 2) {
                            return;
                        }
                        editSelected();
                    }
                });
            }

            widthField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Every key except Enter is ignored here.
                    if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                        return;
                    }
                    // Enter in width moves to height instead of submitting.
                    heightField.requestFocusInWindow();
                }
            });

            heightField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                        return;
                    }
                    // Enter in height submits through save, which validates the form and closes
                    // the dialog only on success.
                    save();
                }
            });

            // The catalogue rows are loaded before load runs. The TableModelEvent tells the table
            // that all of its data changed.
            processModel.setRows(service.getProcessService().findAll());
            processTable.tableChanged(new TableModelEvent(processModel));

            // view options
            observationField.setEditable(editable);
            widthField.setEditable(editable);
            heightField.setEditable(editable);

            // load can throw AppException; the catch below shows it. When that happens, pack and
            // positioning are skipped.
            load();

            pack();
            // A null reference centers the dialog on the screen.
            setLocationRelativeTo(null);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Initializes the form components.
     */
    private void initComponents() {

        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        toolBarSeparator = new JToolBar.Separator();
        cancelButton = new ActionButton();
        productLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();
        measureLabel = new CaptionLabel2();
        productField = new TextField();
        observationField = new TextField();
        timesLabel = new CaptionLabel2();
        processScroll = new JScrollPane();
        processTable = new CashCutTable();
        itemsScroll = new JScrollPane();
        itemsTable = new CashCutTable();
        widthField = new DecimalField();
        heightField = new DecimalField();

        // Closing the window disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        acceptButton.setText("accept");
        // Not focusable, so clicking it leaves keyboard focus in the form fields.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);
        toolBar.add(toolBarSeparator);

        cancelButton.setText("cancel");
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        toolBar.add(cancelButton);

        productLabel.setText("product:");

        observationLabel.setText("observation:");

        measureLabel.setText("*measure:");

        productField.setEditable(false);

        timesLabel.setText("x");

        processScroll.setViewportView(processTable);

        itemsScroll.setViewportView(itemsTable);

        // This placeholder text is replaced by load through setDecimal.
        widthField.setText("decimalNumericFieldC1");
        // Selecting all the text on focus lets a typed number replace the previous measure.
        widthField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onWidthFocus(evt);
            }
        });

        heightField.setText("decimalNumericFieldC2");
        heightField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onHeightFocus(evt);
            }
        });

        // The process catalogue sits on the left and stretches. The applied-process table on the
        // right stays at its 452-pixel preferred width, with the toolbar above them at the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(processScroll, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(itemsScroll, GroupLayout.PREFERRED_SIZE, 452, GroupLayout.PREFERRED_SIZE))
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(12, 12, 12)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(productLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(measureLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(productField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(widthField, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(timesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(heightField, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(observationField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(productField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(measureLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(timesLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(widthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(heightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(observationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(itemsScroll)
                        .addComponent(processScroll))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // This pack sizes the form with placeholder text; init packs again after load has filled
        // the fields.
        pack();
    }

    /**
     * press button to accept current state
     *
     * @param event the action event
     */
    private void onAccept(ActionEvent event) {
        // In read-only mode accept closes without sending anything. In editable mode the dialog
        // closes only if save gets through validation and the service call.
        if (editable) {
            save();
        } else {
            this.dispose();
        }
    }

    /**
     * press button to cancel current process
     *
     * @param event the action event
     */
    private void onCancel(ActionEvent event) {
        // cancel is inherited from BaseDialog.
        cancel();
    }

    /**
     * gain focus in width field
     *
     * @param event the focus event
     */
    private void onWidthFocus(FocusEvent event) {
        widthField.selectAll();
    }

    /**
     * gain focus in height field
     *
     * @param event the focus event
     */
    private void onHeightFocus(FocusEvent event) {
        heightField.selectAll();
    }

    @Override
    protected void save() {
        try {
            String observation = observationField.getText();

            // module and length hold the width and height entered in the two decimal fields.
            BigDecimal module = widthField.getDecimal();
            BigDecimal length = heightField.getDecimal();

            // Width, height and at least one applied process are required. Otherwise a translated
            // message is shown and the dialog stays open.
            if (module == null || length == null || itemsTable.getRowCount() == 0) {
                JOptionPane.showMessageDialog(rootPane, Message.TEXT.translate("need fill required fields"));
                return;
            }
            com.fenvolio.propsbs.processorder.model.dto.item.OrderItemUpdate req = new com.fenvolio.propsbs.processorder.model.dto.item.OrderItemUpdate();
            req.setId(itemId);
            req.setWidth(module);
            req.setHeight(length);
            req.setObservation(observation);
            // This is the quantity cached by load, so the update keeps the stored value.
            req.setQuantity(quantity);
            service.getOrderService().updateItem(orderId, req);
            // ready is set only after updateItem returns. An AppException leaves it unset and the
            // dialog open, with the error shown.
            ready = true;
            this.dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected String getTitleText() {
        return Basic.TEXT.translate("item");
    }

    /**
     * load item data
     *
     * @throws AppException on read data
     */
    private void load() throws AppException {
        // The item is read by itemId alone. Its quantity is cached for save.
        com.fenvolio.propsbs.processorder.model.dto.item.OrderItem item = service.getOrderService().getItem(itemId);
        quantity = item.getQuantity();
        productField.setText(item.getProductName());
        observationField.setText(item.getObservation());
        widthField.setDecimal(item.getWidth());
        heightField.setDecimal(item.getHeight());
        // The first applied list comes from item.getProcesses. Later refreshes call
        // getItemProcesses instead.
        itemsModel.setRows(item.getProcesses());
        itemsTable.tableChanged(new TableModelEvent(itemsModel));
        // Focus starts in the width field, whose focus listener selects its text.
        widthField.requestFocusInWindow();
    }

    /**
     * mark a process as applied to the item, if not marked yet
     *
     * @param ip the process item
     */
    private void markProcessed(com.fenvolio.propsbs.processservice.model.dto.ProcessItem ip) {
        // Only an unchecked process is sent. The flag is set before the request, so later events
        // for the same row send nothing more.
        if (!ip.isChecked()) {
            try {
                ip.setChecked(true);
                com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessRequest req = new com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessRequest();
                req.setItemId(itemId);
                req.setOrderId(orderId);
                req.setProcessId(ip.getId());
                service.getOrderService().addProcess(req);
                // The applied list is reloaded from the service so it shows the process just
                // added.
                itemsModel.setRows(service.getOrderService().getItemProcesses(itemId));
                itemsTable.tableChanged(new TableModelEvent(itemsModel));
            } catch (AppException ex) {
                // Errors are only logged, not shown to the user, and the applied list is not
                // reloaded.
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * handle a double click on the selected cell of the items table
     */
    private void editSelected() {
        try {
            int row = itemsTable.getSelectedRow();
            // Only column 0 acts; double clicks in other columns do nothing.
            switch (itemsTable.getSelectedColumn()) {
                case 0:
                    // The row is cast to ProcessStep. Its id, together with the item and order
                    // ids, identifies the detail to save.
                    com.fenvolio.propsbs.processorder.model.detail.step.ProcessStep item = (com.fenvolio.propsbs.processorder.model.detail.step.ProcessStep) itemsModel.getRow(row);
                    com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessDetail req = new com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessDetail();
                    req.setId(item.getId());
                    req.setItemId(itemId);
                    req.setOrderId(orderId);
                    saveDetail(req);
                    break;
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * send request to the service to save detail
     *
     * @param req the detail to save
     * @throws com.fenvolio.common.error.AppException on save
     */
    private void saveDetail(com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessDetail req) throws AppException {
        // After saving, the list is reloaded with req.getItemId(), which editSelected sets to this
        // dialog's itemId.
        service.getOrderService().saveProcessDetail(req);
        itemsModel.setRows(service.getOrderService().getItemProcesses(req.getItemId()));
        itemsTable.tableChanged(new TableModelEvent(itemsModel));
    }

    /**
     * All of the component fields below are created in initComponents.
     */
    private ActionButton acceptButton;
    private ActionButton cancelButton;
    private CashCutTable itemsTable;
    private JScrollPane processScroll;
    private JScrollPane itemsScroll;
    private JToolBar.Separator toolBarSeparator;
    private JToolBar toolBar;
    private CaptionLabel2 productLabel;
    private CaptionLabel2 observationLabel;
    private CaptionLabel2 measureLabel;
    private CaptionLabel2 timesLabel;
    private DecimalField widthField;
    private DecimalField heightField;
    private TextField observationField;
    private CashCutTable processTable;
    private TextField productField;
}
