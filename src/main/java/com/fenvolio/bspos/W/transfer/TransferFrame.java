/*
 * Receives a transfer sent to this branch: it lists each product's supplied quantity and lets the
 * user edit the received quantity, which starts at the supplied amount. On confirmation, a single
 * persistence call checks the stored transfer's status and destination and writes each line's
 * received quantity. The same call puts every positive quantity into the branch warehouse and
 * marks the transfer received with the current user and time. Edits live in the received map,
 * keyed by the same detail objects the table shows, until that call stores them. On success the
 * transfer leaves the list that opened the frame, and the frame closes.
 */
package com.fenvolio.bspos.W.transfer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import com.fenvolio.propsbs.persist.Usuario;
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
 * Recepcion de un traspaso enviado a la sucursal ("sent"): muestra lo surtido por producto, deja capturar lo
 * recibido (por omision, lo surtido) y al recibir mete lo recibido al almacen de la sucursal (kardex
 * "receive"), marca el traspaso "received" con quien lo recibe y cuando, y lo quita de la lista que lo abrio.
 */
public class TransferFrame extends FormFrame {

    private static final long serialVersionUID = 1L;

    private final Traspaso transfer;
    private final TransferDialog transferList;
    private final List<TraspasoDet> details = new ArrayList<>();
    /** Lo recibido por renglon; empieza en lo surtido. */
    private final Map<TraspasoDet, BigDecimal> received = new HashMap<>();
    /**
     * Kept as a field so the anonymous model's overrides can reach the received map for both
     * display and edits.
     */
    private final BaseTableModel model;

    public TransferFrame(Traspaso transfer, TransferDialog transferList) throws AppException {
        this.transfer = transfer;
        this.transferList = transferList;
        // Loads the transfer by id and copies its detail rows, which become both the table rows
        // and the map keys.
        AppContext.persistence.execute(em -> {
            details.addAll(em.find(Traspaso.class, transfer.getId()).getDetails());
        });
        // Every detail gets an entry here, so received.get never returns null later; a null
        // supplied quantity starts as zero.
        for (TraspasoDet det : details) {
            received.put(det, det.getSupplied() == null ? BigDecimal.ZERO : det.getSupplied());
        }
        model = new BaseTableModel(new TableColumn[] {
                new TableColumn(Basic.bundle.translate("code"), 90),
                new TableColumn(Basic.bundle.translate("name"), 260),
                new TableColumn(Basic.bundle.translate("supply"), 80),
                new TableColumn(Basic.bundle.translate("received"), 80) }) {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(int column) {
                // Code and name are text; the two quantity columns are BigDecimal.
                return column < 2 ? String.class : BigDecimal.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the received column can be edited.
                return column == 3;
            }

            @Override
            public Object getValueAt(int row, int column) {
                // A row outside the model's range shows an empty string.
                if (row < 0 || row >= getRowCount()) {
                    return "";
                }
                TraspasoDet det = getRow(row);
                switch (column) {
                    case 0: return det.getProduct().getCode();
                    case 1: return det.getProduct().getName();
                    // A null supplied quantity shows as an empty cell, while received always has a
                    // value; both are shown rounded to two decimals, HALF_UP.
                    case 2: return det.getSupplied() == null ? null : det.getSupplied().setScale(2, RoundingMode.HALF_UP);
                    case 3: return received.get(det).setScale(2, RoundingMode.HALF_UP);
                    default: return null;
                }
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                // Only a non-negative BigDecimal is stored; a negative value or any other type is
                // ignored, and the cell keeps its previous quantity.
                if (column == 3 && value instanceof BigDecimal && ((BigDecimal) value).signum() >= 0) {
                    received.put(getRow(row), (BigDecimal) value);
                }
            }
        };
        model.setRows(details);
        CashCutTable table = new CashCutTable();
        table.setModel(model);
        model.configureColumns(table);
        ActionButton receiveButton = new ActionButton(Basic.bundle.translate("receive"));
        receiveButton.addActionListener(e -> receive());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(receiveButton);
        // The header shows the id, the date as dd/MM/yyyy HH:mm (blank when null) and the source
        // branch.
        ValueLabel header = new ValueLabel(Basic.bundle.translate("transfer") + " " + transfer.getId() + ", "
                + (transfer.getDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(transfer.getDate())) + ", "
                + Basic.bundle.translate("source") + ": " + transfer.getSource());
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(560, 300));
        getContentPane().setLayout(new BorderLayout(4, 4));
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(header, BorderLayout.SOUTH);
        pack();
    }

    private void receive() {
        // Any answer other than Yes leaves the transfer as it was.
        if (JOptionPane.showConfirmDialog(this, Message.bundle.translate("receive the transfer?"),
                getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Every line gets a warehouse before the persistence call, keyed by detail id, even
            // when the quantity received is zero.
            Map<Integer, Almacen> warehouses = new HashMap<>();
            for (TraspasoDet det : details) {
                warehouses.put(det.getId(), DocumentNumber.findWarehouse(false, det.getProduct()));
            }
            // The user and the observation text are captured before the persistence call and used
            // by all the lines.
            Usuario user = AppContext.current.user;
            String observation = Basic.bundle.translate("transfer") + " " + transfer.getId() + " "
                    + Basic.bundle.translate("from") + " " + transfer.getSource();
            AppContext.persistence.execute(em -> {
                Traspaso target = em.find(Traspaso.class, transfer.getId());
                // Only a "sent" transfer can be received; since it becomes "received" in this same
                // call, a second attempt stops here.
                if (!"sent".equals(target.getStatus())) {
                    throw new BusinessException("the transfer was already received");
                }
                // Only the destination branch may receive the transfer.
                if (!AppContext.current.branch.equals(target.getDestination())) {
                    throw new BusinessException("the transfer is for another branch");
                }
                for (TraspasoDet det : details) {
                    // Each line is reloaded by id, so the captured quantity is written to the
                    // stored detail rather than to the copy the table shows.
                    TraspasoDet stored = em.find(TraspasoDet.class, det.getId());
                    BigDecimal quantity = received.get(det);
                    // The received quantity is stored even when it is zero; only a positive
                    // quantity creates a stock entry. For example, supplied 10 and received 7
                    // stores 7 and puts 7 into the warehouse, and the missing 3 is settled later
                    // when the source branch reconciles.
                    stored.setReceived(quantity);
                    if (quantity.signum() > 0) {
                        StockLedger.put(em, stored.getProduct(), warehouses.get(det.getId()), quantity, null,
                                null, KardexDocumentType.RECEIVE, KardexDocumentType.RECEIVE.getCode(), observation);
                    }
                }
                // The status, the receiving user and the current time are set on the transfer
                // loaded in this call.
                target.setStatus("received");
                target.setReceived(user);
                target.setReceivedDate(new Date());
            });
            // Runs only after the persistence call returns; it removes the list's selected row and
            // closes the frame.
            transferList.removeSelected();
            dispose();
        } catch (AppException ex) {
            // If an AppException occurs, the message is shown and the frame stays open with the
            // captured quantities.
            ExMessage.show(this, ex);
        }
    }
}
