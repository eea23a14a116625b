/*
 * Lets the user enter a product's cost and factor, edit that product's increase and discount
 * settings for each price list, and enter a per-order fixed price. A caller sets the product with
 * setProduct or setProductValues, which fill the fields, and reads the cost, factor, order fixed
 * price and selected list through the getters once the dialog hides. Price-list settings go
 * through one ProductPriceService: switching lists in the combo saves the list being left and
 * loads the new one, and save writes the list selected at that moment. Permissions decide whether
 * the factor is editable and whether the increase and discount panels show, and the current branch
 * decides whether the by-order panel shows.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.service.ProductPriceService;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.form.FocusOrder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

public class ProductCostDialog extends BaseDialog {
    
    /**
     * Built once per dialog from the current application context and reused both for every list
     * switch and for save.
     */
    private final ProductPriceService priceUpdater = new ProductPriceService(AppContext.current);
    /**
     * Null until setProduct or setProductValues runs. While it is null, fillFields returns at once
     * and leaves every field as it was.
     */
    private Producto product;
    private ActionButton acceptButton;
    private NumericField discountAmountField;
    private NumericField increaseAmountField;
    private NumericField costField;
    private JPanel discountPanel;
    private NumericField factorField;
    private NumericField orderFixedPriceField;
    private NumericField increaseFixedPriceField;
    private JPanel increasePanel;
    private JToolBar toolBar;
    private CaptionLabel2 orderFixedPriceLabel;
    private CaptionLabel2 costLabel;
    private CaptionLabel2 factorLabel;
    private CaptionLabel2 increaseFixedPriceLabel;
    private CaptionLabel2 discountFromLabel;
    private CaptionLabel2 discountAmountLabel;
    private CaptionLabel2 discountPercentageLabel;
    private NumericField discountPercentageField;
    private NumericField increasePercentageField;
    private JPanel byOrderPanel;
    private ComboBox priceListCombo;
    private NumericField discountFromField;
    private CaptionLabel2 increaseAmountLabel;
    private CaptionLabel2 increasePercentageLabel;

    public ProductCostDialog() {
        initialize();
    }

    private void initialize() {
        initComponents();
        costField.setName("NOT ENTER ACTION");
        // Tab order runs cost, factor, accept. Enter handling is added separately below and only
        // on the cost field.
        FocusOrder focus = new FocusOrder();
        focus.addComponent(costField);
        focus.addComponent(factorField);
        focus.addComponent(acceptButton);
        setFocusTraversalPolicy(focus);
        // Without this permission the factor field is disabled, which also changes where Enter in
        // the cost field leads.
        factorField.setEnabled(AppContext.current.permissions.has("product, change factor"));
        boolean onSale = AppContext.current.permissions.has("on sale, change price");
        // One permission controls both panels. Hidden panels still hold whatever fillFields put in
        // them, and save and list switches pass those values to the service either way.
        increasePanel.setVisible(onSale);
        discountPanel.setVisible(onSale);
        byOrderPanel.setVisible(AppContext.current.branch.isByOrder());
        Basic.localize(getComponents());
        // GroupLayout by default leaves no room for invisible components, so packing after the
        // visibility changes sizes the window to the panels actually shown.
        pack();
        setLocationRelativeTo(null);
        setupDialog();
        // With the factor editable, Enter moves to it so that cost and factor are both entered
        // before saving. Otherwise Enter saves straight away, the same as pressing accept.
        costField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (factorField.isEnabled()) {
                        factorField.requestFocusInWindow();
                    } else {
                        save();
                    }
                }
            }
        });
        // The combo is filled last, after its item listener exists. The product is still null
        // here, so a SELECTED event raised by the new model reaches fillFields and returns without
        // touching the fields.
        try {
            // The permission result is handed to findAll as its flag, and what that flag filters
            // is decided inside findAll.
            boolean onlyUnlock = AppContext.current.permissions.has("price list, list that requires authorization");
            DefaultComboBoxModel model = new DefaultComboBoxModel(ListaDePrecio.findAll(onlyUnlock).toArray());
            priceListCombo.setModel(model);
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    private void initComponents() {
        costField = new NumericField();
        factorField = new NumericField();
        byOrderPanel = new JPanel();
        orderFixedPriceField = new NumericField();
        orderFixedPriceLabel = new CaptionLabel2();
        costLabel = new CaptionLabel2();
        factorLabel = new CaptionLabel2();
        discountPanel = new JPanel();
        discountFromLabel = new CaptionLabel2();
        discountFromField = new NumericField();
        discountAmountField = new NumericField();
        discountAmountLabel = new CaptionLabel2();
        discountPercentageLabel = new CaptionLabel2();
        discountPercentageField = new NumericField();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        increasePanel = new JPanel();
        priceListCombo = new ComboBox();
        increaseAmountLabel = new CaptionLabel2();
        increaseAmountField = new NumericField();
        increasePercentageLabel = new CaptionLabel2();
        increasePercentageField = new NumericField();
        increaseFixedPriceLabel = new CaptionLabel2();
        increaseFixedPriceField = new NumericField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // These are design-time texts. fillFields overwrites all nine numeric fields once a
        // product is set.
        costField.setText("numericFieldT1");

        factorField.setText("numericFieldT2");

        byOrderPanel.setBorder(BorderFactory.createTitledBorder("by order"));

        orderFixedPriceField.setText("numericFieldT1");

        orderFixedPriceLabel.setText("fixed price:");

        // The by-order panel holds a single label and field row, and the field stretches from a
        // preferred width of 142 pixels.
        GroupLayout byOrderPanelLayout = new GroupLayout(byOrderPanel);
        byOrderPanel.setLayout(byOrderPanelLayout);
        byOrderPanelLayout.setHorizontalGroup(
            byOrderPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(byOrderPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(orderFixedPriceLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(orderFixedPriceField, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addContainerGap())
        );
        byOrderPanelLayout.setVerticalGroup(
            byOrderPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(byOrderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(byOrderPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(orderFixedPriceField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(orderFixedPriceLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The asterisk marks cost as the one field that save requires to be filled.
        costLabel.setText("*cost:");

        factorLabel.setText("factor:");

        discountPanel.setBorder(BorderFactory.createTitledBorder("discount"));

        discountFromLabel.setText("from:");

        discountFromField.setText("numericFieldT2");

        discountAmountField.setText("numericFieldT3");

        discountAmountLabel.setText("amount:");

        discountPercentageLabel.setText("percentage:");

        discountPercentageField.setText("numericFieldT3");

        GroupLayout discountPanelLayout = new GroupLayout(discountPanel);
        discountPanel.setLayout(discountPanelLayout);
        // The labels are right-aligned in one column and the three discount fields share a fixed
        // width of 143 pixels beside them.
        discountPanelLayout.setHorizontalGroup(
            discountPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(discountPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(discountPanelLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(discountFromLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountAmountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountPercentageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(discountPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(discountFromField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountAmountField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountPercentageField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        discountPanelLayout.setVerticalGroup(
            discountPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(discountPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(discountPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(discountFromLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountFromField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(discountPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(discountAmountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountAmountField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(discountPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(discountPercentageField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountPercentageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        toolBar.setRollover(true);

        // The button cannot take focus, so clicking it leaves the caret in the field being edited,
        // and the focus order's last stop is never reached by keyboard.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        increasePanel.setBorder(BorderFactory.createTitledBorder("increase"));

        // JComboBox reports a change as a DESELECTED event for the old item followed by a SELECTED
        // event for the new one. onPriceListChanged depends on that order so it can save the old
        // values before the new list overwrites them.
        priceListCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onPriceListChanged(evt);
            }
        });

        increaseAmountLabel.setText("amount:");

        increaseAmountField.setText("numericFieldT1");

        increasePercentageLabel.setText("percentage:");

        increasePercentageField.setText("numericFieldT2");

        increaseFixedPriceLabel.setText("fixed price:");

        increaseFixedPriceField.setText("numericFieldT1");

        // The price list combo spans the full panel width on top, with three label and field rows
        // below it whose fields stretch to the remaining width.
        GroupLayout increasePanelLayout = new GroupLayout(increasePanel);
        increasePanel.setLayout(increasePanelLayout);
        increasePanelLayout.setHorizontalGroup(
            increasePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(increasePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(increasePanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(increasePanelLayout.createSequentialGroup()
                        .addGroup(increasePanelLayout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(increaseAmountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(increasePercentageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(increaseFixedPriceLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(increasePanelLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(increaseAmountField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(increasePercentageField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(increaseFixedPriceField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                    .addComponent(priceListCombo, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                .addContainerGap())
        );
        increasePanelLayout.setVerticalGroup(
            increasePanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(increasePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(increasePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(increaseAmountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(increaseAmountField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(increasePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(increasePercentageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(increasePercentageField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(increasePanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(increaseFixedPriceLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(increaseFixedPriceField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The increase and discount panels sit in a non-resizable parallel group, so both stretch
        // to the same width. The cost and factor fields share the 153 pixel preferred width of the
        // factor field.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(byOrderPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(40, 40, 40)
                                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                    .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(factorLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(factorField, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
                                    .addComponent(costField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                                .addComponent(increasePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(discountPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // From top to bottom: the toolbar at a fixed 35 pixel height, cost, factor, then the
        // increase, discount and by-order panels.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(costField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(factorLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(factorField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(increasePanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(discountPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(byOrderPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pack();
    }

    // A newly selected list is loaded into the fields; the list being left is saved first.
    private void onPriceListChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // Cost and factor are passed back in so that a switch keeps them, but they go through
            // the two-decimal HALF_UP rounding in fillFields, so a typed cost of 12.345 comes back
            // as 12.35.
            fillFields(costField.getDecimal(), factorField.getDecimal());
        } else {
            try {
                // evt.getItem() is the list being left, not the combo's new selection, and the
                // fields still hold that list's values at this point, so they are stored against
                // the right list.
                ListaDePrecio priceList = (ListaDePrecio) evt.getItem();
                priceUpdater.update(increaseAmountField.getDecimal(), increasePercentageField.getDecimal(), increaseFixedPriceField.getDecimal(), discountFromField.getDecimal(), discountAmountField.getDecimal(), discountPercentageField.getDecimal(), product, priceList);
            } catch (AppException e) {
                // The error is shown but the switch goes on, so the SELECTED event that follows
                // reloads the fields and the unsaved values are lost.
                ExMessage.show(rootPane, e);
            }
        }
    }

    private void onAccept(ActionEvent evt) {
        save();
    }
    
    @Override
    protected void cancel() {
        // This hides rather than disposes, like save does, so the caller can still read the
        // getters afterwards. Only the accepted flag tells the two outcomes apart.
        accepted = false;
        setVisible(false);
    }
    
    protected void save() {
        try {
            // Only cost is checked, so an empty factor or empty list fields are passed to the
            // service as whatever getDecimal gives for them.
            if (costField.isEmpty()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.text("need fill required fields"));
                return;
            }
            // Saves against the list showing now. Lists left earlier were already saved when the
            // user moved away from them in onPriceListChanged.
            ListaDePrecio selectedPL = (ListaDePrecio) priceListCombo.getSelectedItem();
            priceUpdater.update(increaseAmountField.getDecimal(), increasePercentageField.getDecimal(), increaseFixedPriceField.getDecimal(), discountFromField.getDecimal(), discountAmountField.getDecimal(), discountPercentageField.getDecimal(), product, selectedPL);
            // accepted is set only after update returns. A thrown AppException skips this, keeps
            // the dialog visible and shows the error for correction.
            accepted = true;
            setVisible(false);
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    public void setProduct(Producto product) {
        this.product = product;
        // Passing nulls clears cost and factor, then loads the current list's values for the new
        // product.
        fillFields(null, null);
    }
    
    public BigDecimal getCostPrice() {
        return costField.getDecimal();
    }
    
    public BigDecimal getFactor() {
        return factorField.getDecimal();
    }

    /** Alias de {@link #getCostPrice()}. */
    public BigDecimal getCost() {
        return getCostPrice();
    }

    /** Alias de {@link #getFactor()}: las unidades del empaque al que corresponde el costo. */
    public BigDecimal getCostMode() {
        // getCostMode and getDistributionMode both read the factor field, so the two always return
        // the same value.
        return getFactor();
    }

    /** El precio fijo por pedido del renglon, que se reparte en su costo; null si no se capturo. */
    public BigDecimal getDistribution() {
        return getOrderFixedPrice();
    }

    /** Alias de {@link #getFactor()}: el reparto es por empaque. */
    public BigDecimal getDistributionMode() {
        return getFactor();
    }
    
    private void fillFields(BigDecimal cp, BigDecimal factor) {
        if (product == null) {
            return;
        }
        // The window title is set to the product name on every fill, including each list switch.
        setTitle(product.getName());
        // Focus and select-all together put the cursor in cost with its text highlighted, so
        // typing replaces the previous cost.
        costField.requestFocusInWindow();
        if (cp != null) {
            // Scale 2 with HALF_UP shows 7.5 as 7.50 and 3.14159 as 3.14, and this rounded text is
            // what getCostPrice later reads back.
            costField.setText(cp.setScale(2, RoundingMode.HALF_UP).toString());
        } else {
            costField.setText("");
        }
        costField.selectAll();
        if (factor != null) {
            factorField.setText(factor.setScale(2, RoundingMode.HALF_UP).toString());
        } else {
            factorField.setText("");
        }
        ListaDePrecioDet plDet = null;
        try {
            // The detail is looked up for the product paired with the combo's current selection.
            // If find throws, plDet stays null and falls into the same path as a missing detail.
            ListaDePrecio selectedPL = (ListaDePrecio) priceListCombo.getSelectedItem();
            plDet = ListaDePrecioDet.find(product, selectedPL);
        } catch (AppException e) {
            // without a detail the list fields are left empty
        }
        if (plDet == null) {
            increaseAmountField.setText("");
            increasePercentageField.setText("");
            increaseFixedPriceField.setText("");
            discountFromField.setText("");
            discountAmountField.setText("");
            discountPercentageField.setText("");
        } else {
            // Each of the six fields takes its value from the stored detail, so switching back to
            // a saved list shows what was saved for it.
            increaseAmountField.setDecimal(plDet.getIncreaseAmount());
            increasePercentageField.setDecimal(plDet.getIncreasePercentage());
            increaseFixedPriceField.setDecimal(plDet.getFixedPrice());
            discountFromField.setDecimal(plDet.getDiscountFrom());
            discountAmountField.setDecimal(plDet.getDiscountAmount());
            discountPercentageField.setDecimal(plDet.getDiscountPercentage());
        }
        // This field has no stored source here, so every fill resets it, including each list
        // switch.
        orderFixedPriceField.setText("");
    }
    
    public BigDecimal getOrderFixedPrice() {
        return orderFixedPriceField.getDecimal();
    }
    
    public ListaDePrecio getSelectedPriceList() {
        // The cast relies on the combo model holding only ListaDePrecio items, as loaded in
        // initialize.
        return (ListaDePrecio) priceListCombo.getSelectedItem();
    }
    
    public void setProductValues(Producto product, BigDecimal cp, BigDecimal factor) {
        // The fields show the given values rounded to two decimals, so a caller passing 4.005 gets
        // 4.01 back from getCostPrice, not the original value.
        this.product = product;
        fillFields(cp, factor);
    }
    
    protected String getDialogTitle() {
        return Basic.INSTANCE.text("cost price");
    }
    
}
