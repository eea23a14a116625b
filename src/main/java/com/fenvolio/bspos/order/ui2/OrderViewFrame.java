/*
 * Displays a given OrderPanel in its own dialog inside a scroll pane. initComponents builds the
 * scroll pane around an empty content panel, and initialize then switches that panel to
 * BorderLayout and places the order panel at its center.
 */
package com.fenvolio.bspos.order.ui2;

import com.fenvolio.bspos.orderpanel.OrderPanel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class OrderViewFrame extends BaseDialog
{
    private OrderPanel orderPanel;

    private JScrollPane         scrollPane;
    private JPanel              contentPanel;
    
    public OrderViewFrame(OrderPanel order)
    {
        this.orderPanel = order;
        initialize();
    }

    /**
     * Initialize the components of the dialog
     */
    private void initialize()
    {
        initComponents();
        
        // Replacing the GroupLayout from initComponents means its 382 by 336 preferred gaps no
        // longer size the panel; the order panel's own size applies instead.
        this.contentPanel.setLayout(new BorderLayout());
        this.contentPanel.add(this.orderPanel, BorderLayout.CENTER);
        
        Basic.translateAll(this.getComponents());
        setLocationRelativeTo(null);
    }


    private void initComponents()
    {
        scrollPane = new JScrollPane();

        contentPanel = new JPanel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Placeholder layout that gives the still-empty panel a zero minimum and a 382 by 336
        // preferred size; initialize replaces it.
        GroupLayout jPanel1Layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 382, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 336, Short.MAX_VALUE)
        );

        scrollPane.setViewportView(contentPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane fills the dialog, apart from the standard container gap on each side.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane)
                .addContainerGap()
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane)
                .addContainerGap()
            )
        );

        pack();
    }
    
    @Override
    protected void finish()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getDialogTitle()
    {
        return Basic.bundle.translate("order view");
    }
}
