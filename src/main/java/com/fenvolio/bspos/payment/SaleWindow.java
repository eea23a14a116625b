/*
 * Builds and drives a point-of-sale capture window that shows a sale document, adds scanned or
 * searched products to it, and lets the user edit rows, prices, discounts and observations.
 * Subclasses supply the dialogs, the line table model and the document operations, while this base
 * class wires the form's widgets, keyboard shortcuts and popup menu to those operations. Each
 * change to a row goes through a permission or hook check, then the subclass operation, then
 * refreshSale, which reloads the table from the sale model and recomputes the totals and
 * pay-button state. The sale model, line table model and customer display all share this state.
 */
package com.fenvolio.bspos.payment;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.m.productsearch.InventoryLookup;
import com.fenvolio.bspos.checkout.LayawayFormBase;
import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.bspos.orders2.BaseSaleWindow;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.product.buttons.SelectComponentsDialog;
import com.fenvolio.bspos.quotation.BaseQuotEditor;
import com.fenvolio.bspos.sale.AbstractSaleFrame;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.bspos.sale.ui.detail.PaymentHandler;
import com.fenvolio.bspos.sale.ui.detail.PaymentListener;
import com.fenvolio.bspos.serials.SerialPicker;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.document.SaleTotals;
import com.fenvolio.propsbs.validation.ValidationException;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.document.model.SaleModel;
import com.fenvolio.propsbs.error.SelectionException;
import com.fenvolio.propsbs.kind.ProductKind;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.stock.InsufficientStockException;
import com.fenvolio.propsui.border.FormBorder;
import com.fenvolio.propsui.components.AmountLabel;
import com.fenvolio.propsui.display.SerialDisplay;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Menu;
import com.fenvolio.propsui.text.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;

/**
 * Base frame for capture windows: it acts as the payment listener, client-change listener and
 * product-entry listener of its own form, so events from the form's searcher and client panel come
 * back into this class.
 */
public abstract class SaleWindow extends FormFrame implements PaymentListener, ClientChangeListener, ProductEntryListener {

    /**
     * Form view holding every widget this class wires; it is fixed at construction, and several
     * methods cast it to concrete panel or view types.
     */
    protected final SaleDialogView form;
    /**
     * Numeric entry dialog reused for both quantity and price edits; setEntry relabels it before
     * each use.
     */
    protected PriceUpdater quantityDialog;
    /**
     * Text prompt reused for row and document observations.
     */
    protected PromptDialog observationDialog;
    /**
     * Popup on the details table listing one item per price list, plus discount and
     * remove-discount entries.
     */
    private JPopupMenu listMenu;
    /**
     * Table model for the sale's rows; refreshSale reloads it from sale.getLines(), so the sale
     * model, not this table, holds the rows.
     */
    protected BaseTableModel lines;
    /**
     * Product search component from the form; it reports confirmed products back through
     * onProductConfirmed and gets focus back after most edits.
     */
    protected InventoryLookup searcher;
    /**
     * Client panel from the form; changes come back through notifyChanged.
     */
    protected ClientPanel clientSelector;
    /**
     * Document model being captured; getDocument() stays null until prepareNewSale runs for the
     * first added product.
     */
    protected SaleModel sale;

    /**
     * Finishes setup after construction: disables iconifying and refreshes the form, which
     * requires the form to be a TicketView because initFormState casts it.
     */
    public static void prepareWindow(SaleWindow ventana) {
        ventana.setIconifiable(false);
        ventana.initFormState();
    }

    /**
     * Stores the model and form and builds the whole UI at once, so the abstract factory methods
     * called from buildUi run inside this constructor, before any subclass field initializers have
     * run.
     */
    public SaleWindow(SaleModel sale, SaleDialogView form) {
        this.sale = sale;
        this.form = form;
        buildUi();
    }

    /**
     * Wires the form in a fixed order: collaborators and dialogs first, then the table model,
     * combo contents, layout, listeners and key bindings, and finally clearSale, which needs the
     * model, client panel and searcher already in place. An AppException from any step (such as a
     * failed catalog lookup) is shown and stops the remaining wiring.
     */
    private void buildUi() {
        try {
            // Lays out an empty content pane first; the form panel is added to the center of a
            // BorderLayout further down.
            initLayout();
            form.getNoteField().setVisible(false);
            searcher = form.getSearcher();
            clientSelector = form.getInfoPanel();
            // Subclass factories, called during construction.
            quantityDialog = createQuantityDialog();
            observationDialog = createObservationDialog();
            form.setPaymentListener(this);
            searcher.setListener(this);
            clientSelector.setChangeListener(this);

            // Tab order limited to the code field then the quantity field, so keyboard capture
            // moves between just these two.
            FocusOrder focus = new FocusOrder();
            focus.add(searcher.getCodeField());
            focus.add(searcher.getQuantityField());
            setFocusTraversalPolicy(focus);

            // One popup menu shared by the details table; its items are added at the end of this
            // method once the price lists are loaded.
            listMenu = new JPopupMenu(Basic.texts.text("lists"));
            form.getDetailsTable().setComponentPopupMenu(listMenu);
            // The model is created, set on the table and then attached, so the model can reach its
            // table after the table already displays it.
            lines = createLineModel();
            form.getDetailsTable().setModel(lines);
            lines.attach(form.getDetailsTable());
            // The checkbox behind onSaleToggled is enabled only for users holding the credit-sale
            // permission.
            form.getClientAddressField().setEnabled(AppContext.context.permissions.hasPermission("sale, credit sell"));
            form.getCommentField().setVisible(AppContext.context.formSettings.isCommentVisible());

            // The tax combo holds CatPlanFinanciamiento plans and the change combo holds
            // CatUsoCfdi entries; onPaymentPlanSelected casts the selected tax item back to a
            // plan.
            form.getTaxField().setModel(new DefaultComboBoxModel<>(getPaymentPlans().toArray()));
            form.getChangeField().setModel(new DefaultComboBoxModel<>(getCfdiUses().toArray()));
            // A null first entry gives the period combo an empty choice before the week, biweek
            // and month options.
            form.getPaymentField().addItem(null);
            form.getPaymentField().addItem(Inside.texts.text("week"));
            form.getPaymentField().addItem(Inside.texts.text("biweek"));
            form.getPaymentField().addItem(Inside.texts.text("month"));

            // The default period is stored as a text key, so it is translated before selecting, to
            // match the translated entries just added.
            if (AppContext.context.formSettings.getDefaultPeriod() != null) {
                form.getPaymentField().setSelectedItem(Inside.texts.text(AppContext.context.formSettings.getDefaultPeriod()));
            }

            form.getCreditField().addItem(Basic.texts.text("note"));
            form.getCreditField().addItem(Basic.texts.text("bill"));
            // A null background color leaves the search panel with its default look.
            Color color = getBackgroundColor();
            if (color != null) {
                form.getSearchPanel().setOpaque(true);
                form.getSearchPanel().setBackground(color);
            }

            // The border is told whether the form is a PaymentPanel and gets the configured image,
            // or null when none is set.
            if (AppContext.context.formSettings.hasFormImage()) {
                ((JPanel) form).setBorder(new FormBorder(form instanceof PaymentPanel, getBorderColor(), AppContext.context.formSettings.getFormImage()));
            } else {
                ((JPanel) form).setBorder(new FormBorder(form instanceof PaymentPanel, getBorderColor(), null));
            }

            // Subclass form setup runs after the shared widgets are filled, and the menu bar comes
            // next; createMenuBar returns null by default, hence the null check before localizing
            // menus.
            setupForm();
            setJMenuBar(createMenuBar());
            setLayout(new BorderLayout());
            add((JPanel) form, BorderLayout.CENTER);
            Basic.localize(getComponents());

            if (getJMenuBar() != null) {
                Basic.localizeMenus(getJMenuBar().getComponents());
            }

            // Packs after the form is added and localized so the window size reflects the final
            // components.
            pack();

            // Alt+C moves focus to the client id field from anywhere in the window.
            ActionListener changeClientListener = (ActionEvent event) -> {
                form.getInfoPanel().focusIdField();
            };
            getRootPane().registerKeyboardAction(changeClientListener, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

            form.getDetailsTable().addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    editRowOnClick(e);
                }
            });

            form.getNoteField().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The note and pay actions do nothing until a document exists with at least
                    // one line; the F6 binding below applies the same guard.
                    if (SaleWindow.this.sale.getDocument() == null || SaleWindow.this.sale.getLines() == null || SaleWindow.this.sale.getLines().size() == 0) {
                        return;
                    }
                    printDocument();
                }
            });

            form.getPayButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (SaleWindow.this.sale.getDocument() == null || SaleWindow.this.sale.getLines() == null || SaleWindow.this.sale.getLines().size() == 0) {
                        return;
                    }
                    pay();
                }
            });

            form.getTotalField().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Confirming the sale is gated by canClose; the default confirmSale just
                    // clears the capture.
                    if (!canClose()) {
                        return;
                    }

                    confirmSale();
                }
            });

            form.getClientNameField().addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent ie) {
                    onCreditChanged();
                }
            });

            form.getClientAddressField().addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent ie) {
                    onSaleToggled();
                }
            });

            form.getTaxField().addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent ie) {
                    onPaymentPlanSelected();
                }
            });

            form.getAmountField().setVisible(false);
            form.getAmountField().addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    onSpecialAction();
                }
            });

            // Changing the selected price list updates both the searcher, for later lookups, and
            // the sale model; selecting a plan or a client with a fixed list also lands here.
            form.getDiscountField().addItemListener((ItemEvent ie) -> {
                form.getSearcher().setPriceList((ListaDePrecio) form.getDiscountField().getSelectedItem());
                updatePriceListOnSale();
            });

            // Subtotal and row-observation controls are optional in some forms, hence the null
            // checks before wiring them.
            if (form.getSubtotalField() != null) {
                form.getSubtotalField().addActionListener(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        editDocumentObservation();
                    }
                });
            }

            if (form.getRowObservationButton() != null) {
                form.getRowObservationButton().addActionListener(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        editRowObservation();
                    }
                });
            }

            // Function-key bindings use the root pane's WHEN_IN_FOCUSED_WINDOW map, so they fire
            // wherever focus sits in the window; each binding pairs an input-map key name with an
            // action-map entry of the same name.
            InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            String name = "F6 pay";
            AbstractAction action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (SaleWindow.this.sale.getDocument() == null || SaleWindow.this.sale.getLines() == null || SaleWindow.this.sale.getLines().size() == 0) {
                        return;
                    }
                    pay();
                }
            };

            // F6 pay, F8 row observation, F9 document observation, Ctrl+F7 classic code search, F7
            // touch search through the details editor, F12 adds one unit and F11 removes one.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), name);
            rootPane.getActionMap().put(name, action);
            name = "F8 row observation";
            action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    editRowObservation();
                }
            };

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), name);
            rootPane.getActionMap().put(name, action);
            name = "F9 sale observation";
            action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    editDocumentObservation();
                }
            };

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), name);
            rootPane.getActionMap().put(name, action);
            name = "Ctl + F7 clasic search";
            action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    searcher.focusCode();
                }
            };

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.CTRL_MASK), name);
            rootPane.getActionMap().put(name, action);
            name = "F7 touch search";
            action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    PaymentHandler dialog = SaleWindow.this.form.getSaleDetailsEditor();
                    if (dialog != null) {
                        dialog.openTouchSearch();
                    }
                }
            };

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), name);
            rootPane.getActionMap().put(name, action);
            name = "F12 one plus";
            action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // F12 adds one unit to the selected row without a canChangeQuantity check;
                    // only decreases are checked.
                    ItemValue selected = SaleWindow.this.lines.getSelectedItem();
                    if (selected == null) {
                        return;
                    }
                    try {
                        SaleWindow.this.setRowQuantity(selected.getQuantity().add(BigDecimal.ONE), selected);
                        SaleWindow.this.refreshSale();
                    } catch (AppException ex) {
                        ExMessage.show(SaleWindow.this.rootPane, ex);
                    }
                }
            };

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), name);
            rootPane.getActionMap().put(name, action);
            name = "F11 one minus";
            action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    ItemValue selected = SaleWindow.this.lines.getSelectedItem();
                    if (selected == null) {
                        return;
                    }

                    try {
                        // F11 never takes a row to zero: a quantity of 1 gives 0, which fails the
                        // positive test and leaves the row as is, so removing a row needs the
                        // column-0 click instead.
                        BigDecimal quantity = selected.getQuantity().subtract(BigDecimal.ONE);
                        if (quantity.compareTo(BigDecimal.ZERO) <= 0 || !SaleWindow.this.canChangeQuantity(quantity, (OrderItem) selected)) {
                            return;
                        }

                        SaleWindow.this.setRowQuantity(quantity, selected);
                        SaleWindow.this.refreshSale();
                    } catch (AppException ex) {
                        ExMessage.show(SaleWindow.this.rootPane, ex);
                    }
                }
            };

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), name);
            rootPane.getActionMap().put(name, action);

            // Each price list adds both a popup entry and a combo entry; the popup entry's text is
            // later used to look the list up again by name in changePriceList.
            for(ListaDePrecio priceList : getPriceLists()) {
                JMenuItem item = new JMenuItem(priceList.getName());
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        SaleWindow.this.changePriceList(ae);
                    }
                });

                listMenu.add(item);
                form.getDiscountField().addItem(priceList);
            }

            // Discount entries follow the price lists in the popup and act on the selected table
            // row.
            JMenuItem item = new JMenuItem(Basic.texts.text("discount"));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    SaleWindow.this.applyDiscount();
                }
            });

            listMenu.add(item);
            JMenuItem item2 = new JMenuItem(Basic.texts.text("take off discount"));
            item2.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    SaleWindow.this.removeDiscount();
                }
            });

            listMenu.add(item2);
            // Starts in a clean state: empty sale, default client, welcome text on the customer
            // display.
            clearSale();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Sets a 435 by 315 minimum gap layout on the content pane and packs it; buildUi replaces this
     * layout with a BorderLayout later.
     */
    private void initLayout() {
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 435, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 315, Short.MAX_VALUE)
        );
        pack();
    }

    /**
     * Called once from buildUi after the shared widgets are filled and before the menu bar is set.
     */
    protected abstract void setupForm();

    protected abstract PriceUpdater createQuantityDialog();

    protected abstract PromptDialog createObservationDialog();

    protected abstract BaseTableModel createLineModel();

    /**
     * Default has no menu bar; subclasses may return one, which buildUi then localizes.
     */
    protected JMenuBar createMenuBar() {
        return null;
    }

    /**
     * Product entry with packaging: serialized products first need exactly quantity.intValue()
     * serials picked, and cancelling the picker aborts the add with a SelectionException. The
     * product is then wrapped in a PriceOverride carrying the boxes, container, quantity, product
     * and picked serials and sent through addScannedProduct as a search entry.
     */
    @Override
    public void addProduct(BigDecimal boxes, EnvaseRelacion container, BigDecimal quantity, Producto product) {
        try {
            List serials = null;
            if (product.getKind().equals(ProductKind.SERIALIZED)) {
                serials = SerialPicker.pick("Select captured serials", quantity.intValue(), product, AppContext.context.serialOptions);
                if (serials == null) {
                    throw new SelectionException("select serials");
                }
            }

            PriceOverride deal = new PriceOverride(boxes, container, null, quantity, product, null);
            deal.setSerials(serials);
            addScannedProduct(true, deal);
        } catch (InsufficientStockException ex) {
            // Stock errors get two message arguments: product code plus name, and the quantity
            // rounded half-up to two places, so 1.005 shows as "1.01".
            ExMessage.show(rootPane, ex, new Object[]{ex.getProduct().getCode() + " " + ex.getProduct().getName(), ex.getQuantity().setScale(2, RoundingMode.HALF_UP).toString()});
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * No-op by default.
     */
    public void setClient(Cliente client) {
    }

    @Override
    public void onProductChanged() {
    }

    /**
     * Called when the searcher confirms a product; builds the key from the searcher's current
     * quantity and selected product and adds it as a search entry, with the same stock-error
     * reporting as addProduct.
     */
    @Override
    public void onProductConfirmed() {
        try {
            addScannedProduct(true, new ItemKey(searcher.getQuantity(), searcher.getSelectedProduct()));
        } catch (InsufficientStockException ex) {
            ExMessage.show(rootPane, ex, new Object[]{ex.getProduct().getCode() + " " + ex.getProduct().getName(), ex.getQuantity().setScale(2, RoundingMode.HALF_UP).toString()});
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Row editing by clicking a cell: TicketPanel forms react to a single click, other forms only
     * to double clicks. The action depends on the selected column; other columns, or no selected
     * row, do nothing.
     */
    private void editRowOnClick(MouseEvent e) {
        if (!(this.form instanceof TicketPanel)) {
            if (e.getClickCount() <= 1) {
                return;
            }
        }

        try {
            int selectedRow = form.getDetailsTable().getSelectedRow();
            int col = form.getDetailsTable().getSelectedColumn();
            if (selectedRow < 0) {
                return;
            }

            ItemValue value = (ItemValue) lines.getItem(selectedRow);
            // Column 0 removes the row, 1 edits its observation, 2 its quantity and 4 its price
            switch (col) {
                case 0:
                    removeLine((OrderItem) value);
                    refreshSale();
                    return;
                case 1:
                    observationDialog.show("row observation", "observation", value.getObservation());
                    observationDialog.setVisible(true);
                    if (!observationDialog.isAccepted()) {
                        return;
                    }

                    setRowObservation(observationDialog.getText(), value);
                    refreshSale();
                    return;
                case 2:
                    quantityDialog.setEntry("modify", "quantity");
                    quantityDialog.setVisible(true);
                    if (!quantityDialog.isAccepted()) {
                        return;
                    }

                    // The canChangeQuantity hook is asked only when the new quantity is lower than
                    // the current one; raising the quantity needs no check.
                    if (quantityDialog.getAmount().compareTo(value.getQuantity()) < 0 && !canChangeQuantity(quantityDialog.getAmount(), (OrderItem) value)) {
                        return;
                    }

                    // Detects a fractional amount by its scale after stripping zeros: 2.50 becomes
                    // 2.5 with scale 1, so it is fractional, while 3.00 becomes 3 and 100 becomes
                    // 1E+2 with scale -2, neither counting as fractional.
                    int fraction = quantityDialog.getAmount().stripTrailingZeros().scale() > 0 ? 1 : 0;
                    if (!value.getProduct().allowsFraction() && fraction != 0) {
                        JOptionPane.showMessageDialog(rootPane, Message.texts.text("can't fraction"));
                        return;
                    }

                    setRowQuantity(quantityDialog.getAmount(), value);
                    refreshSale();
                    return;
                case 4:
                    quantityDialog.setEntry("modify", "price");
                    quantityDialog.setVisible(true);
                    if (!quantityDialog.isAccepted()) {
                        return;
                    }

                    // The price goes through canChangePrice, which may ask for authorization and
                    // returns false to drop the edit.
                    if (canChangePrice(quantityDialog.getAmount(), value)) {
                        setRowPrice(quantityDialog.getAmount(), value);
                        refreshSale();
                    }
                    return;
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    protected abstract void pay();

    /**
     * Runs after canClose passes on the total field; subclasses override it to finish the
     * document.
     */
    @Override
    protected void confirmSale() {
        closeSale();
    }

    /** Descarta el documento en captura (lo que hace confirmar la venta). */
    protected void closeSale() {
        clearSale();
    }

    /**
     * Edits the observation of the whole document, which needs a document to exist (created by
     * adding the first product); the dialog starts with the current observation and only an
     * accepted dialog reaches saveDocumentObservation.
     */
    protected void editDocumentObservation() {
        try {
            if (sale.getDocument() == null) {
                JOptionPane.showMessageDialog(this, Message.texts.text("add at least one row"));
                return;
            }

            observationDialog.show("document observation", "observation", sale.getObservation());
            observationDialog.setVisible(true);
            if (!observationDialog.isAccepted()) {
                return;
            }

            saveDocumentObservation(observationDialog.getText());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Receives the accepted document observation text; errors are shown by
     * editDocumentObservation.
     */
    protected abstract void saveDocumentObservation(String text) throws AppException;

    /**
     * Edits the selected row's observation, used by F8 and the row-observation button; with no
     * selected row it does nothing.
     */
    protected void editRowObservation() {
        try {
            int row = form.getDetailsTable().getSelectedRow();
            if (row < 0) {
                return;
            }

            ItemValue value = (ItemValue) lines.getItem(row);
            observationDialog.show("row observation", "observation", value.getObservation());
            observationDialog.setVisible(true);
            if (!observationDialog.isAccepted()) {
                return;
            }

            setRowObservation(observationDialog.getText(), value);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Reprices the selected row from the price list named by the clicked popup item. The new price
     * goes through three gates in order: an authorization-only list, a price drop, and a
     * below-cost price on a product that disallows it. Each gate asks LoginDialog for the named
     * permission and stops on refusal. A warning still shows for below-cost prices when that
     * setting is on.
     */
    protected void changePriceList(ActionEvent actionEvent) {
        try {
            int row = form.getDetailsTable().getSelectedRow();
            if (row < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.texts.text("select row"));
                return;
            }

            // The list is recovered from the menu item's text, so list names must match what
            // ListaDePrecio.findByName expects.
            ListaDePrecio selectedPriceList = ListaDePrecio.findByName(((JMenuItem) actionEvent.getSource()).getText());
            ItemValue line = (ItemValue) lines.getItem(row);
            BigDecimal previousPrice = line.getPrice();
            PriceResult result = sale.getPrice(line.getProduct(), selectedPriceList);
            String details = Basic.texts.text(getDocumentKind()) + " " + sale + ", " + Basic.texts.text("product") + ": " + line.getProduct() + ", " + Basic.texts.text("previous") + ": " + previousPrice + ", " + Basic.texts.text("new") + ": " + result;
            // The details text sent with each permission request names the document kind, the
            // sale, the product and the old and new prices, so the authorizer sees what is being
            // approved.
            if (selectedPriceList.requiresAuthorization() && !LoginDialog.hasPermission(details, "price list, list that requires authorization")) {
                return;
            }

            // Example: previous price 100 and list price 90 needs the change-price permission; a
            // list price of 110 skips this gate.
            if (result.getPrice().compareTo(previousPrice) < 0 && !LoginDialog.hasPermission(details, "on sale, change price")) {
                return;
            }

            String belowCostDetails = Basic.texts.text(getDocumentKind()) + " " + sale + ", " + Basic.texts.text("product") + ": " + line.getProduct() + ", " + Basic.texts.text("cost") + ": " + line.getCost() + ", " + Basic.texts.text("new") + ": " + result;
            // Example: cost 95 and new price 90 on a product that disallows below-cost sales needs
            // the sell-below-cost permission; equal to cost passes.
            if (!line.getProduct().allowsBelowCost() && result.getPrice().compareTo(line.getCost()) < 0 && !LoginDialog.hasPermission(belowCostDetails, "on sale, sell below cost")) {
                return;
            }

            // Warning only: the price is applied after the message.
            if (AppContext.context.permissions.shouldWarnBelowCost() && result.getPrice().compareTo(line.getCost()) < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.texts.text("price under cost"));
            }

            setRowPrice(result.getPrice(), line);
            refreshSale();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Applies a percentage or fixed-amount discount to the selected row: the dialog starts from
     * the row's price, the configured limits are checked next, and a login authorization is needed
     * before the subclass applies it.
     */
    protected void applyDiscount() {
        int row = form.getDetailsTable().getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.texts.text("select row"));
            return;
        }

        try {
            ItemValue line = (ItemValue) lines.getItem(row);
            BigDecimal price = line.getPrice();
            DiscountDialog dialog = new DiscountDialog(price);
            dialog.setVisible(true);
            if (!dialog.isAccepted()) {
                return;
            }

            // The limit check gets the mode, the value and the current price, so a percentage and
            // an amount can be checked against the same row price.
            if (!AppContext.context.permissions.isDiscountAllowed(dialog.isPercentSelected(), dialog.getDiscountValue(), price)) {
                JOptionPane.showMessageDialog(rootPane, Message.texts.text("have not allowed this percentage"));
                return;
            }

            if (!LoginDialog.hasPermission(Basic.texts.text(getDocumentKind()) + " " + sale + ", " + Basic.texts.text("product") + ": " + line.getProduct() + ", " + Basic.texts.text("discount") + ", " + (dialog.isPercentSelected() ? "%" : "$") + ": " + dialog.getDiscountValue(), "on sale, make discount")) {
                return;
            }

            // The percentage flag tells the subclass how to read the value; the permission text
            // shows "%" or "$" to match.
            applyRowDiscount(dialog.isPercentSelected(), dialog.getDiscountValue(), line);
            refreshSale();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Removes any discount from the selected row, with no permission check, and refreshes the
     * totals.
     */
    protected void removeDiscount() {
        try {
            int row = form.getDetailsTable().getSelectedRow();
            if (row < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.texts.text("select row"));
                return;
            }

            clearRowDiscount((ItemValue) lines.getItem(row));
            refreshSale();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Resets the capture: empties the model and table, selects the default client and first credit
     * option, clears the search text, shows zero rows and a 0.00 total, hides the tax and discount
     * labels, and writes the welcome text to the customer display.
     */
    protected void clearSale() {
        sale.clear();
        lines.clear();
        form.getDetailsTable().tableChanged(new TableModelEvent(lines));
        form.getClientNameField().setSelected(true);
        clientSelector.setClient(AppContext.context.defaultClient);
        form.getCreditField().setSelectedIndex(0);
        form.getSearchField().setText("");
        form.getCodeLabel().setText("# 0");
        form.getCreditLabel().setVisible(false);
        form.getProductLabel().setVisible(false);
        form.getQuantityLabel().setVisible(false);
        form.getAmountLabel().setVisible(false);
        form.getUnitLabel().setText("0.00");
        searcher.focusCode();
        clearDisplay();
        writeDisplay(Basic.texts.text("welcome"));
    }

    /**
     * Writes text to the customer display only when one is configured and open; a serial port
     * error is logged and any other exception is ignored, so a display failure does not interrupt
     * the sale.
     */
    protected void writeDisplay(String message) {
        SerialDisplay display = SessionStarter.customerDisplay;
        if (display == null) {
            return;
        }
        if (!display.isOpen()) {
            return;
        }

        // Pads or truncates to exactly 40 characters: "welcome" becomes 7 letters and 33 spaces,
        // and a 50-character text loses its last 10.
        message = String.format("%-40.40s", message);
        try {
            display.write(message);
        } catch (SerialPortInvalidPortException ex) {
            Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the added product and the running line subtotal on the customer display, with the same
     * open checks and error handling as writeDisplay.
     */
    protected void showSubtotalOnDisplay(BigDecimal total, Producto product) {
        SerialDisplay display = SessionStarter.customerDisplay;
        if (display == null) {
            return;
        }
        if (!display.isOpen()) {
            return;
        }

        // Builds a 40-character line: the name padded or cut to 20, the 10-character "SUBTOTAL $",
        // and the amount in 10 columns, so 12.5 shows as "     12.50"; the amount passes through
        // float first.
        String message = String.format("%-20.20s%s%10.2f", product.getName(), "SUBTOTAL $", total.floatValue());
        try {
            display.write(message);
        } catch (SerialPortInvalidPortException ex) {
            Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the total and the change, each formatted as "$" plus a 12-column amount, so 125.5
     * becomes "$      125.50"; writeDisplay then cuts the joined text to 40 characters.
     */
    protected void showTotalOnDisplay(BigDecimal total, BigDecimal change) {
        String message1 = String.format(Basic.texts.text("total") + "  $%12.2f", total.floatValue());
        String message2 = String.format(Basic.texts.text("change") + " $%12.2f", change.floatValue());
        writeDisplay(message1 + message2);
    }

    /**
     * Clears the customer display under the same open checks; only serial port errors are logged.
     */
    protected void clearDisplay() {
        SerialDisplay display = SessionStarter.customerDisplay;
        if (display == null) {
            return;
        }
        if (!display.isOpen()) {
            return;
        }

        try {
            display.clear();
        } catch (SerialPortInvalidPortException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        } catch (Exception ex) {
        }
    }

    /**
     * Removes the row only when the canRemoveLine hook allows it; the caller refreshes the table.
     */
    protected void removeLine(OrderItem value) throws AppException {
        if (!canRemoveLine(value)) {
            return;
        }

        sale.removeLine(value);
    }

    /**
     * Adds a line from the key and returns it; addScannedProduct reads its missing quantity,
     * subtotal and product, so it must not return null.
     */
    protected abstract ItemValue addLine(ItemKey key) throws AppException;

    protected abstract void setRowObservation(String text, ItemValue value) throws AppException;

    /**
     * Used by the quantity column click and the F11/F12 shortcuts; callers run the checks first
     * and refresh afterwards.
     */
    protected abstract void setRowQuantity(BigDecimal quantity, ItemValue value) throws AppException;

    /**
     * Reloads the rows from the sale model, repaints the table and returns focus to the code field
     * before recomputing totals, since refreshTotals reads the reloaded row count.
     */
    protected void refreshSale() {
        lines.setItems(sale.getLines());
        form.getDetailsTable().tableChanged(new TableModelEvent(lines));
        searcher.focusCode();
        refreshTotals();
    }

    /**
     * Shows the row count, then each of discount, IVA, IEPS and hitch only when positive, rounding
     * half-up (discount and IVA to 2 places, IEPS and hitch to 1), so an IVA of 3.456 shows "3.46"
     * and a zero IVA hides the label.
     */
    protected void refreshTotals() {
        SaleTotals totals = sale.getTotals();
        form.getCodeLabel().setText("# " + lines.getRowCount());
        if (totals.getDiscount().compareTo(BigDecimal.ZERO) > 0) {
            form.getCreditLabel().setText(Basic.texts.text("discount") + ": " + totals.getDiscount().setScale(2, RoundingMode.HALF_UP).toString());
            form.getCreditLabel().setVisible(true);
        } else {
            form.getCreditLabel().setVisible(false);
        }

        if (totals.getIva().compareTo(BigDecimal.ZERO) > 0) {
            form.getProductLabel().setText(Basic.texts.text("iva") + ": " + totals.getIva().setScale(2, RoundingMode.HALF_UP).toString());
            form.getProductLabel().setVisible(true);
        } else {
            form.getProductLabel().setVisible(false);
        }

        if (totals.getIeps().compareTo(BigDecimal.ZERO) > 0) {
            form.getQuantityLabel().setText(Basic.texts.text("ieps") + ": " + totals.getIeps().setScale(1, RoundingMode.HALF_UP).toString());
            form.getQuantityLabel().setVisible(true);
        } else {
            form.getQuantityLabel().setVisible(false);
        }

        // The hitch is derived from the total by the sale model and may be null, which hides its
        // label like zero does.
        BigDecimal hitch = sale.getHitch(totals.getTotal());
        if (hitch != null && hitch.compareTo(BigDecimal.ZERO) > 0) {
            form.getAmountLabel().setText(Basic.texts.text("hitch") + ": " + hitch.setScale(1, RoundingMode.HALF_UP).toString());
            form.getAmountLabel().setVisible(true);
        } else {
            form.getAmountLabel().setVisible(false);
        }

        ((AmountLabel) form.getUnitLabel()).setValue(totals.getTotal().doubleValue());
        // A positive total enables payment; a zero or negative total disables it.
        if (totals.getTotal().compareTo(BigDecimal.ZERO) > 0) {
            showOpenSaleState();
        } else {
            showEmptySaleState();
        }
    }

    protected abstract void setRowPrice(BigDecimal price, ItemValue value) throws AppException;

    protected abstract void applyRowDiscount(boolean percentage, BigDecimal discount, ItemValue value) throws AppException;

    protected abstract void clearRowDiscount(ItemValue value) throws AppException;

    /**
     * Reacts to a new client: no client shows a prompt, an inactive client is replaced by the
     * default client, and an active one returns focus to the code field. A client with its own
     * price list forces that list and locks the combo, otherwise the combo stays editable.
     */
    @Override
    public void notifyChanged() {
        Cliente selected = clientSelector.getClient();
        if (selected == null) {
            JOptionPane.showMessageDialog(rootPane, Message.texts.text("select client"));
            return;
        }

        if (!selected.isActive()) {
            JOptionPane.showMessageDialog(rootPane, Message.texts.text("client not active"));
            clientSelector.setClient(AppContext.context.defaultClient);
            return;
        }
        searcher.focusCode();
        if (selected.getPriceList() != null) {
            form.getDiscountField().setSelectedItem(selected.getPriceList());
            form.getDiscountField().setEnabled(false);
        } else {
            form.getDiscountField().setEnabled(true);
        }
    }

    protected void onCreditChanged() {
    }

    protected void onSaleToggled() {
    }

    /**
     * Selecting a payment plan selects its price list, which in turn fires the price-list listener
     * that updates the searcher and the sale.
     */
    protected void onPaymentPlanSelected() {
        CatPlanFinanciamiento plan = (CatPlanFinanciamiento) form.getTaxField().getSelectedItem();
        if (plan != null) {
            form.getDiscountField().setSelectedItem(plan.getPriceList());
        }
    }

    protected void onSpecialAction() {
    }

    /**
     * Creates the document; addScannedProduct calls it when getDocument() is still null.
     */
    protected abstract void prepareNewSale() throws AppException;

    /**
     * Main add path for every product: it starts a document when none exists, asks for a manual
     * price if configured, lets the user pick optional components, tags the key with its document
     * number and adds it between the before and after hooks. Any ValidationException thrown on the
     * way stops the add before the line exists.
     */
    protected void addScannedProduct(boolean fromSearch, ItemKey key) throws AppException {
        // The product key is echoed in the search field and the display is cleared before the
        // first line of a new document.
        if (sale.getDocument() == null) {
            form.getSearchField().setText(key.getProduct().getKey());
            prepareNewSale();
            clearDisplay();
        }

        // In manual price mode a key without a price always opens the price dialog; cancelling it
        // aborts the add.
        if (AppContext.context.priceMode.equals("manual") && key.getPrice() == null) {
            ProductoPrecio price = ProductoPrecio.findByProduct(key.getProduct());
            quantityDialog.setEntry("modify", "price");
            quantityDialog.setVisible(true);
            if (!quantityDialog.isAccepted()) {
                throw new ValidationException("the component was not selected");
            }

            String details = Basic.texts.text(getDocumentKind()) + " " + sale + ", " + Basic.texts.text("product") + ": " + key.getProduct() + ", " + Basic.texts.text("cost") + ": " + price.getCost() + ", " + Basic.texts.text("new") + ": " + quantityDialog.getAmount();
            // Below-cost check for manual prices, only when a cost is known: an empty amount or
            // one under cost needs authorization. Example: cost 40 and amount 35 asks for
            // sell-below-cost, and refusal throws with that permission name.
            if (price.getCost() != null && (quantityDialog.getAmount() == null || quantityDialog.getAmount().compareTo(price.getCost()) < 0) && LoginDialog.isAuthorized(true, details, "on sale, sell below cost") == false) {
                throw new ValidationException(Message.texts.text("not permission to") + ": " + Menu.texts.text("on sale, sell below cost"));
            }

            key.setPrice(quantityDialog.getAmount());
        }

        // Components are handled only for search entries of products with components; the dialog
        // is shown only when there are optional components, but the selection is set on the key
        // either way.
        if (fromSearch && key.getProduct().hasComponents()) {
            SelectComponentsDialog dialog = new SelectComponentsDialog(key.getProduct());
            if (dialog.hasOptionals()) {
                dialog.setVisible(true);
                if (dialog.isAccepted() == false) {
                    throw new ValidationException("the component was not selected");
                }
            }

            key.setComponents(dialog.getSelected());
        }

        // Every key gets its document number before the hooks and the subclass add.
        key.setDocumentNumber(DocumentNumber.forProduct(false, key.getProduct()));
        beforeAddLine(key);
        ItemValue added = addLine(key);
        // A positive missing quantity means the line was added with less than asked; the user is
        // told how much could not be supplied.
        if (added.getMissingQuantity() != null && added.getMissingQuantity().compareTo(BigDecimal.ZERO) > 0) {
            JOptionPane.showMessageDialog(rootPane, Message.texts.format("cant supplied quantity", new Object[]{added.getMissingQuantity()}));
        }

        afterAddLine(key);
        refreshSale();
        // Selects the last row after the refresh, which shows the newly added line when addLine
        // appends it.
        if (lines.getRowCount() > 0) {
            form.getDetailsTable().changeSelection(lines.getRowCount() - 1, 0, false, false);
        }

        // The display shows the added line's subtotal, not the document total.
        showSubtotalOnDisplay(added.getSubtotal(), added.getProduct());
    }

    protected abstract Color getBackgroundColor();

    protected abstract Color getBorderColor();

    /** Alias de {@link #initFormState()}. */
    protected void initWindow() {
        initFormState();
    }

    /**
     * Refreshes the form, which must be a TicketView for the cast to succeed.
     */
    public void initFormState() {
        TicketView ventana = (TicketView) form;
        ventana.refresh();
    }

    /**
     * Hooks around addLine in addScannedProduct; both default to doing nothing and may throw to
     * stop the add.
     */
    protected void beforeAddLine(ItemKey key) throws AppException {
    }

    protected void afterAddLine(ItemKey key) throws AppException {
    }

    /**
     * Gate for removing a row by the column-0 click; the default allows every removal.
     */
    protected boolean canRemoveLine(OrderItem item) throws AppException {
        return true;
    }

    /**
     * Gate for lowering a quantity by click or F11; the default allows it.
     */
    protected boolean canChangeQuantity(BigDecimal quantity, OrderItem item) throws AppException {
        return true;
    }

    /**
     * Price change gate used by the column-4 click: a lower price needs the change-price
     * permission, and a price under cost on a product that disallows it needs the sell-below-cost
     * permission. It returns true after the optional below-cost warning. Example: previous 100,
     * new 90 and cost 95 asks for both permissions.
     */
    protected boolean canChangePrice(BigDecimal price, ItemValue value) throws AppException {
        BigDecimal previousPrice = value.getPrice();
        String details = Basic.texts.text(getDocumentKind()) + " " + sale + ", " + Basic.texts.text("product") + ": " + value.getProduct() + ", " + Basic.texts.text("previous") + ": " + previousPrice + ", " + Basic.texts.text("new") + ": " + price;
        if (price.compareTo(previousPrice) < 0 && !LoginDialog.hasPermission(details, "on sale, change price")) {
            return false;
        }

        String belowCostDetails = Basic.texts.text(getDocumentKind()) + " " + sale + ", " + Basic.texts.text("product") + ": " + value.getProduct() + ", " + Basic.texts.text("cost") + ": " + value.getCost() + ", " + Basic.texts.text("new") + ": " + price;
        if (!value.getProduct().allowsBelowCost() && price.compareTo(value.getCost()) < 0 && !LoginDialog.hasPermission(belowCostDetails, "on sale, sell below cost")) {
            return false;
        }

        if (AppContext.context.permissions.shouldWarnBelowCost() && price.compareTo(value.getCost()) < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.texts.text("price under cost"));
        }

        return true;
    }

    /**
     * Pushes the combo's selected price list into the sale model, showing any AppException instead
     * of throwing from the item listener.
     */
    private void updatePriceListOnSale() {
        try {
            sale.setPriceList((ListaDePrecio) form.getDiscountField().getSelectedItem());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Catalog loaders used while building the combos and popup; subclasses may narrow them.
     */
    protected List getPaymentPlans() throws AppException {
        return CatPlanFinanciamiento.findAll();
    }

    protected List getCfdiUses() throws AppException {
        return CatUsoCfdi.findAll();
    }

    protected java.awt.Image getFormImage() {
        return AppContext.context.formSettings.getFormImage();
    }

    protected List<ListaDePrecio> getPriceLists() throws AppException {
        return ListaDePrecio.findAll();
    }

    /**
     * Called by the note action only once the document has lines.
     */
    protected abstract void printDocument();

    /**
     * Text key for the kind of document, used in permission details; the checks run in order and
     * the first matching type wins, with "document" as fallback.
     */
    private String getDocumentKind() {
        if (this instanceof AbstractSaleFrame) {
            return "sale";
        }

        if (this instanceof BaseSaleWindow) {
            return "order";
        }

        if (this instanceof LayawayFormBase) {
            return "separate";
        }

        if (this instanceof BaseQuotEditor) {
            return "quot";
        }

        return "document";
    }

    /** El documento tiene importe: se puede pagar. */
    protected void showOpenSaleState() {
        form.getPayButton().setEnabled(true);
    }

    /** El documento no tiene importe: no hay que pagar. */
    protected void showEmptySaleState() {
        form.getPayButton().setEnabled(false);
    }
}
