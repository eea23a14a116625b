/*
 * Shows a dialog with every stored order in a tree, grouped under client nodes, where each order
 * row is drawn and edited as a check box. The constructor loads all orders through Pedido.findAll
 * and expands the whole tree. Toolbar actions work on the highlighted row: view the order, print
 * it, or end it and drop it from the tree. Checking one order's box unchecks all the others
 * through selectOnly, and a reloading flag stops that step from re-entering itself. Accept runs
 * finish, which copies the checked orders into selectedOrders, and the getters then return data
 * from the first one.
 */
package com.fenvolio.bspos.order.ui2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.orderpanel.OrderPanel;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.logic.order.OrderManager;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ToolBarButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class OrderSelectionFrame extends BaseDialog
{
    private ActionButton   acceptButton;
    private ToolBarButton cancelButton;
    private JScrollPane              treeScroll;
    private JToolBar.Separator       separator2;
    private JToolBar.Separator       separator1;
    private JToolBar                 toolBar;
    private JToolBar                 acceptToolBar;
    private JTree                    orderTree;
    private ToolBarButton printButton;
    private ToolBarButton seeButton;
    /**
     * Real root of the tree model, set up in initialize; client nodes hang under it and order
     * nodes hang under those.
     */
    private DefaultMutableTreeNode   rootNode;
    /**
     * Filled only by collectChecked during finish, in tree order; the getters below read its first
     * entry.
     */
    private List<Pedido>             selectedOrders;
    
    public OrderSelectionFrame() throws AppException
    {
        initialize();
    }

    /**
     * The order of steps matters: components are built first, the real model then replaces the
     * placeholder model, and loadOrders runs last so orders are added to the model the tree
     * already shows.
     */
    private void initialize()
    {
        initComponents();
        
        selectedOrders = new ArrayList<Pedido>();
        
        // The root label is translated here because Basic.translateAll below is only given the
        // dialog's components, not tree node texts.
        rootNode = new DefaultMutableTreeNode(Basic.bundle.translate("client orders"));
        orderTree.setModel(new DefaultTreeModel(this.rootNode));
        orderTree.setCellRenderer(new OrderCellRenderer());
        orderTree.setCellEditor(new OrderCellEditor());
        // Single selection means the print, view and end actions always see at most one
        // highlighted path.
        orderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        Basic.translateAll(getComponents());
        pack();
        setLocationRelativeTo(null);
        
        loadOrders();
    }


    private void initComponents()
    {
        treeScroll = new JScrollPane();
        orderTree = new JTree();
        toolBar = new JToolBar();
        cancelButton = new ToolBarButton();
        separator1 = new JToolBar.Separator();
        printButton = new ToolBarButton();
        separator2 = new JToolBar.Separator();
        seeButton = new ToolBarButton();
        acceptToolBar = new JToolBar();
        acceptButton = new ActionButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Placeholder model only; initialize replaces it with a model rooted at rootNode.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("root");
        orderTree.setModel(new DefaultTreeModel(treeNode1));
        // Editing must be on, or the tree never calls OrderCellEditor and the check boxes cannot
        // be toggled.
        orderTree.setEditable(true);
        this.treeScroll.setViewportView(orderTree);

        this.toolBar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onCancel(event);
            }
        });
        this.toolBar.add(cancelButton);
        this.toolBar.add(separator1);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.printButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onPrint(event);
            }
        });
        this.toolBar.add(printButton);
        this.toolBar.add(separator2);
        
        seeButton.setFocusable(false);
        seeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        seeButton.setText("see");
        seeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.seeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onSee(event);
            }
        });
        this.toolBar.add(seeButton);
        
        this.acceptToolBar.setRollover(true);
        
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.acceptButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onAccept(event);
            }
        });
        this.acceptToolBar.add(acceptButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.treeScroll, GroupLayout.DEFAULT_SIZE, 536, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(this.toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.acceptToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.acceptToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.treeScroll, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Accepting only closes through finish; the chosen orders are the checked boxes, not the
     * highlighted row.
     */
    private void onAccept(ActionEvent event)
    {
        this.finish();
    }

    /**
     * Opens a separate view frame for the highlighted order; the dialog itself stays open.
     */
    private void onSee(ActionEvent event)
    {
        TreePath node = orderTree.getSelectionPath();
        if (node == null)
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
            return;
        }
        
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node.getLastPathComponent();
        // Client and root rows hold plain strings, not OrderNode, so highlighting a client shows
        // the same prompt as highlighting nothing.
        if (!(treeNode.getUserObject() instanceof OrderNode))
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
            return;
        }
        
        OrderNode orderNode = (OrderNode)treeNode.getUserObject();
        // An OrderNode made with the text-only constructor has no Pedido, so it is turned away as
        // well.
        if (orderNode.getPedido() == null)
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
            return;
        }
        
        OrderPanel orderPanel = new OrderPanel(orderNode.getPedido());
        OrderViewFrame frame = new OrderViewFrame(orderPanel);
        frame.setVisible(true);
    }

    /**
     * Prints the highlighted order, using the same three checks as onSee before any printing
     * starts.
     */
    private void onPrint(ActionEvent event)
    {
        TreePath node = orderTree.getSelectionPath();
        if (node == null)
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
            return;
        }
        
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node.getLastPathComponent();
        if (!(treeNode.getUserObject() instanceof OrderNode))
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
            return;
        }
        
        OrderNode orderNode = (OrderNode)treeNode.getUserObject();
        if (orderNode.getPedido() == null)
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
            return;
        }
        
        boolean ticket = false;
        // Chooses the print format. With the setting "ticket" it prints as a ticket and with
        // "letter" as a letter; any other value asks the user, and answering Yes means ticket
        // while No or closing the prompt means letter.
        switch (AppContext.current.settings.getPrintFormat())
        {
            case "ticket":ticket = true; break;
            case "letter":ticket = false;break;
            default:
                ticket = JOptionPane.showConfirmDialog(rootPane, Message.bundle.translate("sure ticket format"), Message.bundle.translate("print type"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
        
        try
        {
            // A PrintException is shown to the user and the dialog stays open.
            MainFrame.cashDrawer.print(ticket, true, 1, orderNode.getPedido());
        }
        catch (PrintException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    
    /**
     * Ends the highlighted order for good; all the work sits in one try so any AppException from
     * the permission step or from the manager is shown rather than thrown.
     */
    private void onCancel(ActionEvent event)
    {
        try
        {
            TreePath node = orderTree.getSelectionPath();
            if (node == null)
            {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
                return;
            }

            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node.getLastPathComponent();
            if (!(treeNode.getUserObject() instanceof OrderNode))
            {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
                return;
            }

            OrderNode orderNode = (OrderNode) treeNode.getUserObject();
            Pedido pedido = orderNode.getPedido();
            if (pedido == null)
            {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select order"));
                return;
            }
            
            // The text passed in names the order id and its client; when hasPermission returns
            // false the method returns quietly, with no message and no change.
            if (!LoginDialog.hasPermission(Basic.bundle.translate("order") + " ID:" + pedido.getId() + ", " +  Basic.bundle.translate("client") + ": " + pedido.getCliente(), "order, order end"))
                return;
            
            OrderManager oManager = new OrderManager(pedido, AppContext.current);
            // The node is removed only after endOrder returns without throwing, so a failed end
            // leaves the row in the tree. The client node stays even when it has no orders left.
            oManager.endOrder();
            ((DefaultTreeModel)this.orderTree.getModel()).removeNodeFromParent(treeNode);
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }
    
    
    /**
     * Walks the leaves from the given node to the end through getNextLeaf, one recursive call per
     * leaf, and adds the Pedido of each checked order leaf. On an empty tree the first leaf is the
     * root itself, whose user object is a String, so nothing is added.
     */
    private void collectChecked (DefaultMutableTreeNode node)
    {
        if (node == null) return;
        
        if (node.getUserObject() instanceof OrderNode)
        {
            OrderNode orderNode = (OrderNode)node.getUserObject();
            if (orderNode.isChecked())
            {
                selectedOrders.add(orderNode.getPedido());
            }
        }
        collectChecked(node.getNextLeaf());
    }
    
    /**
     * Returns null when no order was checked at finish time.
     */
    public Pedido getSelectedPedido()
    {
        if (selectedOrders.size() == 0)
        {
            return null;
        }
        return selectedOrders.get(0);
    }
    
    /** Alias de {@link #getSelectedPedido()}. */
    public Pedido getOrder()
    {
        return getSelectedPedido();
    }

    /** Alias de {@link #getSelectedClient()}. */
    public Cliente getClient()
    {
        return getSelectedClient();
    }

    /**
     * Unlike getSelectedPedido this has no empty check, so it needs at least one order collected
     * by finish.
     */
    public Cliente getSelectedClient()
    {
        return selectedOrders.get(0).getCliente();
    }
    
    public String getSelectedOrderRef()
    {
        if (!selectedOrders.isEmpty())
        {
            return selectedOrders.get(0).getReference();
        }
        // With no collected order the caller gets an empty string, not null.
        return "";
    }
    
    /**
     * Collecting has to happen before super.finish so the getters already see the checked orders
     * once the dialog closes.
     */
    @Override
    protected void finish()
    {
        // Collect the selected orders
        collectChecked(rootNode.getFirstLeaf());
        super.finish();
    }
    
    /**
     * Builds client and order nodes from every stored order, then expands the tree; a lookup
     * failure is shown to the user and leaves the tree as built so far.
     */
    private void loadOrders()
    {
        try
        {
            int lastClient = -1;
            DefaultMutableTreeNode clientNode = null;
            // findAll is cast through a raw List, so each element is only checked as a Pedido when
            // the loop reads it.
            List<Pedido> orders = (List<Pedido>) (List) Pedido.findAll(AppContext.current.connection);
            // A new client node starts whenever the client id differs from the previous order's,
            // so grouping follows the list order. For client ids 5, 5, 7, 5 the tree gets three
            // client nodes: 5 with two orders, 7 with one and 5 again with one.
            for (Pedido pedido : orders)
            {
                // Create the client node
                if (lastClient == -1 || lastClient != (pedido.getCliente().getId()))
                {
                    clientNode = new DefaultMutableTreeNode(pedido.getCliente().toString());
                    this.rootNode.add(clientNode);
                    lastClient = pedido.getCliente().getId();
                }
                // Create the pedido node
                DefaultMutableTreeNode orderNode = new DefaultMutableTreeNode(new OrderNode(
                    pedido.toString(), 
                    pedido));
                // Every client node gets at least one order under it, so every leaf below a client
                // is an order node.
                clientNode.add(orderNode);
            }
            expandAll();
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * True only while selectOnly runs; getCellEditorValue reads it so that work done inside
     * selectOnly does not call selectOnly again.
     */
    boolean reloading = false;
    /**
     * Expands every row, including rows that only become visible as their parents open.
     */
    private void expandAll()
    {
        int row = 0;
        int previousRowCount = this.orderTree.getRowCount();
        while(row<previousRowCount){
          this.orderTree.expandRow(row);
          row++;
          // The row count is read again after each expand because opening a row adds its children
          // as new rows. With a root and two clients there are 1 row, then 3 after row 0 opens,
          // then more as each client opens.
          previousRowCount=this.orderTree.getRowCount();
        }
    }

    /**
     * Unchecks every order except the given one, which is matched by identity because OrderNode
     * keeps Object.equals. If A is checked and the user checks B, A ends unchecked and B stays
     * checked; unchecking B leaves every box off.
     */
    private void selectOnly(OrderNode orderNode)
    {
        reloading = true;
        Enumeration enumeration = rootNode.depthFirstEnumeration();
        while (enumeration.hasMoreElements())
        {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)enumeration.nextElement();
            if (childNode.getUserObject() instanceof OrderNode)
            {
                OrderNode selectedOrderNode = (OrderNode)childNode.getUserObject();
                if (!orderNode.equals(selectedOrderNode))
                {
                    selectedOrderNode.setChecked(false);
                }
            }
        }
        // The highlighted path is saved because reload sends a structure change that collapses the
        // tree and clears the selection; expandAll and setSelectionPath then put back the view the
        // user had.
        TreePath path = orderTree.getSelectionPath();
        ((DefaultTreeModel)this.orderTree.getModel()).reload(rootNode);
        expandAll();
        orderTree.setSelectionPath(path);
        reloading = false;
    }

    @Override
    protected String getDialogTitle()
    {
        return Basic.bundle.translate("order selection");
    }

    /**
     * User object of every order row; toString gives the text the renderer and editor show, and
     * checked holds the check box state between repaints.
     */
    private class OrderNode
    {
        protected final Pedido pedido;
        protected final String text;
        protected       boolean checked;

        /**
         * Leaves pedido null; the view, print and end actions reject such nodes.
         */
        public OrderNode(String text)
        {
            this.pedido = null;
            this.text = text;
        }

        public OrderNode(String text, Pedido pedido)
        {
            this.pedido = pedido;
            this.text = text;
        }

        public Pedido getPedido()
        {
            return pedido;
        }

        public boolean isChecked()
        {
            return checked;
        }

        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Hands back the same shared check box or label for every row, reset on each call, so it never
     * keeps state from the previous row.
     */
    private class OrderCellRenderer extends DefaultTreeCellRenderer
    {
        protected CheckBox checkBox;
        protected JLabel label;

        public OrderCellRenderer()
        {
            checkBox = new CheckBox();
            label = new JLabel();
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            if (value instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                if (node.getUserObject() instanceof OrderNode)
                {
                    OrderNode orderNode = (OrderNode) node.getUserObject();
                    renderOrder(orderNode, selected);
                    // Order rows are drawn as a check box that shows the node's checked state.
                    return checkBox;
                }
                else
                {
                    renderText(value.toString(), selected);
                    return label;
                }
            }
            // Reached only for values that are not DefaultMutableTreeNode; those fall back to the
            // default tree rendering.
            return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }

        /**
         * Copies the tree's selection or plain colours so a highlighted order row looks like a
         * highlighted normal row.
         */
        protected void renderOrder(OrderNode order, boolean selected)
        {
            checkBox.setText(order.toString());
            checkBox.setSelected(order.isChecked());
            
            if (selected)
            {
                checkBox.setForeground(getTextSelectionColor());
                checkBox.setBackground(getBackgroundSelectionColor());
            }
            else
            {
                checkBox.setForeground(getTextNonSelectionColor());
                checkBox.setBackground(getBackgroundNonSelectionColor());
            }
        }

        protected void renderText(String text, boolean selected)
        {
            label.setText(text);
            
            if (selected)
            {
                label.setForeground(getTextSelectionColor());
                label.setBackground(getBackgroundSelectionColor());
            }
            else
            {
                label.setForeground(getTextNonSelectionColor());
                label.setBackground(getBackgroundNonSelectionColor());
            }
        }
    }

    /**
     * Edits order rows through the check box editor delegate, which ends the edit as soon as the
     * box is clicked, so each click commits at once.
     */
    private class OrderCellEditor extends DefaultCellEditor
    {
        protected OrderNode currentNode;

        public OrderCellEditor()
        {
            // The same CheckBox is used for every edit; getTreeCellEditorComponent refills it from
            // the node being edited.
            super(new CheckBox());
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
        {
            // currentNode is kept so getCellEditorValue, called when the edit ends, knows which
            // order to update.
            currentNode = findOrderNode(value);

            if (currentNode != null)
            {
                CheckBox checkBox = (CheckBox) super.getComponent();
                checkBox.setText(currentNode.toString());
                checkBox.setSelected(currentNode.isChecked());
                return checkBox;
            }
            else
            {
                // Client and root rows get a fresh label, so they show text and offer no box to
                // toggle.
                return new JLabel(value.toString());
            }
        }

        /**
         * Called when an edit ends; the value returned is stored back as the row's user object, so
         * returning the same OrderNode keeps the row an order row.
         */
        @Override
        public Object getCellEditorValue()
        {
            if (currentNode != null)
            {
                CheckBox checkBox = (CheckBox) super.getComponent();
                // The new box state is written into the node before selectOnly runs, so selectOnly
                // sees this node checked or unchecked and clears the rest.
                currentNode.setChecked(checkBox.isSelected());
                if (!reloading)
                {
                    selectOnly(currentNode);
                }
                return currentNode;
            }
            else
            {
                return super.getComponent();
            }
        }

        /**
         * Returns the OrderNode held by a tree node, or null for any other value, including client
         * and root rows.
         */
        private OrderNode findOrderNode(Object value)
        {
            if (value instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object userObject = node.getUserObject();
                if (userObject instanceof OrderNode)
                {
                    return (OrderNode) userObject;
                }
            }
            return null;
        }
    }
}
