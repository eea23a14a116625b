/*
 * Shows the products of a transfer already received at the destination, with the quantity
 * supplied, the quantity received and the difference for each one. On confirmation it moves each
 * nonzero difference back through the branch warehouse in a single persistence call, then marks
 * the transfer "reconciled". The detail rows are read once in the constructor, and both the table
 * and the reconcile step use them. The transfer's status and source branch are checked again on a
 * freshly loaded copy before any stock moves. On success the transfer is removed from the list
 * that opened this frame, and the frame closes.
 */
package com.fenvolio.bspos.W.reconcile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.bspos.transfer.TransferDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Traspaso;
import com.fenvolio.propsbs.persist.TraspasoDet;
import com.fenvolio.propsbs.stock.StockLedger;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

/**
 * Conciliacion, en la sucursal que lo envio, de un traspaso ya recibido ("received"): muestra por producto lo
 * surtido, lo recibido y la diferencia. Al conciliar, la diferencia vuelve a la existencia del almacen de la
 * sucursal (entra lo surtido que no se recibio, sale lo recibido de mas; kardex "transfer adjustment"), de
 * modo que lo que salio de ella es lo que recibio la otra; el traspaso queda "reconciled" y sale de la lista
 * que lo abrio.
 */
public class ReconcileFrame extends FormFrame {

    private static final long serialVersionUID = 1L;

    /**
     * The transfer passed in by the caller; only its id, date and destination are read, and the
     * stored entity is loaded again by id when reconciling.
     */
    private final Traspaso transfer;
    private final TransferDialog transferList;
    /**
     * Filled once by the constructor; the table rows and every difference computed in reconcile
     * come from these detail objects, not from a later reload.
     */
    private final List<TraspasoDet> details = new ArrayList<>();

    public ReconcileFrame(Traspaso transfer, TransferDialog transferList) throws AppException {
        this.transfer = transfer;
        this.transferList = transferList;
        // Loads the transfer by id inside a persistence call and copies its detail list, so the
        // rows stay usable after that call ends.
        AppContext.persistence.execute(em -> details.addAll(em.find(Traspaso.class, transfer.getId()).getDetails()));
        BaseTableModel model = new BaseTableModel(new TableColumn[] {
                new TableColumn(Basic.bundle.translate("code"), 90),
                new TableColumn(Basic.bundle.translate("name"), 260),
                new TableColumn(Basic.bundle.translate("supply"), 80),
                new TableColumn(Basic.bundle.translate("received"), 80),
                new TableColumn(Basic.bundle.translate("difference"), 80) }) {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(int column) {
                // The code and name columns are text; supplied, received and difference are
                // BigDecimal, so the table can treat them as numbers.
                return column < 2 ? String.class : BigDecimal.class;
            }

            @Override
            public Object getValueAt(int row, int column) {
                // A row outside the model's range shows an empty string instead of failing.
                if (row < 0 || row >= getRowCount()) {
                    return "";
                }
                TraspasoDet det = getRow(row);
                switch (column) {
                    case 0: return det.getProduct().getCode();
                    case 1: return det.getProduct().getName();
                    // Null quantities show as 0.00, and values are rounded only for display; a
                    // supplied 3.456 shows as 3.46, but the stock movement uses the unrounded
                    // difference.
                    case 2: return scale(amount(det.getSupplied()));
                    case 3: return scale(amount(det.getReceived()));
                    // A line with 10 supplied and 7 received shows 3.00 here.
                    case 4: return scale(difference(det));
                    default: return null;
                }
            }
        };
        model.setRows(details);
        CashCutTable table = new CashCutTable();
        table.setModel(model);
        model.configureColumns(table);
        ActionButton reconcileButton = new ActionButton(Basic.bundle.translate("conciliate"));
        reconcileButton.addActionListener(e -> reconcile());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(reconcileButton);
        // The date is shown as dd/MM/yyyy HH:mm, or left blank when the transfer has none.
        ValueLabel header = new ValueLabel(Basic.bundle.translate("transfer") + " " + transfer.getId() + ", "
                + (transfer.getDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(transfer.getDate()))
                + ", " + Basic.bundle.translate("destination") + ": " + transfer.getDestination());
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(640, 300));
        getContentPane().setLayout(new BorderLayout(4, 4));
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(header, BorderLayout.SOUTH);
        pack();
    }

    private void reconcile() {
        // Any answer other than Yes, including closing the dialog, leaves the transfer untouched.
        if (JOptionPane.showConfirmDialog(this, Message.bundle.translate("conciliate the transfer?"),
                getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Warehouses are looked up before the persistence call, keyed by detail id, and only
            // for lines with a nonzero difference; lines with zero difference have no entry and
            // are skipped later, so no null warehouse reaches the ledger.
            Map<Integer, Almacen> warehouses = new HashMap<>();
            for (TraspasoDet det : details) {
                if (difference(det).signum() != 0) {
                    warehouses.put(det.getId(), DocumentNumber.findWarehouse(false, det.getProduct()));
                }
            }
            // The operation code and observation text are built once and shared by every movement
            // of this reconciliation.
            String operation = KardexDocumentType.TRANSFER_ADJUSTMENT.getCode();
            String observation = Basic.bundle.translate("transfer") + " " + transfer.getId() + " "
                    + Basic.bundle.translate("to") + " " + transfer.getDestination();
            AppContext.persistence.execute(em -> {
                Traspaso target = em.find(Traspaso.class, transfer.getId());
                // Only a "received" transfer can be reconciled; because the status becomes
                // "reconciled" in this same call, running it a second time fails here.
                if (!"received".equals(target.getStatus())) {
                    throw new BusinessException("the transfer is not received");
                }
                // Only the branch that sent the transfer may reconcile it.
                if (!AppContext.current.branch.equals(target.getSource())) {
                    throw new BusinessException("the transfer is from another branch");
                }
                for (TraspasoDet det : details) {
                    BigDecimal difference = difference(det);
                    Almacen warehouse = warehouses.get(det.getId());
                    // A positive difference puts the missing quantity back into stock: supplied 10
                    // and received 7 gives 3 in. A negative one takes the excess out: supplied 5
                    // and received 6 gives -1, and 1 is taken.
                    if (difference.signum() > 0) {
                        StockLedger.put(em, det.getProduct(), warehouse, difference, null, null,
                                KardexDocumentType.TRANSFER_ADJUSTMENT, operation, observation);
                    } else if (difference.signum() < 0) {
                        StockLedger.take(em, det.getProduct(), warehouse, difference.negate(), null,
                                KardexDocumentType.TRANSFER_ADJUSTMENT, operation, observation);
                    }
                }
                // The status is set on the entity loaded in this call, not on the transfer object
                // the frame was given.
                target.setStatus("reconciled");
            });
            // Runs only when the persistence call returns normally; it removes the list's selected
            // row and closes the frame.
            transferList.removeSelected();
            dispose();
        } catch (AppException ex) {
            // If an AppException occurs, the message is shown and the frame stays open so the user
            // can try again.
            ExMessage.show(this, ex);
        }
    }

    /** Lo surtido que no se recibio (negativa si se recibio de mas). */
    private static BigDecimal difference(TraspasoDet det) {
        // Null quantities count as zero, so a line with nothing supplied and 2 received gives -2.
        return amount(det.getSupplied()).subtract(amount(det.getReceived()));
    }

    private static BigDecimal amount(BigDecimal value) {
        // Lets a null supplied or received quantity take part in arithmetic as zero.
        return value == null ? BigDecimal.ZERO : value;
    }

    private static BigDecimal scale(BigDecimal value) {
        // Two decimals, HALF_UP; used only for the values shown in the table.
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
