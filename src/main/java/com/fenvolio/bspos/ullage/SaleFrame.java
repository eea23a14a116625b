/*
 * Screen for recording a new ullage (Merma) document. Products confirmed in the AllProductSearch
 * field go through addProduct, which creates the document header from the description on the first
 * item and then adds an item keyed by quantity, product, warehouse and, for branches that use
 * lots, a chosen inventory detail. The MermaDocument holds the items; after every add or remove,
 * the table model's rows and the total label are reloaded from it. A double click on column 0
 * removes an item. Save requires at least one row and a permission check, then saves, shows the
 * document, clears the document and closes. onReset discards a document that was created but not
 * saved.
 */
package com.fenvolio.bspos.ullage;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.bspos.inventory.InventoryDetPicker;
import com.fenvolio.bspos.inventory.OrderLinePicker;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.document.MermaDocument;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class SaleFrame extends FormFrame implements ProductEntryListener {

    /**
     * The model keeps no list of its own; its rows are replaced with sale.getItems() after each
     * change.
     */
    private MermaDetTableModel model;
    /**
     * There is one document per frame. Its Merma stays null until the first product is added, and
     * several methods use that null to tell whether the header exists yet.
     */
    private final MermaDocument sale;

    public SaleFrame() {
        // The components are built first because initialize wires listeners and the model onto
        // them.
        buildComponents();
        sale = new MermaDocument(AppContext.current);
        initialize();
    }

    private void initialize() {
        // Registers this frame so the search component calls onProductConfirmed when a product and
        // quantity are confirmed.
        codeInput.setListener(this);
        model = new MermaDetTableModel();
        table.setModel(model);
        // The model is set on the table before configureColumns so the settings apply to its five
        // columns.
        model.configureColumns(table);
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                onTableClick(e);
            }
        });
        Basic.translateComponents(getComponents());
        // Sends focus from the description straight to the inner code field, replacing the setting
        // made in buildComponents, which pointed at the whole search component.
        descriptionField
                .setNextFocusableComponent(codeInput.getCodeField());
    }

    /**
     * Single clicks are ignored. On a double click the selected cell decides the action; only
     * column 0 does something, which is removing the item after confirmation, and other columns do
     * nothing.
     */
    public void onTableClick(MouseEvent e) {
        if (e.getClickCount() <= 1) {
            return;
        }

        int col = table.getSelectedColumn();
        int row = table.getSelectedRow();

        switch (col) {
            case 0: // remove item
                // Anything but Yes leaves the item in place.
                if (JOptionPane.showConfirmDialog(
                        this,
                        Message.bundle.translate("sure remove article"),
                        Message.bundle.translate("remove"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    // The item is removed from the document first; the model is then refilled from
                    // the document so the table shows exactly what remains, and the total is
                    // recomputed by the document.
                    sale
                            .removeItem((OrderItem) model.getRow(row));
                    model.setRows(sale.getItems());
                    table.tableChanged(new TableModelEvent(model));
                    totalValue.setText(sale.getTotal().toString());
                } catch (AppException ex) {
                    ExMessage.show(rootPane, ex);
                }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void buildComponents() {

        toolBar = new JToolBar();
        saveButton = new ActionButton();
        codeInput = new AllProductSearch();
        descriptionField = new TextField();
        descriptionLabel = new CaptionLabel2();
        codeLabel = new CaptionLabel2();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        totalValue = new ValueLabel();
        totalLabel = new CaptionLabel();
        menuBar = new JMenuBar();

        toolBar.setRollover(true);

        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save"); // NOI18N
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        toolBar.add(saveButton);

        // The quantity box must be visible because onProductConfirmed reads the quantity from it.
        codeInput.setQuantityVisible(true);

        descriptionField
                .setNextFocusableComponent(codeInput);

        descriptionLabel.setText("description:"); // NOI18N

        codeLabel.setText("code:"); // NOI18N

        scrollPane.setViewportView(table);

        // Placeholder text until the first add or remove writes the document total here.
        totalValue.setText("total"); // NOI18N

        totalLabel.setText("total:"); // NOI18N

        // The menu bar is installed empty.
        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The horizontal layout aligns the two captions, places the description field and search
        // component beside them, pushes the toolbar to the right, and right-aligns the total
        // caption and value under the full-width table.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 444, GroupLayout.PREFERRED_SIZE).addComponent(codeInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED, 121, Short.MAX_VALUE)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(scrollPane).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap()));
        // The vertical layout stacks the description row and the code row beside the toolbar, then
        // the table, which takes the extra height, then the total row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(codeInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))) 
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap()));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Checks for items before any login prompt; the model's rows mirror the document's items.
     */
    private void onSave(ActionEvent evt) {//GEN-FIRST:event_onSave
        if (model.getRows().isEmpty()) {
            JOptionPane.showMessageDialog(
                    rootPane,
                    Message.bundle.translate("add a least one product"));
            return;
        }

        try {
            // The permission prompt is described as the translated ullage label plus " ID:" and
            // whatever sale.getId() returns, against the permissions "ullage, make ullage". A
            // refusal returns without a message.
            if (!LoginDialog.hasPermission(
                    Basic.bundle.translate("ullage") + " ID:" + sale.getId(),
                    "ullage, make ullage")) {
                return;
            }

            // If save throws, the catch below shows the error and nothing after this line runs, so
            // the frame stays open.
            sale.save();

            // The finally block makes sure the document is cleared and the frame closed once the
            // save has succeeded, even when showing the document fails. An AppException from
            // showDocument still reaches the outer catch after dispose.
            try {
                MainFrame.cashDrawer.showDocument(true, sale.getMerma());
            } finally {
                sale
                        .clear();
                dispose();
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_onSave

    /**
     * Takes the quantity and the selected product from the search component at the moment of
     * confirmation.
     */
    @Override
    public void onProductConfirmed() {
        addProduct(
                codeInput.getQuantity(),
                codeInput.getSelectedProduct());
    }

    /**
     * A quantity of zero or less is ignored with no message, for example 0 or -1. A missing
     * product is reported.
     */
    private void addProduct(BigDecimal quantity, Producto p) {
        if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        if (p == null) {
            JOptionPane.showMessageDialog(
                    rootPane,
                    Message.bundle.translate("select product"));
            return;
        }

        try {
            // The first accepted product creates the document header, using the description
            // field's text under the key "description". The field is then locked, because the
            // header already holds that text, and saving is enabled.
            if (sale.getMerma() == null) {
                HashMap hm = new HashMap();
                hm.put("description", descriptionField.getText());
                sale.create(hm);
                descriptionField.setEnabled(false);
                saveButton.setEnabled(true);
            }

            // The warehouse is resolved for this product, and ItemKey bundles it with the quantity
            // and product to identify the item to add.
            Almacen warehouse =
                DocumentNumber.resolveWarehouse(false, p);

            ItemKey key = new ItemKey(
                    quantity,
                    p,
                    warehouse);

            // For branches that use lots, the user picks an order line for the product and
            // warehouse, and then an inventory detail from that line's inventory source. Closing
            // either picker without a choice shows "no order was selected" and adds nothing,
            // although a header created above stays created.
            if (AppContext.current.branch.usesLots()) {
                InventarioDet odet = null;
                OrderLinePicker opick = null;
                opick = new OrderLinePicker(p, key.getWarehouse());
                opick.setVisible(true);

                if (opick.getSelection() == null) {
                    JOptionPane.showMessageDialog(
                            rootPane,
                            Message.bundle.translate("no order was selected"));
                    return;
                }

                if (opick.getSelection() != null) {
                    InventarioDet od =
                            (InventarioDet) opick.getSelection();
                    InventoryDetPicker pick = new InventoryDetPicker(
                            od.getInventory().getSource(), p, key.getWarehouse());
                    pick.setVisible(true);

                    if (pick.getSelection() == null) {
                        JOptionPane.showMessageDialog(
                                rootPane,
                                Message.bundle.translate("no order was selected"));
                        return;
                    }

                    odet = (InventarioDet) pick.getSelection();
                }

                // Outside lot branches this is never reached and the key has no inventory detail.
                key.setInventoryDetail(odet);
            }

            // The document returns the added item; its missing quantity is checked next.
            ItemValue item =
                    (ItemValue) sale
                            .addItem(key);

            // A positive missing quantity is reported with its amount, but the item still counts
            // as added and the table is refreshed below.
            if (item.getMissingQuantity() != null
                    && item.getMissingQuantity().compareTo(BigDecimal.ZERO) > 0) {
                JOptionPane.showMessageDialog(
                        rootPane,
                        Message.bundle.format(
                                "cant supplied quantity",
                                new Object[]{item.getMissingQuantity()}));
            }

            // Reloads the rows from the document and redraws, so the table and total follow the
            // document rather than local state.
            model.setRows(sale.getItems());
            table.tableChanged(new TableModelEvent(model));
            totalValue.setText(sale.getTotal().toString());

        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected void onReset() {
        try {
            if (sale.getMerma() == null) {
                return;
            }

            sale.discard();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private AllProductSearch codeInput;
    private CaptionLabel2 codeLabel;
    private TextField descriptionField;
    private CaptionLabel2 descriptionLabel;
    private JMenuBar menuBar;
    private ActionButton saveButton;
    private JScrollPane scrollPane;
    private CashCutTable table;
    private CaptionLabel totalLabel;
    private ValueLabel totalValue;
    private JToolBar toolBar;
    // End of variables declaration//GEN-END:variables

    @Override
    public void onIdEntered(Integer Id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onProductChanged() {
    }
}
