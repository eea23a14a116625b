/*
 * The restaurant screen, built either for dining tables or for takeout orders. Its content pane is
 * a card layout: a "main" card holds the table selector and summary, or the takeout panel, and a
 * "bills" card holds the BillPanel. It handles callbacks from those panels and calls
 * RestaurantService, TakeoutService and WaiterService. Actions that create a bill, a takeout order
 * or a printout first ask for a waiter PIN. After a change it reloads the table or the takeout
 * list, depending on which mode was built.
 */
package com.fenvolio.bspos.billing;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.restaurant.domain.RestaurantWaiter;
import com.fenvolio.propsbs.restaurant.service.RestaurantException;
import com.fenvolio.propsbs.restaurant.service.RestaurantService;
import com.fenvolio.propsbs.restaurant.service.TakeoutService;
import com.fenvolio.propsbs.restaurant.service.WaiterService;
import com.fenvolio.propsbs.restaurant.service.model.Bill;
import com.fenvolio.propsbs.restaurant.service.model.SelectedOrder;
import com.fenvolio.propsbs.restaurant.service.model.TakeoutOrder;

/**
 * Pantalla del restaurante: las mesas (resumen de la mesa elegida, sus cuentas y el cambio de mesa) o los
 * pedidos para llevar; las cuentas se cobran en el {@link BillPanel}. El mesero se identifica con su PIN.
 */
public class RestaurantFrame extends JInternalFrame
        implements OrderSummaryPanel.SummaryListener, BillPanel.BillPanelListener, TakeoutPanel.TakeoutListener {

    private final RestaurantService service = new RestaurantService();
    /**
     * The branch is read once, when the frame is created.
     */
    private final int branchId = AppContext.current.branch.getId();
    /**
     * Switches between the "main" and "bills" cards.
     */
    private final CardLayout cards = new CardLayout();
    private final BillPanel billPanel = new BillPanel(service, this);
    private final JComboBox<Object> tableBox = new JComboBox<>();
    private final JComboBox<Object> targetBox = new JComboBox<>();
    /**
     * Each entry holds the table id at index 0 and the table name at index 1; both combo boxes
     * list the names in this order, so a combo index is also an index into this list.
     */
    private List<Object[]> tables;
    /**
     * Only one of summary and takeout is created, depending on the mode; the callbacks rely on
     * which one is non-null.
     */
    private OrderSummaryPanel summary;
    private TakeoutPanel takeout;

    /** @param takeoutOrders los pedidos para llevar; si no, las mesas */
    public RestaurantFrame(boolean takeoutOrders) throws AppException {
        super("", true, true, true, true);
        JPanel main = new JPanel(new BorderLayout());
        if (takeoutOrders) {
            takeout = new TakeoutPanel(new TakeoutService(), branchId, this);
            main.add(takeout);
            takeout.reload();
        } else {
            summary = new OrderSummaryPanel(this);
            tables = service.listTables(branchId);
            JPanel top = new JPanel();
            top.add(tableBox);
            top.add(new JLabel("move to"));
            top.add(targetBox);
            for (Object[] table : tables) {
                tableBox.addItem(table[1]);
                targetBox.addItem(table[1]);
            }
            // The listeners are added after the boxes are filled, so filling them does not trigger
            // loads; the first load happens just below.
            tableBox.addActionListener(e -> loadTable());
            targetBox.addActionListener(e -> loadTable());
            main.add(top, BorderLayout.NORTH);
            main.add(summary);
            loadTable();
        }
        getContentPane().setLayout(cards);
        getContentPane().add(main, "main");
        getContentPane().add(billPanel, "bills");
        pack();
    }

    private long tableId(int index) {
        // The id may be any Number type, so it is converted with longValue.
        return ((Number) tables.get(index)[0]).longValue();
    }

    /** Carga la mesa elegida en el resumen; la mesa destino solo se ofrece si es otra. */
    private void loadTable() {
        int table = tableBox.getSelectedIndex();
        int target = targetBox.getSelectedIndex();
        try {
            if (table >= 0) {
                // A move target is passed only when one is selected and differs from the current
                // table; selecting index 2 in both boxes passes null.
                summary.load(tableId(table), (String) tables.get(table)[1], target >= 0 && target != table ? tableId(target) : null,
                        service.listTableOrders(tableId(table)));
            }
        } catch (AppException e) {
            show(e);
        }
    }

    private void show(Exception e) {
        // Errors are shown through ErrorMessages.messageOf in a message dialog titled with the
        // frame's title.
        JOptionPane.showMessageDialog(this, ErrorMessages.messageOf(e), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /** Pide el PIN del mesero; null si se cancela. */
    private RestaurantWaiter askWaiter() throws AppException {
        WaiterPinDialog dialog = new WaiterPinDialog();
        dialog.setVisible(true);
        // Cancelling the PIN dialog returns null, and the caller then does nothing.
        if (!dialog.isConfirmed()) {
            return null;
        }
        // The PIN is hashed with Basics.getPasswordMD5 and looked up within the current company;
        // an unknown or inactive waiter raises UNKNOWN_PIN.
        RestaurantWaiter waiter = new WaiterService().findByPin(AppContext.current.company.getId(),
                Basics.getPasswordMD5(new String(dialog.getPin())));
        if (waiter == null || !waiter.getActive()) {
            throw new RestaurantException(RestaurantException.Error.UNKNOWN_PIN);
        }
        return waiter;
    }

    private void showBills() {
        cards.show(getContentPane(), "bills");
    }

    @Override
    public void onSubmit(List<SelectedOrder> orders) {
        try {
            RestaurantWaiter waiter = askWaiter();
            if (waiter != null) {
                // The bill is created in the waiter's name; the table is then reloaded and the
                // bills card shown.
                service.createBill(waiter.getId(), orders);
                loadTable();
                onBills();
            }
        } catch (AppException e) {
            show(e);
        }
    }

    @Override
    public void onBills() {
        // Uses the summary's table id and the name selected in tableBox, so it works only in table
        // mode.
        billPanel.loadAccounts(summary.getTableId(), (String) tableBox.getSelectedItem());
        showBills();
    }

    @Override
    public void onReprint() {
        try {
            MainFrame.cashDrawer.printKitchenTicket(summary.getTableId(), (String) tableBox.getSelectedItem());
        } catch (AppException e) {
            show(e);
        }
    }

    @Override
    public void onMoveTable(long tableId, long groupId) {
        try {
            // After the move, selecting the target table in tableBox fires its listener, which
            // reloads the summary.
            service.moveTable(tableId, groupId);
            tableBox.setSelectedIndex(targetBox.getSelectedIndex());
        } catch (AppException e) {
            show(e);
        }
    }

    @Override
    public void onAdjust(long orderId, BigDecimal total) {
        try {
            // Only the service is updated here; the list is not reloaded.
            service.adjustOrder(orderId, total);
        } catch (AppException e) {
            show(e);
        }
    }

    /** Solo imprime la cuenta un mesero que puede imprimir cuentas. */
    @Override
    public boolean canPrint(Bill bill) {
        try {
            RestaurantWaiter waiter = askWaiter();
            // A waiter without bill-printing permission gets CANT_PRINT, which is shown, and the
            // method returns false; a cancelled PIN also returns false, without a message.
            if (waiter != null && !waiter.getPrintBill()) {
                throw new RestaurantException(RestaurantException.Error.CANT_PRINT, waiter.getName());
            }
            return waiter != null;
        } catch (AppException e) {
            show(e);
            return false;
        }
    }

    @Override
    public boolean acceptPayment(Bill bill, PaymentPanel.Payment payment) {
        try {
            // The bill's version is passed with the amount; any AppException is shown and reported
            // as a refused payment.
            service.payBill(bill.getId(), bill.getVersion(), payment.getAmount());
            return true;
        } catch (AppException e) {
            show(e);
            return false;
        }
    }

    @Override
    public void onBillChanged() {
        // Reloads whichever view this frame was built with.
        if (takeout != null) {
            takeout.reload();
        } else {
            loadTable();
        }
    }

    @Override
    public void onClose() {
        // Refreshes the main view before switching back to it.
        onBillChanged();
        cards.show(getContentPane(), "main");
    }

    @Override
    public void onNewOrder() {
        try {
            RestaurantWaiter waiter = askWaiter();
            if (waiter != null) {
                // The new takeout order belongs to the current branch and the waiter who gave the
                // PIN, and the list is reloaded to show it.
                new TakeoutService().createOrder(branchId, waiter.getId());
                takeout.reload();
            }
        } catch (AppException e) {
            show(e);
        }
    }

    /** Abre la cuenta del pedido; si aun no tiene, la hace a nombre del mesero que da su PIN. */
    @Override
    public void onOpen(TakeoutOrder order) {
        try {
            Long billId = order.getBillNumber();
            // The PIN is asked for only when the order has no bill yet; if it is cancelled, billId
            // stays null and nothing opens.
            RestaurantWaiter waiter = billId == null ? askWaiter() : null;
            if (waiter != null) {
                billId = service.createBill(waiter.getId(), List.of(new SelectedOrder(order.getId())));
            }
            if (billId != null) {
                // Opens the bills card with this order's bill selected.
                billPanel.loadAccountsSelecting(order.getId(), takeout.orderNumberText(order.getOrderNumber()), billId);
                showBills();
            }
        } catch (AppException e) {
            show(e);
        }
    }

    @Override
    public void onBack() {
        // Leaving the takeout panel closes the whole frame.
        doDefaultCloseAction();
    }
}
