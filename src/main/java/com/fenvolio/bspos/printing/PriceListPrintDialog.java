/*
 * Previews and prints a price sheet for one product against a price list chosen in a combo box. At
 * start-up the combo is filled according to a permission check and set to the context's current
 * list. Selecting another list or product rebuilds the preview, and confirming or pressing print
 * builds it again with the print dialog. Each build computes a net and a taxed result for the
 * product, list and branch. It passes the taxed name and amount plus the net base to the shared
 * cash drawer's price-list builder.
 */
package com.fenvolio.bspos.printing;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class PriceListPrintDialog extends FormFrame implements ProductEntryListener {
    
    /**
     * One calculator for the dialog's life, shared by the net and taxed calculations in
     * createPrintable.
     */
    private PriceCalculator priceCalculator = new PriceCalculator(true, AppContext.instance);

    protected ProductSearch selector;
    private JToolBar toolBar;
    private CaptionLabel2 codeLabel;
    private ComboBox priceListCombo;
    private ActionButton printButton;
    private JDesktopPane previewPane;

    public PriceListPrintDialog() {
        init();
    }

    /**
     * A failure while loading price lists is shown as a message and leaves the combo as
     * initComponents made it. The window is still built, because initComponents runs first.
     */
    private void init() {
        try {
            initComponents();
            selector.setListener(this);
            Basic.setupComponents(getComponents());
            pack();
            
            // The permission flag is passed to ListaDePrecio.list, whose result becomes the
            // combo's choices.
            boolean authorization = AppContext.instance.permissions.has("price list, list that requires authorization");
            priceListCombo.setModel(new DefaultComboBoxModel<>(ListaDePrecio.list(authorization).toArray()));
            ListaDePrecio lista = AppContext.instance.priceLists.getCurrent();
            // The item listener is already attached, so if this changes the selection, a SELECTED
            // event fires and onProductChanged runs during start-up.
            priceListCombo.setSelectedItem(lista);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }

    }

    private void onPrintClicked(ActionEvent e) {
        onProductConfirmed();
    }

    /**
     * The combo fires DESELECTED for the old item and SELECTED for the new one. Reacting only to
     * SELECTED rebuilds the preview once per change instead of twice.
     */
    private void onPriceListChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            onProductChanged();
        }
    }

    @Override
    public void onProductChanged() {
        // Preview pass with the print dialog off, using whatever list the combo holds. The
        // quantity field plays no part in this dialog's builds.
        try {
            previewPane.removeAll();
            // The cast holds because the combo model is built from ListaDePrecio.list; a null
            // selection is passed on as is.
            ListaDePrecio plist = (ListaDePrecio) priceListCombo.getSelectedItem();

            PrintJob printable = createPrintable(false, selector.getSelectedProduct(), plist);

            // A missing product returns null without a message, unlike the other print dialogs, so
            // the pane just stays empty after removeAll.
            if (printable == null) {
                return;
            }

            int ow = previewPane.getWidth();
            int oh = previewPane.getHeight();

            // Bounds equal the pane's current size, set by hand.
            printable.setBounds(0, 0, ow, oh);
            printable.setVisible(true);
            previewPane.add(printable);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onProductConfirmed() {
        try {
            ListaDePrecio plist = (ListaDePrecio) priceListCombo.getSelectedItem();
            // Same build with the print dialog on. The returned job is discarded and the preview
            // is not refreshed.
            createPrintable(true, selector.getSelectedProduct(), plist);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The net result contributes only its base, and the taxed result only its name and amount. For
     * example, with a taxed amount of 116 and a net base of 100, the builder gets 116 as the price
     * and 100 as the base.
     */
    public PrintJob createPrintable(boolean showPrintDialog, Producto product, ListaDePrecio priceList) throws AppException {
        if (product == null) {
            return null;
        }

        PriceResult net = priceCalculator.calculateNet(product, priceList, AppContext.instance.branch);
        PriceResult total = priceCalculator.calculateTaxed(product, priceList, AppContext.instance.branch);

        return MainFrame.cashDrawer.createPriceList(total.getName(), total.getAmount(), net.getBase(), product, showPrintDialog);
    }

    /**
     * Builds the search, preview pane, toolbar, caption and combo, and wires the combo's item
     * listener. The caption, search (437 wide), combo (116 wide) and toolbar sit above a preview
     * area below.
     */
    private void initComponents() {
        selector = new ProductSearch();
        previewPane = new JDesktopPane();
        toolBar = new JToolBar();
        printButton = new ActionButton();
        codeLabel = new CaptionLabel2();
        priceListCombo = new ComboBox();

        selector.setQuantityVisible(true);

        GroupLayout jPanel2Layout = new GroupLayout(previewPane);
        previewPane.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        // A preferred preview height of 462 sets the window's initial size on pack.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 462, Short.MAX_VALUE));

        toolBar.setRollover(true);

        printButton.setText("print");
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrintClicked(evt);
            }
        });
        toolBar.add(printButton);

        codeLabel.setText("code:");

        // Registered here, before init fills the combo, so the initial selection made in init can
        // already trigger a preview.
        priceListCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onPriceListChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(previewPane)
                        .addGroup(layout.createSequentialGroup().addComponent(codeLabel, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle
                                .ComponentPlacement.RELATED).addComponent(selector, GroupLayout.PREFERRED_SIZE,
                                        437, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(priceListCombo,
                                        GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(toolBar,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addGap(6, 6, 6).addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.CENTER).addComponent(selector, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(codeLabel,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE,
                                        35, GroupLayout.PREFERRED_SIZE).addComponent(priceListCombo,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement
                                        .RELATED).addComponent(previewPane).addContainerGap()));

        // Packed again in init after setupComponents.
        pack();
    }
}
