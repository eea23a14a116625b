/*
 * Order-taking sale window that drives an OrderManager from the form: prepareNewSale opens an
 * order with delivery date, seller, client and price list, the row editing hooks pass each change
 * to the manager and then call refreshSale, and pay closes the order, prints it and resets the
 * window. Both constructors hand a fresh OrderManager to the superclass, and saleHandler casts the
 * inherited sale field back to that type. The menu bar adds whole-order discount actions that pass
 * a login permission check and a discount limit check. Subclasses only choose the view panel and
 * the quantity and observation dialogs.
 */
package com.fenvolio.bspos.orders2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.credit.CustomerBalancePanel;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.login.UserLoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment.SaleWindow;
import com.fenvolio.bspos.payment.TicketView;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.propsbs.logic.order.OrderManager;
import com.fenvolio.propsbs.persist.Bebida;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.TomaPedidoDet;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public abstract class BaseSaleWindow extends SaleWindow {

    /**
     * Created in setupForm and reused by prepareNewSale whenever a seller has to be picked.
     */
    private UserLoginDialog userDialog;

    /**
     * Field initializers run after the super constructor returns, so this cast reads whatever sale
     * holds at that point.
     */
    private OrderManager saleHandler = (OrderManager) sale;
    /**
     * Sent to the manager's close as the "request" entry when paying.
     */
    private Boolean request;

    /**
     * Starts with no loaded order and keeps isRequest for pay.
     */
    public BaseSaleWindow(Boolean isRequest, SaleDialogView viewSale) {
        super(new OrderManager(AppContext.session), viewSale);
        this.request = isRequest;
    }

    /**
     * Loads an existing order into the manager and preselects its client, so the window opens on
     * that order.
     */
    public BaseSaleWindow(TomaPedidoDet tomaPedido, SaleDialogView viewSale) {
        super(new OrderManager(tomaPedido, AppContext.session), viewSale);
        saleHandler.load(tomaPedido);
        clientSelector.setClient(tomaPedido.getClient());
    }

    @Override
    protected void setupForm() {
        // Credit and client detail fields are hidden for orders, the price field and status label
        // get fixed captions, and the search option comes from session settings.
        form.getCreditField().setVisible(false);
        form.getClientNameField().setVisible(false);
        form.getClientAddressField().setVisible(false);
        form.getPriceField().setText("save");
        form.getStatusLabel().setText("deliver");
        searcher.setOption(AppContext.session.settings.getSearchOption());
        userDialog = new UserLoginDialog();
    }

    @Override
    protected BaseTableModel createLineModel() {
        return new OrderDetailTableModel();
    }

    @Override
    protected void pay() {
        HashMap params;
        boolean disposable, isTicketPrintFormat;
        try {
            
            // If the typed date cannot be committed, the exception is ignored and the date read
            // below is whatever value the field still holds.
            try {
                form.getDateField().commitEdit();
            } catch (ParseException ex) {
            }
            
            // The keys are the names the manager's close reads, and the raw HashMap carries values
            // of mixed types.
            params = new HashMap();
            params.put("request", request);
            params.put("deliver date", form.getDateField().getValue());
            params.put("client", clientSelector.getClient());
            params.put("price list", form.getDiscountField().getSelectedItem());
            // If close throws, the inner try is never entered, so the sale is neither cleared nor
            // disposed and the error goes to the outer handler.
            saleHandler.close(params);

            // Captured before printing so that the finally block can decide whether to close the
            // window, whatever printing does.
            disposable = saleHandler.getLoadedOrder() != null;

            try {
                // Example: "ticket" prints in ticket format, "letter" prints in full-page format,
                // and any other setting asks the user, where Yes means ticket.
                switch (AppContext.session.printing.getPrintFormat()) {
                    case "ticket":
                        isTicketPrintFormat = true;
                        break;
                    case "letter":
                        isTicketPrintFormat = false;
                        break;
                    default:
                        isTicketPrintFormat = JOptionPane.showConfirmDialog(rootPane,
                            Message.INSTANCE.get("sure ticket format"),
                            Message.INSTANCE.get("print type"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                        break;
                }

                try {
                    // imprime la docuement describe por la venta actual
                    MainFrame.cashDrawer.printSale(isTicketPrintFormat, true, AppContext.session.settings.getSalePrinter(), saleHandler.getCurrent());
                } catch (Exception ex) {
                    // The error is logged rather than rethrown, so a failing sale printer does not
                    // stop the bar and kitchen tickets below.
                    Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                }

                // Station tickets print only when printing ports are configured and the sale maps
                // to a Bebida record, and each station prints only if the order holds items for
                // it.
                if (AppContext.session.printing.getPorts() != null) {
                    Bebida bebida = Bebida.fromSale(saleHandler.getCurrent());
                    if (bebida != null) {
                        if (saleHandler.hasBarItems()) {
                            // The bar and kitchen calls differ only in the leading flag (true
                            // here, false for the kitchen) and in the printer they target.
                            MainFrame.cashDrawer.printOrder(true, AppContext.session.settings.getBarPrinter(), bebida.getId());
                        }
                        if (saleHandler.hasKitchenItems()) {
                            MainFrame.cashDrawer.printOrder(false, AppContext.session.settings.getKitchenPrinter(), bebida.getId());
                        }
                        if (saleHandler.hasSplitItems()) {
                            MainFrame.cashDrawer.printSale(false, true, AppContext.session.settings.getSplitPrinter(), bebida.getId());
                        }
                    }
                }
            } finally {
                // Runs even if station printing throws, so every successfully closed order resets
                // the window, and windows whose manager reports a loaded order are then closed.
                clearSale();
                if (disposable) {
                    dispose();
                }
            }

        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected void confirmSale() {
        try {
            // Without an open sale nothing happens; the manager confirms before the superclass
            // confirmation runs, so a manager failure skips the superclass step.
            if (saleHandler.getCurrent() != null) {
                saleHandler.confirm();
                super.confirmSale();
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected void saveDocumentObservation(String observation) {
        try {
            saleHandler.setObservation(observation);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected ItemValue addLine(ItemKey itemKey) throws AppException {
        // The manager resolves the key to a line item, and the cast expects it to return an
        // ItemValue.
        return (ItemValue) saleHandler.getItem(itemKey);
    }

    @Override
    protected void setRowObservation(String text, ItemValue item) throws AppException {
        // Each row editor below updates the manager first and then refreshes, so the table and
        // totals show the manager's recalculated values.
        saleHandler.setItemObservation(text, item);
        refreshSale();
    }

    @Override
    protected void setRowQuantity(BigDecimal value, ItemValue item) throws AppException {
        saleHandler.setItemQuantity(value, item);
        refreshSale();
    }

    @Override
    protected void setRowPrice(BigDecimal value, ItemValue item) throws AppException {
        saleHandler.setItemPrice(value, item);
        refreshSale();
    }

    @Override
    protected void applyRowDiscount(boolean isDiscount, BigDecimal value, ItemValue item) throws AppException {
        saleHandler.setItemDiscount(isDiscount, value, item);
        refreshSale();
    }

    @Override
    protected void clearRowDiscount(ItemValue item) throws AppException {
        saleHandler.removeItemDiscount(item);
        refreshSale();
    }

   @Override
    protected void prepareNewSale() throws AppException {
        HashMap params;
        Usuario vendeddor = null;
        
        // A seller is chosen only for the ticket form with the restaurant module enabled;
        // otherwise "employee take" is sent as null.
        boolean resmode = AppContext.modules.isEnabled("business restaurant");
        if ((form instanceof TicketView) && resmode) {

            if (AppContext.session.settings.isUserSelectionRequired()) {
                // getUser is read right after the dialog returns, and an empty selection aborts
                // before any order is opened.
                userDialog.setVisible(true);
                if (userDialog.getUser() == null) {
                    throw new AppException(Message.INSTANCE.get("select user"));
                }
                
                vendeddor = userDialog.getUser();                                
            } else {
                // When selection is not required, the logged-in session user becomes the seller.
                vendeddor = AppContext.session.user;
            }            
        }

        params = new HashMap();
        params.put("deliver date", form.getDateField().getValue());
        params.put("employee take", vendeddor);
        
        params.put("client", clientSelector.getClient());
        params.put("price list", form.getDiscountField().getSelectedItem());
        // Opens the new order with the same date, client and price-list keys that pay later sends
        // to close.
        saleHandler.open(params);
    }

    @Override
    protected void onPaymentPlanSelected() {
    }

    @Override
    protected void printDocument() {
    }

    @Override
    protected Color getBackgroundColor() {
        return new Color(0xc7f9cc);
    }

    @Override
    protected Color getBorderColor() {
        return AppContext.session.settings.getAccentColor();
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
        // With no client, the amount field keeps its current visibility; otherwise it shows only
        // when the client has credit.
        Cliente cliente = clientSelector.getClient();
        if (cliente != null) {
            try {
                boolean hasCredit = Venta.hasCredit(cliente);
                form.getAmountField().setVisible(hasCredit);
            } catch (AppException ex) {
                ExMessage.show(rootPane, ex);
            }
        }
    }

    @Override
    public void onIdEntered(Integer pedido) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void onSpecialAction() {
        // The same path serves as the permission key, the frame id and the translated label in the
        // denial message.
        String path = "sales->client->credits";
        try {
            if (AppContext.session.permissions.hasAccess(path)) {
                // An already open credits frame is brought forward, and a new balance panel for
                // the selected client opens only when none is active.
                if (!MainFrame.activateFrame(path)) {
                    MainFrame.openFrame(new CustomerBalancePanel(clientSelector.getClient()), path);
                }
            } else {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("not permission to") + ": " + MainFrame.translatePath(path));
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
        // Runs after every outcome, including denial or error, so the amount field is hidden once
        // this action has been used.
        form.getAmountField().setVisible(false);
    }

    @Override
    protected JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu operaciones = new JMenu("operations");
        operaciones.setFont(FontSettings.MENU_FONT);
        JMenuItem discountItem = new JMenuItem("discount");
        discountItem.setFont(FontSettings.MENU_FONT);
        operaciones.add(discountItem);
        // Alt+D applies an order discount, and Ctrl+Alt+D below removes it.
        discountItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK));
        discountItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                applyDiscount5();
            }
        });
        JMenuItem removeDiscountItem = new JMenuItem("take off discount");
        removeDiscountItem.setFont(FontSettings.MENU_FONT);
        operaciones.add(removeDiscountItem);
        removeDiscountItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK | ActionEvent.CTRL_MASK));
        removeDiscountItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                removeDiscount5();
            }
        });
        menuBar.add(operaciones);
        return menuBar;
    }

    private void applyDiscount5() {
        try {
            // The discount actions do nothing until a sale is open.
            if (saleHandler.getCurrent() == null) {
                return;
            }

            DiscountDialog discountDialog = new DiscountDialog();
            discountDialog.setVisible(true);
            // Built before acceptance is checked and passed to hasPermission as the description of
            // what is being authorized. For order 12 with percent and value 10 it reads "<order>
            // ID:12, <discount>, %: 10", with the bracketed words translated.
            String permissionKey = Basic.INSTANCE.get("order")
                    + " ID:" + saleHandler.getId()
                    + ", " + Basic.INSTANCE.get("discount")
                    + ", " + (discountDialog.isPercentSelected() ? "%" : "$")
                    + ": " + discountDialog.getDiscountValue();

            if (!discountDialog.isAccepted()) {
                return;
            }
            // A cancelled dialog or a failed authorization returns silently; only the limit check
            // below reports to the user.
            if (!LoginDialog.hasPermission(permissionKey, "on sale, make discount")) {
                return;
            }

            // The session's discount limits decide whether this type and amount are allowed; if
            // so, the manager applies the discount and the view refreshes.
            if (AppContext.session.permissions.canDiscount(discountDialog.isPercentSelected(), discountDialog.getDiscountValue(), null)) {
                saleHandler.setDiscount(true, discountDialog.getDiscountValue());
                refreshSale();
            } else {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("have not allowed this percentage"));
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void removeDiscount5() {
        try {
            if (saleHandler.getCurrent() == null) {
                return;
            }
            saleHandler.removeDiscount();
            refreshSale();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
}
