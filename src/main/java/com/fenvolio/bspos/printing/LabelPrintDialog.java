/*
 * Previews and prints product labels in one of two formats chosen by radio buttons. An embedded
 * product search calls back into the dialog. A product change rebuilds the preview with quantity 0
 * and no print dialog; confirmation or the print button builds the job with the entered quantity
 * and the print dialog on. A single barcode builder, kept for the dialog's life, is prepared with
 * the chosen product before each job. It is then handed, with the product, to the shared cash
 * drawer's label builder.
 */
package com.fenvolio.bspos.printing;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.BarcodeBuilder;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class LabelPrintDialog extends FormFrame implements ProductEntryListener {

    /**
     * One instance is reused across every preview and print. createPrintable calls prepare with
     * the product right before each use, so the builder's state matches the product being built.
     */
    private final BarcodeBuilder barcodeBuilder = new BarcodeBuilder(AppContext.instance);

    /**
     * Groups the two format buttons so only one is selected at a time; format1Button starts
     * selected.
     */
    private ButtonGroup formatGroup;
    protected ProductSearch selector;
    private RadioButton format1Button;
    private RadioButton format2Button;
    private JToolBar toolBar;
    private CaptionLabel2 codeLabel;
    private ActionButton printButton;
    private JDesktopPane previewPane;

    public LabelPrintDialog() {
        init();
    }

    /**
     * Components are built first, then the listener and setupComponents are applied to them. pack
     * runs last so the window fits the components as set up.
     */
    private void init() {
        initComponents();
        selector.setListener(this);
        Basic.setupComponents(getComponents());
        pack();
    }

    /**
     * Toolbar printing reuses the confirmation path.
     */
    private void onPrintClicked(ActionEvent e) {
        onProductConfirmed();
    }

    @Override
    public void onProductChanged() {
        // Preview pass with the selected format, quantity 0 and no print dialog. Changing the
        // format radio alone does not call this, so the preview follows the format only when the
        // product changes.
        try {
            previewPane.removeAll();

            PrintJob printable = createPrintable(format1Button.isSelected(), 0, false, selector.getSelectedProduct());

            // A missing product produces a message and null here, leaving the pane cleared by
            // removeAll.
            if (printable == null) {
                return;
            }

            int ow = previewPane.getWidth();
            int oh = previewPane.getHeight();

            // Bounds equal the pane's size at this moment, set by hand.
            printable.setBounds(0, 0, ow, oh);
            printable.setVisible(true);
            previewPane.add(printable);
        } catch (AppException ex) {
            // Builder failures are shown as a message instead of escaping the callback.
            ExMessage.show(rootPane, ex);
        }

    }

    @Override
    public void onProductConfirmed() {
        try {
            // Print pass with the quantity from the search and the print dialog on. The returned
            // job is discarded and the preview is left as it was.
            createPrintable(format1Button.isSelected(), selector.getQuantity().intValue(), true, selector.getSelectedProduct());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only a null product is rejected here, with a message and a null return; the product code is
     * not checked. format1 carries the f1 radio state, so false means f2 was selected.
     */
    public PrintJob createPrintable(boolean format1, int quantity, boolean showPrintDialog, Producto product) throws AppException {
        if (product == null) {
            JOptionPane.showMessageDialog(this, Message.instance.get("select product"));
            return null;
        }

        // Must run before createLabel, which receives this same builder instance.
        barcodeBuilder.prepare(product);

        return MainFrame.cashDrawer.createLabel(format1, quantity, showPrintDialog, barcodeBuilder, product);
    }

    /**
     * Builds the search, preview pane, toolbar and the two format radios. The caption, search (437
     * wide), f1, f2 and toolbar share one top row above a preview area that takes the remaining
     * space.
     */
    private void initComponents() {

        formatGroup = new ButtonGroup();
        selector = new ProductSearch();
        previewPane = new JDesktopPane();
        toolBar = new JToolBar();
        printButton = new ActionButton();
        codeLabel = new CaptionLabel2();
        format1Button = new RadioButton();
        format2Button = new RadioButton();

        // Makes the quantity field visible; onProductConfirmed reads it as the label count.
        selector.setQuantityVisible(true);

        GroupLayout jPanel2Layout = new GroupLayout(previewPane);
        previewPane.setLayout(jPanel2Layout);
        // Empty inner layout with a preferred height of 462, so pack gives the preview area that
        // initial height.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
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

        // Both buttons join one group before the layout is built, so picking f2 clears f1 and the
        // reverse.
        formatGroup.add(format1Button);

        // f1 is the starting format, so the first preview passes format1 as true.
        format1Button.setSelected(true);
        format1Button.setText("f1");

        formatGroup.add(format2Button);

        format2Button.setText("f2");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(previewPane)
                        .addGroup(layout.createSequentialGroup().addComponent(codeLabel, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle
                                .ComponentPlacement.RELATED).addComponent(selector, GroupLayout.PREFERRED_SIZE,
                                        437, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(format1Button,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(format2Button,
                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement
                                        .RELATED, 138, Short.MAX_VALUE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addGap(6, 6, 6).addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.CENTER).addComponent(selector, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(codeLabel,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE,
                                        35, GroupLayout.PREFERRED_SIZE).addComponent(format1Button,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(format2Button, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED).addComponent(previewPane).addContainerGap()));

        // Packed again in init after setupComponents.
        pack();
    }
}
