/*
 * Counting for one inventory revision runs through a RevisionService built from the revision and
 * the current context. The constructor opens the service and loads the detail rows it returns into
 * the table model. Each product confirmed in the scan panel goes to service.count, and the detail
 * it returns is inserted into the model or replaces an existing row. Apply calls service.apply and
 * reloads the rows from service.open. After every change, showState recounts the counted rows and
 * enables or disables the capture controls according to service.isEditable.
 */
package com.fenvolio.bspos.inventory.revision;

import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.InventarioRevision;
import com.fenvolio.propsbs.persist.InventarioRevisionDet;
import com.fenvolio.propsbs.service.RevisionService;
import com.fenvolio.propsbs.service.RevisionServiceImpl;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.TableModelEvent;

/**
 * Conteo de una revision de inventario: cada codigo leido (o capturado con su cantidad) se suma al
 * producto de la revision, la cantidad contada se corrige en la tabla y "apply" ajusta la existencia del
 * almacen a lo contado. Al cerrarse, la revision que se contaba queda guardada y vuelve la lista de
 * revisiones ({@link RevisionFrame}).
 */
public class InventoryRevisionWindow extends FormFrame implements ProductEntryListener {

    /**
     * The revision list that receives the revision through updateRevision after an apply and on
     * close, and is shown again on close.
     */
    private final RevisionFrame revisionFrame;
    /**
     * All reads and changes to the revision go through this service; buildUi and the table model
     * both depend on it, so it must exist before buildUi runs.
     */
    private final RevisionService service;
    private RevisionDetTableModel model;

    private ScanRevisionDialog scanPanel;
    private CheckBox scanCheck;
    private ActionButton applyButton;
    private InfoLabel revisionLabel;
    private InfoLabel countLabel;
    private CashCutTable table;

    public InventoryRevisionWindow(InventarioRevision revision, RevisionFrame revisionFrame) throws AppException {
        this.revisionFrame = revisionFrame;
        this.service = new RevisionServiceImpl(revision, AppContext.current);
        // Opening happens before any component is built, so if open throws, the constructor fails
        // without building a window.
        List<InventarioRevisionDet> details = service.open();
        buildUi();
        model.setRows(details);
        // Signals a full refresh after the rows are replaced; the same call follows every row
        // change in this class.
        table.tableChanged(new TableModelEvent(model));
        showState();
    }

    private void buildUi() {
        setTitle(Basic.bundle.translate("inventory revision") + " " + service.getRevision().getId());
        model = new RevisionDetTableModel(service);
        table = new CashCutTable();
        table.setModel(model);
        model.applyColumnWidths(table);

        scanPanel = new ScanRevisionDialog();
        scanPanel.setQuantityVisible(true);
        // The scan panel calls back this window through ProductEntryListener; onProductConfirmed
        // is the callback that does the counting.
        scanPanel.setListener(this);

        scanCheck = new CheckBox("count by scan", true);
        // Toggling the checkbox switches the scan panel's count-by-scan mode and returns focus to
        // the code field, so scanning can continue at once.
        scanCheck.addActionListener(evt -> {
            scanPanel.setCountByScan(scanCheck.isSelected());
            scanPanel.focusCode();
        });

        applyButton = new ActionButton("apply");
        applyButton.addActionListener(evt -> applyRevision());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(applyButton);

        revisionLabel = new InfoLabel();
        countLabel = new InfoLabel();

        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
        header.add(new CaptionLabel2("code:"));
        header.add(scanPanel);
        header.add(scanCheck);
        header.add(toolBar);

        JPanel footer = new JPanel(new BorderLayout());
        footer.add(revisionLabel, BorderLayout.WEST);
        footer.add(countLabel, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(footer, BorderLayout.SOUTH);
        // Runs after the whole component tree has been assembled, so it reaches every component
        // added above.
        Basic.translateComponents(getComponents());
        setSize(900, 560);
    }

    /** Datos de la revision, productos contados y, si ya no se puede contar, la captura apagada. */
    private void showState() {
        InventarioRevision revision = service.getRevision();
        revisionLabel.setText(Inside.bundle.translate(revision.getType()) + " - "
                + (revision.getWarehouse() == null ? "" : revision.getWarehouse().getName()) + " - "
                + Inside.bundle.translate(revision.getStatus()));
        // A row counts as counted when its quantity is not null, so a quantity of zero is still
        // counted. For example, 3 such rows out of 10 shows "counted: 3 / 10".
        int counted = 0;
        for (Object row : model.getRows()) {
            if (((InventarioRevisionDet) row).getQuantity() != null) {
                counted++;
            }
        }
        countLabel.setText(Basic.bundle.translate("counted") + ": " + counted + " / " + model.getRowCount());
        // When the revision is no longer editable, the code and quantity fields, the checkbox and
        // apply are all disabled, so this window can neither count nor apply.
        boolean editable = service.isEditable();
        scanPanel.getCodeField().setEnabled(editable);
        scanPanel.getQuantityField().setEnabled(editable);
        scanCheck.setEnabled(editable);
        applyButton.setEnabled(editable);
    }

    @Override
    public void onProductConfirmed() {
        try {
            InventarioRevisionDet det = service.count(scanPanel.getSelectedProduct(), scanPanel.getQuantity());
            // indexOf below 0 means the product is not in the table yet. The row is then added and
            // looked up again so it can be selected; otherwise the row is replaced in place.
            int row = model.indexOf(det);
            if (row < 0) {
                model.addRow(det);
                row = model.indexOf(det);
            } else {
                model.updateRow(row, det);
            }
            table.tableChanged(new TableModelEvent(model));
            // The selection and scroll are skipped if the row still cannot be found after it was
            // added.
            if (row >= 0) {
                table.getSelectionModel().setSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
            }
            showState();
        } catch (AppException ex) {
            // On failure the table and labels keep their previous state; only a beep and the error
            // message are shown.
            Toolkit.getDefaultToolkit().beep();
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onProductChanged() {
    }

    @Override
    public void onIdEntered(Integer id) {
    }

    private void applyRevision() {
        // A value still being typed in a cell is handed to the model before the confirmation and
        // the apply.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (JOptionPane.showConfirmDialog(this,
                Message.bundle.translate("apply the revision? the stock of the counted products will be adjusted"),
                getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            // Any answer other than Yes, including closing the dialog, leaves the revision
            // untouched.
            return;
        }
        try {
            service.apply();
            // The rows are reloaded from the service, so the table shows the state after apply
            // rather than the rows held before it.
            model.setRows(service.open());
            table.tableChanged(new TableModelEvent(model));
            revisionFrame.updateRevision(service.getRevision());
            showState();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected void onClosed() {
        try {
            // Only a revision that is still editable is closed. Errors are shown over the revision
            // frame because this window is closing.
            if (service.isEditable()) {
                service.close();
            }
        } catch (AppException ex) {
            ExMessage.show(revisionFrame, ex);
        }
        // Runs even when close failed, so the list always gets the latest revision and becomes
        // visible again.
        revisionFrame.updateRevision(service.getRevision());
        revisionFrame.setVisible(true);
    }
}
