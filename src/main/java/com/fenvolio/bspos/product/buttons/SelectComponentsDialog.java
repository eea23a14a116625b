/*
 * Lets the user pick the optional and grouped components of a package product. The constructor
 * loads the default, optional and grouped components. The defaults start in the selected list, and
 * the other two lists are shown as ProductButton tiles. Each click arrives at onComponentChanged,
 * which moves the choice into selected, shrinks the remaining lists and redraws the tiles. When
 * nothing is left to choose, or when the user presses accept, the dialog closes with accepted set.
 * Callers read the outcome through getSelected, hasOptionals and hasNoComponents.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class SelectComponentsDialog extends BaseDialog implements PackageListener {

    /**
     * Starts as the default components and gains every component the user picks.
     */
    private List<ProductoPaquete> selected;
    /**
     * Optional components still on offer; a picked one is removed.
     */
    private List<ProductoPaquete> optionals;
    /**
     * Grouped components still on offer; picking a just-one entry drops every entry of its group.
     */
    private List<ProductoPaquete> groupComponents;
    private final Producto product;

    public SelectComponentsDialog(Producto product) {
        this.product = product;
        initialize();
    }

    /**
     * If a query throws AppException, the error is shown on the root pane and the remaining steps,
     * including refreshComponents and pack, are skipped.
     */
    private void initialize() {
        try {
            createComponents();

            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            // Replaces the placeholder GroupLayout from createComponents so the GridBagConstraints
            // used by refreshComponents take effect.
            componentsPanel.setLayout(new GridBagLayout());
            Basic.localize(getComponents());
            this.setLocationRelativeTo(null);

            this.selected = ProductoPaquete.findDefaults(product);
            this.optionals = ProductoPaquete.findOptionals(product);
            this.groupComponents = ProductoPaquete.findGrouped(product);

            refreshComponents();
            pack();
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Builds a toolbar holding only an accept button, above a scrolling tile panel. There is no
     * cancel button, so leaving through the window button disposes the dialog without setting
     * accepted.
     */
    private void createComponents() {

        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        scrollPane = new JScrollPane();
        componentsPanel = new JPanel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        acceptButton.setText("accept");
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        GroupLayout componentsPanelLayout = new GroupLayout(componentsPanel);
        componentsPanel.setLayout(componentsPanelLayout);
        componentsPanelLayout.setHorizontalGroup(
                componentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 623, Short.MAX_VALUE)
        );
        componentsPanelLayout.setVerticalGroup(
                componentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 353, Short.MAX_VALUE)
        );

        scrollPane.setViewportView(componentsPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(scrollPane))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Accepting keeps the current selection; the defaults are still in it even if nothing else was
     * picked.
     */
    private void onAccept(ActionEvent evt) {                                          
        close();
    }

    /**
     * Returned as a raw List of ProductoPaquete; it is the same list the dialog keeps adding picks
     * to.
     */
    public List getSelected() {
        return selected;
    }

    /**
     * True while at least one optional or grouped component is still on offer. Picks shrink these
     * lists, so the result depends on when this is called.
     */
    public boolean hasOptionals() {
        return (optionals.size() > 0 || groupComponents.size() > 0);
    }

    /**
     * True only when all three lists are empty.
     */
    public boolean hasNoComponents() {
        return selected.isEmpty() && optionals.isEmpty() && groupComponents.isEmpty();
    }

    /**
     * Marks the dialog as accepted before disposing it; this is the only place in the class that
     * sets accepted.
     */
    protected void close() {
        accepted = true;
        dispose();
    }

    /**
     * Rebuilds the tiles for the components still on offer. A row closes after every sixth tile,
     * at the last optional tile, and before a new group starts. Default components get no tiles.
     * The Opcional caption appears only when optionals remain, and a group caption appears for
     * each group that still has entries.
     */
    private void refreshComponents() {
        componentsPanel.removeAll();
        final int componentsByRow = 6;

        GridBagConstraints componentsGridBagConstraints = new java.awt.GridBagConstraints();
        componentsGridBagConstraints.ipadx = 120;
        componentsGridBagConstraints.ipady = 14;
        componentsGridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        componentsGridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.ipadx = 120;
        c.ipady = 85;
        c.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;

        java.awt.GridBagConstraints c2 = new java.awt.GridBagConstraints();
        c2.ipadx = 120;
        c2.ipady = 85;
        c2.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        c2.gridwidth = java.awt.GridBagConstraints.REMAINDER;

        // Componentes opcionales
        boolean rowedComponent;
        int counter = 1;

        if (optionals.size() > 0) {
            componentsPanel.add(new CaptionLabel2("Opcional"), componentsGridBagConstraints);
        }
        for (int i = 0; i < optionals.size(); i++) {
            ProductoPaquete n = optionals.get(i);
            ProductButton component = new ProductButton(n, this);
            rowedComponent = counter % componentsByRow == 0;
            if (rowedComponent || i == optionals.size() - 1) {
                componentsPanel.add(component, c2);
            } else {
                componentsPanel.add(component, c);
            }
            counter++;
        }

        // Componentes en grupo
        counter = 1;
        int lastGroupId = -1;
        int nextGroupId = -1;
        for (int i = 0; i < groupComponents.size(); i++) {
            ProductoPaquete n = groupComponents.get(i);
            ProductButton component = new ProductButton(n, this);

            // Starting at -1 means the first grouped element always opens a caption; the counter
            // restarts for each group.
            if (lastGroupId != n.getGroup().intValue()) {
                componentsPanel.add(new CaptionLabel2("Grupo: " + n.getGroup()), componentsGridBagConstraints);
                lastGroupId = n.getGroup();
                counter = 1;
            }
            rowedComponent = counter % componentsByRow == 0;

            // The last element has no next element, so nextGroupId keeps the group read on the
            // previous pass.
            if (i + 1 < groupComponents.size()) {
                nextGroupId = groupComponents.get(i + 1).getGroup();
            }

            if (rowedComponent || lastGroupId != nextGroupId) {
                componentsPanel.add(component, c2);
            } else {
                componentsPanel.add(component, c);
            }
            counter++;

        }

        scrollPane.revalidate();
        scrollPane.repaint();
    }

    protected String getDialogTitle() {
        return Basic.LABELS.translate("select components");
    }

    @Override
    public void onComponentChanged(ProductoPaquete component) {
        if (!component.isJustOne()) {
            selected.add(component);
            optionals.remove(component);
        } else {
            selected.add(component);
            List<ProductoPaquete> removeList = new ArrayList<>();
            for (ProductoPaquete c : groupComponents) {
                if (!component.getGroup().equals(c.getGroup())) {
                    removeList.add(c);
                }
            }
            groupComponents = removeList;
        }
        if (optionals.isEmpty() && groupComponents.isEmpty()) {
            this.close();
        }
        refreshComponents();
    }

    // Variables
    private ActionButton acceptButton;
    private JPanel componentsPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    // End of variables declaration                   

}
