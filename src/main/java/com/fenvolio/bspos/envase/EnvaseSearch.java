/*
 * Lists wrapping movements filtered by an optional client and an optional product, and adds a
 * final total row. Changing the client (notifyChanged), changing the product (onProductChanged)
 * and pressing search all run the same query path. That path replaces the model's rows and then
 * appends a total. The table starts empty until one of these three events happens. The add button
 * opens a dialog for a manual movement for the current client.
 */
package com.fenvolio.bspos.envase;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Envase;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.report.envase.Movement;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

//Presentar el saldo de envases de un cliente.
public class EnvaseSearch extends FormFrame implements ClientChangeListener, ProductEntryListener {

    private ClientPanel clientField;
    private ProductSearch productField;
    private JToolBar toolBar;
    private ActionButton addButton;
    private JScrollPane scrollPane;
    private CashCutTable table;
    /**
     * Holds the movements of the last successful query plus the total row appended after them.
     */
    private MovementTableModel model;
    private CaptionLabel2 clientLabel;
    private CaptionLabel2 codeLabel;
    private ActionButton2 searchButton;

    public EnvaseSearch() {
        init();
    }

    private void init() {
        buildComponents();
        model = new MovementTableModel();

        clientField.setChangeListener(this);
        // Preferred, minimum and maximum sizes are all 400x32, so the layout cannot stretch or
        // shrink the client field.
        clientField.setPreferredSize(new Dimension(400, 32));
        clientField.setMaximumSize(new Dimension(400, 32));
        clientField.setMinimumSize(new Dimension(400, 32));
        productField.setListener(this);

        // No query runs here, so the table stays empty until the first search or selection change.
        table.setModel(model);
        model.configureColumns(table);

        Basic.localize(getComponents());

    }

    private void buildComponents() {

        clientField = new ClientPanel();
        productField = new ProductSearch();
        toolBar = new JToolBar();
        addButton = new ActionButton();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        clientLabel = new CaptionLabel2();
        codeLabel = new CaptionLabel2();
        searchButton = new ActionButton2();

        // Hides the client panel's own add button.
        clientField.setAddButtonVisible(Boolean.FALSE);

        toolBar.setRollover(true);

        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setText("add");
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAdd(evt);
            }
        });
        toolBar.add(addButton);

        scrollPane.setViewportView(table);

        clientLabel.setText("client:");

        codeLabel.setText("code:");

        searchButton.setText("search");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(clientField, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addComponent(productField, GroupLayout.PREFERRED_SIZE, 371, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 266, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(scrollPane))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(productField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addContainerGap())
                );
        pack();
    }

    /**
     * The client can be null when none is selected; the table is left as it is and changes on the
     * next search.
     */
    private void onAdd(ActionEvent evt) {
        Cliente c = clientField.getClient();
        ManualMovementDialog dlg = new ManualMovementDialog(c);
        dlg.setVisible(true);
    }

    /**
     * Search runs the same query path as a product change, using the current client and product.
     */
    private void onSearch(ActionEvent evt) {
        onProductChanged();
    }

    /**
     * After a client change the list is reloaded and focus moves to the product code field, ready
     * for the next entry.
     */
    @Override
    public void notifyChanged() {
        onProductChanged();
        productField.focusCode();
    }

    /**
     * Each call replaces every row, so results and totals never build up across searches.
     */
    @Override
    public void onProductChanged() {
        Cliente c = clientField.getClient();
        Producto p = productField.getSelectedProduct();

        try {

            List<Movement> list;

            // The four branches cover each null/non-null mix of client and product: with neither
            // set, all movements are listed.
            if (c == null && p == null) {
                //Mostrar todos los movimientos
                list = Envase.findMovements(AppContext.context.entityManagerFactory);
            } else if (c != null && p == null) {
                //Mostrar los movimientos de un cliente
                list = Envase.findMovementsByCliente(c, AppContext.context.entityManagerFactory);
            } else if (c == null && p != null) {
                //Mostrar los movimientos de un producto
                list = Envase.findMovementsByProducto(p, AppContext.context.entityManagerFactory);
            } else {
                //Mostrar los movimientos de un producto y de una persona.
                list = Envase.findMovementsByProductoAndCliente(p, c, AppContext.context.entityManagerFactory);
            }
            // The total is computed after setRows and before it is appended, so it sums only the
            // fetched movements and not itself.
            model.setRows(list);
            model.addRow(totalRow());
            table.tableChanged(new TableModelEvent(model));
        } catch (AppException ex) {
            // On failure the model is not touched, and the previous results stay in the table.
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * A confirmed product needs no action here; reloading happens in onProductChanged.
     */
    @Override
    public void onProductConfirmed() {
    }

    /**
     * Adds up getAmount over the current model rows, starting from zero. For example, amounts 5,
     * -2 and 4 give a total of 7, and an empty result gives 0.
     */
    private Movement totalRow() {
        BigDecimal sale = BigDecimal.ZERO;
        // getRows is cast through a raw List so its elements can be read as Movement.
        for (Movement m : (List<Movement>) (List) model.getRows()) {
            sale = sale.add(m.getAmount());
        }
        // The total row carries the current date, the label "Total" and the summed amount, with
        // empty strings in the other text fields.
        return new Movement(new Date(), "", "", "Total", sale, "");
    }

    @Override
    public void onIdEntered(Integer idProducto) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
}
