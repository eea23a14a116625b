/*
 * Sale window for layaways: each line edit, document discount and observation is forwarded to a
 * LayawayService, which is held both in the inherited sale field and in layawayService. One
 * constructor starts a blank layaway whose expiry lies a configured number of days ahead. The
 * other wraps an existing Apartado, fills the form through loadApartado and then calls beginEdit.
 * The editing flag selects the path in pay and print. A new layaway collects a first payment, is
 * saved, has its payments recorded through SeparateCancel, may get a payment plan and is printed.
 * An edited one is only saved, and then the window closes.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.payment.SaleWindow;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.PlanPago;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsbs.process.layaway.SeparateCancel;
import com.fenvolio.propsbs.service.layaway.LayawayService;
import com.fenvolio.propsbs.stock.InsufficientStockException;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public abstract class LayawayFormBase extends SaleWindow {

    /**
     * Hides the credit, info, client address and change widgets and points the product searcher at
     * the store's warehouse and configured search option.
     */
    @Override
    protected void setupForm() {

        form.getPriceField().setText("save");
        form.getCreditField().setVisible(false);
        form.getInfoPanel().setVisible(false);
        form.getClientAddressField().setVisible(false);

        form.getChangeLabel().setVisible(false);
        form.getChangeField().setVisible(false);

        searcher.setWarehouse(AppContext.instance.store.getWarehouse());
        searcher.setSearchOption(AppContext.instance.settings.getSearchOption());
    }

    @Override
    protected PriceUpdater createQuantityDialog() {
        return new AmountInputDialog();
    }

    @Override
    protected PromptDialog createObservationDialog() {
        return new LabelInputDialog();
    }

    /**
     * The line table uses LayawayDetailModel, so the rows handed to lines.setRows in loadApartado
     * must be ApartadoDet objects, which its getValueAt casts.
     */
    @Override
    protected BaseTableModel createLineModel() {
        return new LayawayDetailModel();
    }

    /**
     * True while the window works on an Apartado that already exists. The second constructor and
     * loadApartado set it, pay and print read it, and the edit branch of pay clears it after
     * saving.
     */
    private boolean editing;
    /**
     * Same object as the inherited sale field, cast once so the layaway-only methods can be
     * reached. Each constructor assigns it only after sale holds its final service.
     */
    private LayawayService layawayService;

    public LayawayFormBase(SaleDialogView form) throws AppException {
        super(new LayawayService(AppContext.instance), form);

        editing = false;

        //Seleccionar plan de financiamiento de la tienda
        CatPlanFinanciamiento plan = AppContext.instance.store.getFinancingPlan();
        // Without a store financing plan the tax combo keeps its current selection before
        // onPaymentPlanSelected runs.
        if (plan != null) {
            form.getTaxField().setSelectedItem(plan);
        }

        onPaymentPlanSelected();

        layawayService = (LayawayService) sale;
        // For a new layaway the expiry date is not typed by the user; it is filled from settings
        // just below.
        form.getDateField().setEnabled(false);

        //Configurar fecha predeterminada de vencimiento del apartado
        Calendar cal = Calendar.getInstance();
        // Calendar.add carries over month and year ends. For example, with getLayawayDays()
        // returning 30, a layaway started on the 20th of a 31-day month expires on the 19th of the
        // next month.
        cal.add(Calendar.DAY_OF_YEAR, AppContext.instance.settings.getLayawayDays());
        form.getDateField().setValue(cal.getTime());

        // loadApartado returns at once when the service holds no Apartado, so for a fresh service
        // this call changes nothing.
        loadApartado();
    }

    /**
     * The superclass is built with a fresh service, and sale is then replaced with a service
     * wrapping the given Apartado before layawayService is cast. From that point every call works
     * on that document.
     */
    public LayawayFormBase(Apartado apartado, SaleDialogView form) throws AppException {
        super(new LayawayService(AppContext.instance), form);
        editing = true;

        CatPlanFinanciamiento plan = AppContext.instance.store.getFinancingPlan();
        if (plan != null) {
            form.getTaxField().setSelectedItem(plan);
        }

        onPaymentPlanSelected();

        // Replacing sale must come before the cast on the next line, or layawayService would point
        // at the blank service passed to super.
        sale = new LayawayService(apartado, AppContext.instance);
        layawayService = (LayawayService) sale;
        form.getOptionsPanel().setActive(false);
        // When editing, the options panel is deactivated and the total field hidden.
        form.getTotalField().setVisible(false);

        // loadApartado throws AppException unless the status is "in force". In that case
        // construction fails and beginEdit is never reached.
        loadApartado();
        layawayService.beginEdit();
    }

    /**
     * Supplies the dialog for the first payment. pay passes the minimum (or zero) as total, true
     * for printSaleNote, the layaway total as price, and the selected client.
     */
    protected abstract PaymentDialog createPaymentDialog(BigDecimal total, boolean printSaleNote, BigDecimal price, SaleContext clientContext);

    @Override
    protected void pay() {

        PaymentDialog payForm;

        try {
            try {
                // Commits the typed expiry so getValue returns what is shown. A ParseException is
                // only logged, and the last committed value is used.
                form.getDateField().commitEdit();
            } catch (ParseException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }

            // With payment plans enabled, a period must be chosen before anything is saved.
            if (AppContext.instance.settings.usesPaymentPlans() && form.getPaymentField().getSelectedItem() == null) {
                JOptionPane.showMessageDialog(null, Message.messageTexts.translate("select a period"));
                return;
            }

            //Guardar datos
            HashMap params = new HashMap();
            params.put("expires", form.getDateField().getValue());
            params.put("client", clientSelector.getClient());
            params.put("price list", form.getDiscountField().getSelectedItem());

            if (!editing) {
                BigDecimal price = layawayService.getSummary().getTotal();
                BigDecimal min = layawayService.getMinimumPayment(price);

                // When settings do not require a minimum payment, the dialog opens with zero
                // instead of the computed minimum.
                if (!AppContext.instance.settings.requiresMinimumPayment()) {
                    min = BigDecimal.ZERO;
                }
                payForm = createPaymentDialog(min, true, price, clientSelector.getClient());

                payForm.setVisible(true);

                // Cancelling the payment dialog leaves nothing saved, because save runs only after
                // acceptance.
                if (!payForm.isAccepted()) {
                    return;
                }
                
                // The layaway is saved before SeparateCancel runs, so the payment is applied to
                // the Apartado as returned by getApartado after saving.
                layawayService.save( params );

                try {
                    // SeparateCancel takes the document and the dialog's payment and returns the
                    // Pago records. Each of these is printed as a receipt further down.
                    List<Pago> pagos = new SeparateCancel(layawayService.getApartado(), payForm.getPayment(), AppContext.instance).execute();

                    PlanPago planPago = null;

                    if (AppContext.instance.settings.usesPaymentPlans()) {
                        String period = null;

                        // The period follows the combo index: 1 is week, 2 is biweek and 3 is
                        // month. Index 0 or any other index leaves period null, and
                        // createPaymentPlan receives it as is.
                        switch (form.getPaymentField().getSelectedIndex()) {
                            case 1:
                                period = "week";
                                break;
                            case 2:
                                period = "biweek";
                                break;
                            case 3:
                                period = "month";
                                break;

                        }

                        CatPlanFinanciamiento catPlan = (CatPlanFinanciamiento) form.getTaxField().getSelectedItem();
                        // The plan amount is recomputed from the same total with
                        // getMinimumPayment, whatever requiresMinimumPayment says.
                        BigDecimal snp = layawayService.getMinimumPayment(price);

                        planPago = layawayService.createPaymentPlan(snp, period, catPlan);
                    }

                    boolean ticket;
                    // "ticket" and "letter" fix the print format. Any other setting asks the
                    // cashier, and a yes answer means ticket.
                    switch (AppContext.instance.settings.getPrintFormat()) {
                        case "ticket":
                            ticket = true;
                            break;
                        case "letter":
                            ticket = false;
                            break;
                        default:
                            ticket = JOptionPane.showConfirmDialog(rootPane, Message.messageTexts.translate("sure ticket format"),
                                    Message.messageTexts.translate("print type"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                            break;
                    }

                    // The drawer opens only when the option is enabled; the printing below happens
                    // either way.
                    if (AppContext.options.isEnabled("open cash drawer")) {
                        MainFrame.cashDrawer.openDrawer();
                    }

                    //Imprimir nota de apartado
                    MainFrame.cashDrawer.printLayaway(ticket, layawayService.getApartado());

                    //Imprimir recibos
                    for (Pago pago : pagos) {
                        MainFrame.cashDrawer.printReceipt(true, false, payForm.getPaymentMethod(), pago, layawayService.getClient());
                    }

                    //Imprimir plan de pagos
                    if (planPago != null) {
                        // The payment plan is printed only after a separate confirmation, and it
                        // uses the same format chosen above.
                        if (JOptionPane.showConfirmDialog(rootPane, Message.messageTexts.translate("print payment plan"),
                                Message.messageTexts.translate("payment plan"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            MainFrame.cashDrawer.printPaymentPlan(ticket, planPago);
                        }
                    }
                } 
                finally {
                    // In finally, the form is reset after the layaway is saved even if recording
                    // payments or printing throws. Such an AppException still reaches the outer
                    // catch blocks.
                    clearSale();
                }

            } else {

                // The edit path opens no payment dialog: it saves the params, resets the form,
                // clears editing and closes the window.
                layawayService.save( params );
                clearSale();
                editing = false;
                dispose();
            }

        } catch (InsufficientStockException ex) {
            // The message arguments are the product code and name plus the available quantity at
            // two decimals. For example, 3.456 is shown as "3.46".
            ExMessage.showFormattedError(rootPane, ex, new Object[]{ex.getProduct().getCode() + " " + ex.getProduct().getName(), ex.getAvailableQuantity().setScale(2, RoundingMode.HALF_UP).toString()});
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }

    }

    /**
     * For a new layaway, the Apartado is persisted first so there is a stored version to print,
     * and nothing happens when none exists yet. When editing, printing goes through pay, which
     * saves and closes.
     */
    @Override
    protected void print() {
        try {
            if (!editing) {

                //Guardar una versión inicial del apartado para poder imprimir
                if (layawayService.getApartado() != null) {
                    layawayService.persist();
                    super.print();
                }
            } else {
                this.pay();
            }

        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }

    }

    /**
     * Does nothing here; layaway documents are printed through the cash drawer inside pay.
     */
    @Override
    protected void printDocument() {
    }

    @Override
    protected void saveDocumentObservation(String observation) {
        try {
            layawayService.setObservation(observation);
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

    /**
     * Row operations only forward to the service, which keeps the line data. The result of addItem
     * is cast to ItemValue, the key type the row setters take.
     */
    @Override
    protected ItemValue addLine(ItemKey key) throws AppException {
        return (ItemValue) layawayService.addItem(key);
    }

    @Override
    protected void setRowObservation(String observation, ItemValue lineKey) throws AppException {
        layawayService.setItemObservation(observation, lineKey);
    }

    @Override
    protected void setRowQuantity(BigDecimal quantity, ItemValue lineKey) throws AppException {
        layawayService.setItemQuantity(quantity, lineKey);
    }

    @Override
    protected void setRowPrice(BigDecimal price, ItemValue lineKey) throws AppException {
        layawayService.setItemPrice(price, lineKey);
    }

    @Override
    protected void applyRowDiscount(boolean percent, BigDecimal amount, ItemValue lineKey) throws AppException {
        layawayService.applyItemDiscount(percent, amount, lineKey);
    }

    @Override
    protected void clearRowDiscount(ItemValue lineKey) throws AppException {
        layawayService.removeItemDiscount(lineKey);
    }

    /**
     * Builds the same expiry, client and price list parameters as pay and initializes the service
     * with them.
     */
    @Override
    protected void prepareNewSale() throws AppException {
        HashMap params = new HashMap();
        params.put("expires", form.getDateField().getValue());
        params.put("client", clientSelector.getClient());
        params.put("price list", form.getDiscountField().getSelectedItem());
        layawayService.initialize(params);
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected Color getBackgroundColor() {
        return new Color(204, 204, 255);
    }

    @Override
    protected Color getBorderColor() {
        return null;
    }

    /**
     * Fills the form from the service's Apartado: client, an id label such as "#: 12", price list,
     * expiry, payment period and lines. refreshSale then redraws the totals. Only documents with
     * status "in force" are accepted.
     */
    private void loadApartado() throws AppException {
        Apartado apartado = layawayService.getApartado();
        if (apartado == null) {
            return;
        }

        if (!apartado.getStatus().equals("in force")) {
            throw new AppException("document is not active");
        }
        
        editing = true;
        clientSelector.setClient(apartado.getClient());
        form.getClientLabel().setText("#: " + apartado.getId());

        form.getDiscountField().setSelectedItem(apartado.getPriceList());
        form.getDateField().setValue(apartado.getExpiration());

        if (apartado.getPaymentPlan() != null) {
            // The stored period key, such as "week", is translated before selection, so the
            // payment combo has to hold the translated text for the match to take effect.
            form.getPaymentField().setSelectedItem(Inside.insideTexts.translate(apartado.getPaymentPlan().getPeriod()));
        }

        lines.setRows(apartado.getDetails());
        refreshSale();
    }

    /**
     * Builds a single "operations" menu with two entries: discount on Alt+D and take off discount
     * on Ctrl+Alt+D. Both act on the whole layaway through applyDiscount4 and removeDiscount4.
     */
    @Override
    protected JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu;
        JMenuItem menuItem;

        menu = new JMenu("operations");
        menu.setFont(FontSettings.defaultFont);
        //Descuentos :
        menuItem = new JMenuItem("discount");
        menuItem.setFont(FontSettings.defaultFont);
        menu.add(menuItem);
        //Asignar atajo 
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK));

        //asignar Listener
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applyDiscount4();
            }
        });

        menuItem = new JMenuItem("take off discount");
        menuItem.setFont(FontSettings.defaultFont);
        menu.add(menuItem);
        // ALT_MASK and CTRL_MASK are distinct bits, so adding them gives the same mask as OR-ing
        // them.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK + InputEvent.CTRL_MASK));

        //asignar Listener
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeDiscount4();
            }
        });

        menuBar.add(menu);
        return menuBar;
    }

    /**
     * Order of checks: with no Apartado nothing happens. Otherwise the dialog is shown,
     * hasPermission is asked next, then the dialog's acceptance is checked, then the store
     * discount policy. Only after all of these is the discount applied and the sale refreshed.
     */
    private void applyDiscount4() {
        try {
            if (layawayService.getApartado() == null) {
                return;
            }

            DiscountDialog discountForm = new DiscountDialog();
            discountForm.setVisible(true);

            // The permission description joins the translated layaway word with the document id,
            // the translated discount word, "%" or "$" depending on the dialog's choice, and the
            // entered value.
            if (!LoginDialog.hasPermission(Basic.basicTexts.translate("separate") + " ID:" + sale.getId() + ", " + Basic.basicTexts.translate("discount") + ", " + (discountForm.isPercentSelected() ? "%" : "$") + ": " + discountForm.getDiscountValue(), "on sale, make discount")) {
                return;
            }

            if (!discountForm.isAccepted()) {
                return;
            }

            // A value rejected by the discount policy shows a message and leaves the layaway
            // unchanged.
            if (!AppContext.instance.discountPolicy.isAllowed(discountForm.isPercentSelected(), discountForm.getDiscountValue(), null)) {
                JOptionPane.showMessageDialog(rootPane, Message.messageTexts.translate("have not allowed this percentage"));
                return;
            }

            layawayService.applyDiscount(discountForm.isPercentSelected(), discountForm.getDiscountValue());

            refreshSale();
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

    /**
     * Removes the document-level discount and refreshes; it does nothing while there is no
     * Apartado.
     */
    private void removeDiscount4() {
        try {

            if (layawayService.getApartado() == null) {
                return;
            }

            layawayService.removeDiscount();
            refreshSale();
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

}
