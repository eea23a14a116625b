/*
 * Shows the components of one package product as button tiles in sections: default, optional and
 * one section per group. It also lets the user add a component by entering a product. setProduct
 * must be called first; it stores the package and builds the tiles through refreshComponents.
 * Choosing a product in the entry field calls onProductChanged, which opens PackageComponentDialog
 * for that product and rebuilds the tiles once the dialog is confirmed. Each tile reports its
 * changes through onComponentChanged, which also rebuilds. The cost shown is summed from the
 * default components only.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class PackageComponentsPanel extends JPanel implements PackageListener, ProductEntryListener {

    /**
     * The package whose components are shown; null until setProduct is called.
     */
    private Producto product;
    /**
     * Entry field for the product to add. It refuses packages and reports each choice to this
     * panel, which registers itself as its listener.
     */
    private PackageProductEntryPanel productField;
    private JPanel componentsPanel;
    private JScrollPane scrollPane;
    private ValueLabel costField;
    private CaptionLabel2 productLabel;
    private CaptionLabel2 costLabel;
    private CaptionLabel2 costNoteLabel;

    public PackageComponentsPanel() {
        initialize();
    }

    private void initialize() {
        createComponents();

        // Scrolls the tile area by 20 pixels per unit step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        // Replaces the placeholder GroupLayout set in createComponents. refreshComponents adds
        // tiles with GridBagConstraints, which only take effect under a GridBagLayout.
        componentsPanel.setLayout(new GridBagLayout());
        productField.setListener(this);

        // Without a session the cost stays visible. With a session it is shown only when the
        // permission "price, see cost price" is granted. The cost caption and the note stay
        // visible in both cases.
        boolean visible = true;
        if (AppContext.session != null) {
            visible = AppContext.session.permissions.hasPermission("price, see cost price");
        }

        costField.setVisible(visible);

    }

    /**
     * Builds the widgets: the product entry row at the top, the scrolling tile area in the middle,
     * and at the bottom the cost note on the left with the cost label and value pushed to the
     * right.
     */
    private void createComponents() {

        productLabel = new CaptionLabel2();
        productField = new PackageProductEntryPanel();
        scrollPane = new JScrollPane();
        componentsPanel = new JPanel();
        costField = new ValueLabel();
        costLabel = new CaptionLabel2();
        costNoteLabel = new CaptionLabel2();

        // Controles
        productLabel.setText("product:");

        GroupLayout componentsPanelLayout = new GroupLayout(componentsPanel);
        componentsPanel.setLayout(componentsPanelLayout);
        // Gives the empty tile panel a size of 516 by 250; initialize swaps this layout out.
        componentsPanelLayout.setHorizontalGroup(
                componentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 516, Short.MAX_VALUE)
        );
        componentsPanelLayout.setVerticalGroup(
                componentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 250, Short.MAX_VALUE)
        );

        scrollPane.setViewportView(componentsPanel);

        costField.setText("cost");

        costLabel.setText("cost:");

        costNoteLabel.setText("the cost is only of default component");

        // Layout
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)

                                .addComponent(scrollPane)

                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(productField, GroupLayout.PREFERRED_SIZE, 467, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))


                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(costNoteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(costField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )

                        )
                        .addContainerGap()
                )
        );

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)


                .addGroup(layout.createSequentialGroup()

                        .addContainerGap()

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)

                                .addComponent(productField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                        )

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                        .addComponent(scrollPane)

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(costField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(costNoteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )

                        .addContainerGap()
                )
        );

    }

    @Override
    public void onProductChanged() {
        if (this.product == null) {
            productField.focusCode();
            return;
        }
        PackageComponentDialog d = new PackageComponentDialog(productField.getSelectedProduct(), product);
        d.setVisible(true);
        if (d.isConfirmed()) {
            refreshComponents();
        }
    }

    @Override
    public void onProductConfirmed() {
    }

    /**
     * Rebuilds the tiles for the new package and puts focus in the code field, ready for the next
     * entry. Errors from the component lookups are caught and shown inside refreshComponents.
     */
    public void setProduct(Producto product) throws AppException {
        this.product = product;
        refreshComponents();
        productField.focusCode();
    }

    /**
     * Clears the tile panel and rebuilds it from three queries on the package. In each section a
     * counter ends a row after every sixth tile, and the last tile of a section also ends its row,
     * so the next caption starts on a new line. Example with eight default tiles: tiles 1 to 5 use
     * c, tile 6 uses c2 and closes the row, tile 7 uses c, and tile 8 uses c2 because it is last.
     * An AppException from a query is shown, and the tiles added before it stay in the panel.
     */
    private void refreshComponents() {
        try {
            componentsPanel.removeAll();
            final int componentsByRow = 6;
            // Constraints for the captions: each caption takes a whole row and fills it.
            GridBagConstraints componentsGridBagConstraints = new java.awt.GridBagConstraints();
            componentsGridBagConstraints.ipadx = 120;
            componentsGridBagConstraints.ipady = 14;
            componentsGridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            componentsGridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;

            // c keeps a tile on the current row; c2 has the same padding and anchor but closes the
            // row. The padding adds 120 to each tile's width and 85 to its height.
            GridBagConstraints c = new java.awt.GridBagConstraints();
            c.ipadx = 120;
            c.ipady = 85;
            c.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;

            GridBagConstraints c2 = new java.awt.GridBagConstraints();
            c2.ipadx = 120;
            c2.ipady = 85;
            c2.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
            c2.gridwidth = java.awt.GridBagConstraints.REMAINDER;

            // Componentes por defecto
            List<ProductoPaquete> defaultComponents = ProductoPaquete.findDefaults(product);
            boolean rowedComponent;
            int counter = 1;

            BigDecimal cost = BigDecimal.ZERO;

            componentsPanel.add(new CaptionLabel2("Default"), componentsGridBagConstraints);

            for (int i = 0; i < defaultComponents.size(); i++) {
                ProductoPaquete n = defaultComponents.get(i);
                // a component without a price (or cost) yet counts as cost zero
                ProductoPrecio price = ProductoPrecio.findByProduct(n.getProduct());
                if (price != null && price.getCost() != null) {
                    // Each default component adds its cost times its quantity; for example, a cost
                    // of 2.50 and a quantity of 3 add 7.50.
                    cost = cost.add(price.getCost().multiply(n.getQuantity()));
                }
                // Each tile gets this panel as its listener, so a change made on it comes back to
                // onComponentChanged.
                PackageButton component = new PackageButton(n, this);
                rowedComponent = counter % componentsByRow == 0;
                if (rowedComponent || i == defaultComponents.size() - 1) {
                    componentsPanel.add(component, c2);
                } else {
                    componentsPanel.add(component, c);
                }
                counter++;
            }

            // Shows the sum of the default components only, in BigDecimal's own text form; the
            // note label tells the user this.
            costField.setText(String.valueOf(cost));

            // Componentes opcionales
            List<ProductoPaquete> optionalComponents = ProductoPaquete.findOptionals(product);
            counter = 1;

            // The Opcional caption is added even when the list is empty, as the Default caption
            // is.
            componentsPanel.add(new CaptionLabel2("Opcional"), componentsGridBagConstraints);
            for (int i = 0; i < optionalComponents.size(); i++) {
                ProductoPaquete n = optionalComponents.get(i);
                PackageButton component = new PackageButton(n, this);
                rowedComponent = counter % componentsByRow == 0;
                if (rowedComponent || i == optionalComponents.size() - 1) {
                    componentsPanel.add(component, c2);
                } else {
                    componentsPanel.add(component, c);
                }
                counter++;
            }

            // Componentes en grupo
            List<ProductoPaquete> groupComponents = ProductoPaquete.findGrouped(product);
            counter = 1;
            // Starting at -1 makes the first element open a caption. A new caption appears
            // whenever the group differs from the previous element's group, so each group gets
            // exactly one caption only if the list comes ordered by group. The counter restarts
            // for each group.
            int lastGroupId = -1;
            int nextGroupId = -1;
            for (int i = 0; i < groupComponents.size(); i++) {
                ProductoPaquete n = groupComponents.get(i);
                PackageButton component = new PackageButton(n, this);

                if (lastGroupId != n.getGroup().intValue()) {
                    componentsPanel.add(new CaptionLabel2("Grupo: " + n.getGroup()), componentsGridBagConstraints);
                    lastGroupId = n.getGroup();
                    counter = 1;
                }
                rowedComponent = counter % componentsByRow == 0;

                // Reads the next element's group ahead of time. For the last element there is no
                // next element, so nextGroupId keeps the value read on the previous pass.
                if (i + 1 < groupComponents.size()) {
                    nextGroupId = groupComponents.get(i + 1).getGroup();
                }

                // A tile closes its row when it is the sixth in its group, or when the next
                // element belongs to another group so that the next caption starts on a new line.
                if (rowedComponent || lastGroupId != nextGroupId) {
                    componentsPanel.add(component, c2);
                } else {
                    componentsPanel.add(component, c);
                }
                counter++;

            }

            // Lays the rebuilt panel out again and updates the scroll range.
            scrollPane.revalidate();
            scrollPane.repaint();

        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onComponentChanged(ProductoPaquete component) {
        refreshComponents();
    }
}
