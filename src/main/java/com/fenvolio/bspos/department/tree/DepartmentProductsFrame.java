/*
 * A Swing window that shows departments as a tree on the left and the products of the selected
 * department in a table on the right. The window supports adding, renaming, editing and deleting
 * departments, and searching, editing and deleting products. buildUi builds the layout with
 * buildComponents, swaps in its own tree, wires the listeners, and then fills the tree from the
 * roots down. Selecting a department runs SelectionListener, which calls loadProducts unless
 * ignoreSelection is set. An inline rename is carried from isPathEditable to commitDepartmentName
 * through selectedDepartment. Products dragged onto a department are moved by ProductDropHandler.
 */
package com.fenvolio.bspos.department.tree;

import com.fenvolio.bspos.dragdrop.ProductTransferHandler;
import com.fenvolio.bspos.product.ProductListTableModel;
import com.fenvolio.bspos.product.ProductPanel2;
import com.fenvolio.bspos.catalog.form.DepartmentFormDialog;
import com.fenvolio.bspos.m.productsearch.InventorySearchDialog;
import com.fenvolio.bspos.pricing.SelectAllCellEditor;
import com.fenvolio.propsbs.service.DepartmentEditor;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.document.TextDocument;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

/*
 * Ventana que muestra el árbol de departamentos y los productos de cada uno.
 * Permite agregar, renombrar y eliminar departamentos, así como mover productos
 * entre departamentos arrastrándolos sobre el árbol.
 
 * -F3 = buscar producto
 */
public class DepartmentProductsFrame extends FormFrame {

    /**
     * Default price list, fetched in buildUi and passed to the F3 inventory search dialog.
     */
    private ListaDePrecio priceList;
    /**
     * Top node of the tree; its user object is the localized root text, a String, and its children
     * are the top-level departments.
     */
    private DefaultMutableTreeNode rootNode;
    private ProductListTableModel productTableModel;
    /**
     * Department being renamed inline: set by isPathEditable when an edit starts, consumed and
     * cleared by commitDepartmentName, and cleared on cancel.
     */
    private Departamento selectedDepartment;
    private DefaultTreeCellEditor treeCellEditor;
    /**
     * While true, SelectionListener does not reload products, so tree changes made by
     * addDepartment and deleteDepartment do not replace the table contents.
     */
    private boolean ignoreSelection;

    public DepartmentProductsFrame() {
        buildUi();
    }

    private void buildUi() {
        try {

            // Builds and lays out every component; the tree created there is replaced just below.
            buildComponents();
            rootNode
                    = new DefaultMutableTreeNode(Basic.texts.get("root"));
            // The replacement tree decides per path whether inline editing may start, and records
            // the department as it does so.
            departmentTree = new JTree(rootNode) {
                @Override
                public boolean isPathEditable(TreePath path) {
                    // A null path or a path of length 1 (the root node alone) is never editable.
                    if (path == null || path.getPathCount() < 2) {
                        return false;
                    }
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                    // A node whose user object prints as SYS cannot be renamed.
                    if (node.getUserObject().toString().equals("SYS")) {
                        return false;
                    }
                    // Side effect: any editable node is assumed to hold a Departamento, and
                    // remembering it here lets commitDepartmentName save the new name when the
                    // edit stops.
                    selectedDepartment = (Departamento) node.getUserObject();
                    return true;
                }
            };
            // Later code casts the tree model to DefaultTreeModel to fire node and structure
            // changes.
            departmentTree.setModel(new DefaultTreeModel(rootNode));
            // Puts the new tree into the left pane in place of the one made by buildComponents.
            treeScrollPane.setViewportView(departmentTree);

            CellEditorListener listener = new CellEditorListener() {

                @Override
                public void editingStopped(ChangeEvent e) {
                    // Finishing an inline edit persists the typed name.
                    commitDepartmentName();
                }

                @Override
                public void editingCanceled(ChangeEvent e) {
                    // Cancelling drops the pending rename and re-enables product loading, which
                    // addDepartment disabled before it opened the editor.
                    selectedDepartment = null;
                    ignoreSelection = false;
                }
            };

            productTableModel = new ProductListTableModel();
            productTable.setModel(productTableModel);
            productTableModel.bind(productTable);
            // The product table is a drag source whose rows can be dragged onto a department in
            // the tree.
            productTable.setDropMode(DropMode.USE_SELECTION);
            productTable.setDragEnabled(true);
            productTable.setTransferHandler(new ProductTransferHandler());
            // Rows are 3 pixels taller than the table default.
            productTable.setRowHeight(productTable.getRowHeight() + 3);
            TextField textField = new TextField();
            textField.setDocument(new TextDocument());
            productTable.getColumnModel().getColumn(0).setCellEditor(
                    new SelectAllCellEditor(textField));

            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            // Inline department edits use a plain text field; the listener below routes stop and
            // cancel to this frame.
            DefaultCellEditor defaultEditor = new DefaultCellEditor(new JTextField());
            treeCellEditor = new DefaultTreeCellEditor(departmentTree, renderer, defaultEditor);
            treeCellEditor.addCellEditorListener(listener);
            // Single selection, so the code that reads getSelectionPath always works on exactly
            // one node.
            departmentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            departmentTree.addTreeSelectionListener(new SelectionListener());
            departmentTree.setCellRenderer(renderer);
            departmentTree.setCellEditor(treeCellEditor);
            // Editing is switched on, but isPathEditable still decides which nodes may be edited.
            departmentTree.setEditable(true);
            departmentTree.setDragEnabled(true);
            // Dropping products on a department node moves them to that department.
            departmentTree.setTransferHandler(new ProductDropHandler());
            // Applies the shared style before pack so the sizes reflect the styled components.
            Basic.applyStyle(this.getComponents());
            pack();

            addButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    addDepartment();
                }
            });

            deleteButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    deleteDepartment();
                }
            });

            //Evento de la tabla de productos
            productTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent arg0) {
                    // Single clicks only select; a double click acts on the selected cell.
                    if (arg0.getClickCount() < 2) {
                        return;
                    }
                    handleTableClick();

                }
            });
            final String SEARCH_ACTION = "productSearch";
            searchField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter searches within the selected department, then keeps focus and selects
                    // the text so the next query replaces it.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        searchProducts();
                        searchField.requestFocusInWindow();
                        searchField.selectAll();
                    }
                }
            }
            );

        // F3 opens the inventory search dialog, but only while the search field has focus
        // (WHEN_FOCUSED input map).
        KeyStroke searchKey = KeyStroke.getKeyStroke("F3");
        AbstractAction searchAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                openSearchDialog();
            }
        };
        final String SEARCH = "search";
        searchField.getInputMap(JComponent.WHEN_FOCUSED).put(searchKey, SEARCH);
        searchField.getActionMap().put(SEARCH, searchAction);

        //Evento del árbol de departamentos
        departmentTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                // A double click on a department opens the full edit dialog rather than the inline
                // rename.
                if (me.getClickCount() < 2) {
                    return;
                }
                editDepartment();
            }
        });
            // If fetching the price list throws, the listeners are already wired but the
            // department tree stays empty.
            priceList = ListaDePrecio.getDefault();
            loadDepartments();
        } catch (AppException ex) {
            ExMessage.showIn(rootPane, ex);
        }
    }

    /* This method is called from within the constructor to
     * initialize the form.
     */
    private void buildComponents() {

        // Creates every component and places it with GroupLayout: a top row holding the toolbar,
        // the label, the search field and a second toolbar, with the split pane of tree and table
        // below it.
        toolBar = new javax.swing.JToolBar();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        splitPane = new javax.swing.JSplitPane();
        treeScrollPane = new javax.swing.JScrollPane();
        departmentTree = new javax.swing.JTree();
        tableScrollPane = new javax.swing.JScrollPane();
        productTable = new CashCutTable();
        bottomToolBar = new javax.swing.JToolBar();
        searchField = new TextField();
        productLabel = new CaptionLabel2();

        toolBar.setRollover(true);

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/fenvolio/bspos/image/plus.png"))); // NOI18N
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(addButton);

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/fenvolio/bspos/image/delete.png"))); // NOI18N
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deleteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(deleteButton);

        // The tree pane starts 200 pixels wide.
        splitPane.setDividerLocation(200);

        // This tree and its model are replaced in buildUi.
        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
        departmentTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        treeScrollPane.setViewportView(departmentTree);

        splitPane.setLeftComponent(treeScrollPane);

        tableScrollPane.setViewportView(productTable);

        splitPane.setRightComponent(tableScrollPane);

        bottomToolBar.setRollover(true);

        productLabel.setText("product:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The split pane grows with the window. The search field is fixed at 180 wide, and a
        // stretchable gap pushes the second toolbar to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(productLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchField, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(bottomToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The top row is vertically centered, with both toolbars fixed at 35 high; the split pane
        // prefers 537 and takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(productLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bottomToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Does nothing unless isPathEditable recorded a department when the edit started.
     */
    private void commitDepartmentName() {
        if (selectedDepartment != null) {
            // Names are stored upper-cased, so "bebidas" is saved as "BEBIDAS".
            String name = treeCellEditor.getCellEditorValue().toString().toUpperCase();
            try {
                DepartmentEditor de = new DepartmentEditor(selectedDepartment);
                de.setName(name);
                // save returns the persisted department, which replaces the pending one so the
                // node shows the saved state.
                selectedDepartment = de.save();
                // The node is taken from the current selection, not from the path that was edited.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) departmentTree.getSelectionPath().getLastPathComponent();
                node.setUserObject(selectedDepartment);
                DefaultTreeModel model = (DefaultTreeModel) departmentTree.getModel();
                model.nodeStructureChanged(node);
                // Shows the renamed department's products with an empty search.
                loadProducts(selectedDepartment, "");
                ignoreSelection = false;
            } catch (AppException ex) {
                // On failure the node gets back the unchanged Departamento, because the assignment
                // from save was never reached.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) departmentTree.getSelectionPath().getLastPathComponent();
                node.setUserObject(selectedDepartment);
                ((DefaultTreeModel) departmentTree.getModel()).nodeChanged(node);
                ignoreSelection = false;
                ExMessage.showIn(rootPane, ex);
            }
            // Cleared on both paths, so a later edit does not reuse this department.
            selectedDepartment = null;
        }
    }

    
    /**
     * Depth-first: each department gets its node, then one findChildren query fills that node's
     * subtree before the next sibling is handled.
     */
    private void addDepartmentNodes( List<Departamento> list , DefaultMutableTreeNode parentNode ) throws AppException{
        for (Departamento dept : list) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(dept);
            parentNode.add(node);
            
            List<Departamento> subDepts = Departamento.findChildren(dept);
            addDepartmentNodes(subDepts, node );
        }        
    }
    
    private void loadProducts(Departamento dept, String searchValue) {
        try {
            // Turns free text into a LIKE pattern, with each space becoming a wildcard: "coca
            // cola" becomes "%coca%cola%", and empty text becomes "%%".
            searchValue = "%" + searchValue.replace(" ", "%") + "%";
            List<Producto> productos = null;
            // With no department, every product matching the pattern is searched.
            if (dept == null) {
                productos = Producto.findByPattern(searchValue);
            } else {
                boolean searchDesc = true;
                boolean searchByName = true;
                // A search text of just "." becomes the pattern "%%" with description matching
                // switched off.
                if (searchValue.equals("%.%")) {
                    searchValue = "%%";
                    searchDesc = false;
                }
                productos = Producto.search(searchByName, searchDesc, searchValue, dept);
            }
            productTableModel.setProducts(productos);
            // A bare TableModelEvent tells the table that all its rows may have changed.
            productTable.tableChanged(new TableModelEvent(this.productTableModel));
        } catch (AppException ex) {
            ExMessage.showIn(rootPane, ex);
        }
    }

    private void addDepartment() {
        try {
            TreePath tp = departmentTree.getSelectionPath();            
            // With no selection there is no parent to add under, so nothing happens.
            if (tp == null || tp.getPathCount() < 1) {
                return;
            }

            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) tp.getLastPathComponent();
            Object userObject = parentNode.getUserObject();
            // The root node holds text, not a department, so a new department added under it gets
            // a null parent and becomes top-level.
            if (userObject.toString().equals(Basic.texts.get("root"))) {
                userObject = null;
            }
            DepartmentEditor de  = new DepartmentEditor();
            // The new department is saved at once with a default localized name; the inline edit
            // started below renames it.
            de.init(Basic.texts.get("department one"), true, (Departamento) userObject );
            Departamento dept  = de.save();
            // Stays set until the inline edit started below is committed or cancelled, so the tree
            // updates do not reload the table.
            ignoreSelection = true;
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(dept);
            parentNode.add(node);
            DefaultTreeModel model = (DefaultTreeModel) departmentTree.getModel();
            // Rebuilds the parent's display so the new child appears before its path is scrolled
            // to and edited.
            model.reload(parentNode);
            tp = tp.pathByAddingChild(node);
            departmentTree.scrollPathToVisible(tp);
            // Starting the edit goes through isPathEditable, which records the new department for
            // commitDepartmentName.
            departmentTree.startEditingAtPath(tp);            
        } catch (AppException ex) {
            ExMessage.showIn(rootPane, ex);
        }
    }

    private void handleTableClick() {
        int row = productTable.getSelectedRow();
        int col = productTable.getSelectedColumn();
        // Column 2 deletes the product after a yes/no confirmation, column 1 opens it in the
        // product editor, and other columns do nothing.
        if (col == 2) {
            int resp = JOptionPane.showConfirmDialog(rootPane, Message.texts.get("sure remove article"), Message.texts.get("remove"), JOptionPane.YES_NO_OPTION);
            if (resp != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                Producto selectedProduct = productTableModel.getProduct(row);
                // The product is deleted in storage first, and only after that is it removed from
                // the table model.
                DataService<Producto> ds = new DataService(selectedProduct, AppContext.currentUser);
                ds.delete();
                productTableModel.removeProduct(selectedProduct);
                productTable.tableChanged(new TableModelEvent(this.productTableModel));
                JOptionPane.showMessageDialog(rootPane,
                        Message.texts.format("product has been delete", new Object[]{selectedProduct}));
            } catch (AppException ex) {
                ExMessage.showIn(rootPane, ex);
            }
        } else if (col == 1) {
            Producto product = productTableModel.getProduct(row);
            ProductPanel2 pp = new ProductPanel2(product);
            pp.setVisible(true);
            // A null result leaves the table unchanged; otherwise the result is passed to
            // addProduct and the table refreshed.
            if (pp.getResult() != null) {
                productTableModel.addProduct(pp.getResult());
                productTable.tableChanged(new TableModelEvent(this.productTableModel));
            }
        }
    }

    private void searchProducts() {
        Departamento dept = null;
        TreePath tp = departmentTree.getSelectionPath();
        // A path of length 2 or more is a department; no selection or the root searches across all
        // products.
        if (tp != null && tp.getPathCount() >= 2) {
            dept = (Departamento) ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject();
        }
        loadProducts(dept, searchField.getText());
    }

    private void deleteDepartment() {
        TreePath tp = departmentTree.getSelectionPath();
        // Both no selection and the root get the same prompt to pick a department.
        if (tp == null) {
            JOptionPane.showMessageDialog(this.rootPane,Message.texts.get("select department"));
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (node.equals(rootNode)) {
            JOptionPane.showMessageDialog(this.rootPane, Message.texts.get("select department") );
            return;
        }
        // Selecting the parent after the removal must not reload products; the finally block
        // restores normal behaviour on every path.
        ignoreSelection = true;
        try {
            Departamento dept = (Departamento) node.getUserObject();            
            // The department is deleted in storage before the tree changes, so a failure leaves
            // the tree as it was.
            DepartmentEditor.delete(dept);
            DefaultTreeModel model = (DefaultTreeModel) departmentTree.getModel();
            model.removeNodeFromParent(node);
            model.reload(node.getParent());
            departmentTree.setSelectionPath(tp.getParentPath());            
            JOptionPane.showMessageDialog(rootPane, 
            Message.texts.format("department has been deleted", new Object[]{dept}));
            
        } catch (AppException ex) {
            ExMessage.showIn(rootPane, ex);
        } finally {
            ignoreSelection = false;
        }
    }

    private void editDepartment() {
        TreePath tp = departmentTree.getSelectionPath();
        if (tp == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        Object userObject = node.getUserObject();
        // Only the root holds a String, so double-clicking the root does nothing.
        if (userObject instanceof String) {
            return;
        }
        Departamento dept = (Departamento) userObject;
        DepartmentFormDialog editor = new DepartmentFormDialog(dept);
        editor.setVisible(true);
        // The result is read after setVisible returns; null leaves the node unchanged.
        Object res = editor.getResult();
        if (res != null) {
            // The node takes the returned object, and the structure change repaints it.
            node.setUserObject(res);
            DefaultTreeModel model = (DefaultTreeModel) departmentTree.getModel();
            model.nodeStructureChanged(node);
        }
    }

    private void loadDepartments() {
        try {
            // Top-level departments are appended under rootNode, and their subtrees are filled
            // recursively; existing children are not cleared first.
            List<Departamento> depts = Departamento.findRoots();
            addDepartmentNodes(depts, rootNode);
        } catch (AppException ex) {            
            ExMessage.showIn(rootPane, ex);
        }
        // Expands the root even when loading failed, so any top-level departments are visible.
        departmentTree.expandRow(0);
    }
    
    private void openSearchDialog(){
        // Opens with empty search text and the default price list.
        InventorySearchDialog dialog = new InventorySearchDialog("", priceList);
        dialog.setVisible(true);
        if(dialog.isAccepted()){
            // On acceptance the table shows only the chosen product.
            productTableModel.clear();
            productTableModel.addProduct( dialog.getSelectedProduct() );
            productTable.tableChanged(new TableModelEvent(this.productTableModel));
        }
    }    

    // Variables declaration
    private javax.swing.JButton addButton;
    private javax.swing.JToolBar bottomToolBar;
    private javax.swing.JButton deleteButton;
    /**
     * Replaced in buildUi by the subclass that controls which paths are editable.
     */
    private javax.swing.JTree departmentTree;
    private CaptionLabel2 productLabel;
    private CashCutTable productTable;
    private TextField searchField;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JScrollPane treeScrollPane;
    // End of variables declaration

    class SelectionListener implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent tse) {
            // The last node of the event's path.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tse.getPath().getLastPathComponent();
            try {
                // The root's String user object throws ClassCastException, which is caught, so
                // selecting the root leaves the table as it is.
                Departamento dept = (Departamento) node.getUserObject();
                if (dept != null && !ignoreSelection ) {
                    loadProducts(dept, "");
                }
            } catch (ClassCastException ce) {
                //..Ignore this
            }
        }
    }
}
