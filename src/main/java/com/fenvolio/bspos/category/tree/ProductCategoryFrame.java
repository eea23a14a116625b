/*
 * Lets a user browse product categories as a tree, edit them, and manage the products in each,
 * including assigning SAT codes to products. The tree is built once from Categoria roots and their
 * children. Selecting a category node fills the product table through loadProducts, and the search
 * field narrows that list by keywords. Category changes (inline rename, dialog edit, add, delete)
 * go through CategoryService and update the matching tree node in place. The fields
 * editingCategory and editedCategory are shared between the tree editor callbacks, the category
 * actions and the selection listener, so an inline rename is saved against the right category and
 * selection changes during add and delete do not reload the table. Products dragged from the table
 * onto a tree node are moved to that category by ProductDropHandler.
 */
package com.fenvolio.bspos.category.tree;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.category.CategoryEditor;
import com.fenvolio.bspos.dragdrop.ProductTransferHandler;
import com.fenvolio.bspos.pricing.SelectAllCellEditor;
import com.fenvolio.bspos.product.ProductEditTableModel;
import com.fenvolio.bspos.product.ProductPanel2;
import com.fenvolio.bspos.product.ProductSearchDialog;
import com.fenvolio.bspos.m.productsearch.InventorySearchDialog;
import com.fenvolio.propsbs.service.CategoryService;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.service.SatCodeCatalog;
import com.fenvolio.propsbs.service.SatCodeSelection;
import com.fenvolio.propsbs.persist.CatSatProducto;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.document.TextDocument;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class ProductCategoryFrame extends FormFrame
{
/**
 * When true, the tree selection listener skips reloading products. addCategory sets it until the
 * inline edit it starts is committed or canceled, and deleteCategory sets it for the length of the
 * delete.
 */
private boolean editingCategory;
private DefaultMutableTreeNode rootNode;
private ProductEditTableModel productTableModel;
private DefaultTreeCellEditor treeCellEditor;
/**
 * Category whose node is being renamed inline. It is set as a side effect of isPathEditable, read
 * by commitCategoryEdit, and cleared on commit or cancel.
 */
private Categoria editedCategory;
/**
 * SAT code chosen through the F3 catalog search, or by typing a code and pressing Enter;
 * assignSatCode refuses to run while it is null.
 */
private CatSatProducto      selectedSatCode = null;
/**
 * Default price list, read once at startup and passed to the inventory search dialog.
 */
private ListaDePrecio         priceList;

  public ProductCategoryFrame() 
  {
    initialize();
  }

  /**
   * Builds the generated components, replaces the generated tree with an editable one rooted at
   * rootNode, wires the listeners and key bindings, and finally loads the category tree. An
   * AppException aborts the rest of the setup and is shown to the user, so a failure before the
   * listeners are wired leaves the frame without them.
   */
  private void initialize()
  {
  TextField textField;
  
    try {
      initComponents();
      // Root node:
      rootNode = new DefaultMutableTreeNode( Basic.bundle.getText("root") );
      // The generated tree from initComponents is replaced here so that isPathEditable can be
      // overridden.
      categoryTree =  new JTree( rootNode ) 
      {
        @Override
        public boolean isPathEditable( TreePath path )
        {
          // The root (path count 1) holds a String label, not a category, so it is never editable.
          if( path == null  || path.getPathCount() < 2 ) {
            return false; 
          }
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
          // A category whose text is SYS stays read-only.
          if(node.getUserObject().toString().equals("SYS")) {
            return false;
          }
          // The tree calls this before it starts an edit, so recording the category here tells
          // commitCategoryEdit which category the typed text belongs to.
          editedCategory = (Categoria)node.getUserObject();
          return true;
        }

      };
      categoryTree.setModel( new DefaultTreeModel( rootNode ));
      // The replacement tree must be put into the scroll pane, or the placeholder tree from
      // initComponents would stay on screen.
      treeScrollPane.setViewportView( categoryTree );
      // On stop the rename is committed; on cancel the pending category is dropped and the reload
      // suppression set by addCategory is released.
      CellEditorListener categoryCellEditorListener = new CellEditorListener() {
        @Override
        public void editingStopped( ChangeEvent event )
        {
          commitCategoryEdit();
        }

        @Override
        public void editingCanceled( ChangeEvent event )
        {
          editedCategory = null;
          editingCategory = false;
        }
      };
      productTableModel = new ProductEditTableModel();
      productTable.setModel( productTableModel );
      productTableModel.attach( productTable );
      // Rows are dragged out through ProductTransferHandler, and the tree's ProductDropHandler
      // accepts dropped product lists.
      productTable.setDropMode( DropMode.USE_SELECTION );
      productTable.setDragEnabled( true );
      productTable.setTransferHandler( new ProductTransferHandler());
      // Rows are made three pixels taller than the table's default.
      productTable.setRowHeight( productTable.getRowHeight() + 3 );
      textField = new TextField();
      textField.setDocument(new TextDocument());
      productTable.getColumnModel().getColumn( 0 ).setCellEditor( 
          new SelectAllCellEditor(textField));
      // The same renderer is given to the tree and to its cell editor, so the inline editor uses
      // the same icon and offset as the rendered node.
      DefaultTreeCellRenderer renderer  = new DefaultTreeCellRenderer();
      DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
      treeCellEditor = new DefaultTreeCellEditor( categoryTree, 
          renderer, editor );
      treeCellEditor.addCellEditorListener( categoryCellEditorListener );
      // With single selection, getSelectionPath names exactly the node that each action works on.
      categoryTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
      categoryTree.addTreeSelectionListener(new CategorySelectionListener());
      categoryTree.setCellRenderer( renderer );
      categoryTree.setCellEditor(treeCellEditor);
      // Inline editing is switched on here, and isPathEditable decides node by node.
      categoryTree.setEditable( true );
      categoryTree.setDragEnabled( true );
      // Dropping products on a category node moves them to that category.
      categoryTree.setTransferHandler( new ProductDropHandler() );
      Basic.applyStyle( getComponents());
      pack();
      // Listeners:
      addCategoryButton.addActionListener( new ActionListener () {
        @Override
        public void actionPerformed( ActionEvent event )
        {
          addCategory();
        }
      });
      deleteCategoryButton.addActionListener( new ActionListener() {
        @Override
        public void actionPerformed( ActionEvent event )
        {
          deleteCategory();
        }
      });
      productTable.addMouseListener( new MouseAdapter () {
        @Override
        public void mouseClicked( MouseEvent event )
        {
          // A single click only selects; a double click acts on the selected cell.
          if( event.getClickCount() < 2 ) {
            return;
          }
          handleTableClick();
        }
      });
      // F3 in the SAT code field opens the SAT catalog search. Because the binding uses the
      // WHEN_FOCUSED map, the product field can bind the same key to a different action below.
      KeyStroke keystroke = KeyStroke.getKeyStroke( KeyEvent.VK_F3, 0 );
      AbstractAction action = new AbstractAction() {
        @Override
        public void actionPerformed( ActionEvent event )
        {
          openSatCodeSearch();
        }
      };
      String mapKey = "productSearch";
      satCodeField.getInputMap( JComponent.WHEN_FOCUSED ).put( keystroke, mapKey );
      satCodeField.getActionMap().put( mapKey, action );
      
      
      productSearchField.addKeyListener( new KeyAdapter() {
        
        @Override
        public void keyPressed( KeyEvent event )
        {
          // Enter runs the search, then selects the field's text so that the next keywords typed
          // replace it.
          if( event.getKeyCode() == KeyEvent.VK_ENTER ) {
            searchProducts();
            productSearchField.requestFocusInWindow();
            productSearchField.selectAll();
          }
        }
      });
      // Producto por añadir:
      keystroke = KeyStroke.getKeyStroke( KeyEvent.VK_F3, 0 );
      // F3 in the product field replaces the table's contents with one product picked from the
      // inventory search.
      action = new AbstractAction() {

        @Override
        public void actionPerformed( ActionEvent event )
        {
          addProductFromSearch();
        }

      };
      mapKey = "search";
      productSearchField.getInputMap( JComponent.WHEN_FOCUSED).put( keystroke, mapKey );
      productSearchField.getActionMap().put( mapKey, action );
      satCodeField.addKeyListener( new KeyAdapter(){
        @Override
        public void keyPressed( KeyEvent event )
        {
          if( KeyEvent.VK_ENTER == event.getKeyCode()) {
            // Enter looks up the typed code directly; setSatCodeFromSearch reads only the code
            // from this selection.
            setSatCodeFromSearch( new SatCodeSelection( satCodeField.getText(), "" ));
          }
        }
      });
      assignButton.addActionListener( new ActionListener() {
        @Override
        public void actionPerformed( ActionEvent event )
        {
          assignSatCode();
        }
      });
      // Double-clicking a tree node opens the full category editor dialog.
      categoryTree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked( MouseEvent e )
        {
          if( e.getClickCount() < 2 ) {
            return;
          }
          editCategory();
        }
        
      });
      // Only addProductFromSearch uses this price list.
      priceList = ListaDePrecio.getDefault();
      loadCategoryTree();
    } catch( AppException ex) {
      ExMessage.show( rootPane, ex );
    }
  }
  
  /**
   * Saves the inline-edited name, upper-cased, for editedCategory. The node that gets updated is
   * the current selection, so the edited node has to be the selected one. After saving, the node
   * holds the returned category and the table reloads with its products. editedCategory is cleared
   * whether or not the save succeeds, but editingCategory is reset only on success.
   */
  private void commitCategoryEdit()
  {
    if( editedCategory != null ) {
      // For example, typing Bebidas stores BEBIDAS.
      String name = treeCellEditor.getCellEditorValue().toString().toUpperCase();
      try {
        CategoryService service = new CategoryService( editedCategory );
        service.setName( name );
        editedCategory = service.save();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)categoryTree.getSelectionPath().getLastPathComponent();
        node.setUserObject( editedCategory );
        ((DefaultTreeModel)categoryTree.getModel()).nodeStructureChanged(node);
        // loadProducts is called directly, so the editingCategory flag, which only gates the
        // selection listener, does not block it.
        loadProducts( editedCategory, "" );
        editingCategory = false;
      } catch( AppException ex) {
        ExMessage.show( rootPane, ex );
      }
      editedCategory = null;
    }
  }
  
  /**
   * Adds one node per category under parent and recurses into Categoria.getChildren for each one,
   * so the tree is built depth-first and an empty list ends a branch. An AppException from any
   * lookup stops the whole walk and leaves the nodes added so far in place.
   */
  private void addCategoryNodes( List categories, DefaultMutableTreeNode parent ) throws AppException
  {
    for( Iterator i = categories.iterator(); i.hasNext(); ) {
      Categoria category = (Categoria)i.next();
      DefaultMutableTreeNode node = new DefaultMutableTreeNode( category );
      parent.add( node );
      addCategoryNodes( Categoria.getChildren(category), node );
    }
  }
  /**
   * @param category Category that product lists belong.
   * @param keywords Keywords to search product lists.
   */
  private void loadProducts( final Categoria category, String keywords )
  {
    try {
      // Spaces become % and the text is wrapped in %, so "coca cola" gives %coca%cola% and empty
      // text gives %%.
      keywords = "%" + keywords.replace(" ", "%") + "%";
      List products;
      // No category (the root or nothing selected) means a keyword search over all products.
      if( category == null ) {
        products = Producto.findByKeywords( keywords );
      } else {
        boolean sinExistencia = true;
        boolean inactivos = true;
        // The lone keyword "." (pattern %.%) matches every product in the category and passes
        // inactivos as false.
        if( keywords.equals("%.%")) {
          keywords = "%%";
          inactivos = false;
        }
        products = Producto.findByCategory( sinExistencia, inactivos, keywords, category );
      }
      // The model takes the new list, and the table is told that its whole content changed.
      productTableModel.setItems( products );
      productTable.tableChanged(
          new TableModelEvent(productTableModel));
    } catch( AppException ex) {
      ExMessage.show( rootPane, ex );
    }
  }
  
  /**
   * Creates and saves a child of the selected node at once, under a default name, and then starts
   * inline editing on it. That edit passes through isPathEditable, which sets editedCategory, so
   * committing renames the saved category; canceling leaves it saved under the default name.
   * editingCategory stays true until that commit or cancel.
   */
  private void addCategory() 
  {
    try {
      TreePath path = categoryTree.getSelectionPath();
      if( path == null || path.getPathCount() < 1 ) {
        return;
      }
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)path.getLastPathComponent();
      Object userObject = parentNode.getUserObject();
      // Selecting the root means a top-level category, which is saved with no parent.
      if( userObject.toString().equals( Basic.bundle.getText("root"))) {
        userObject = null;
      }
      editingCategory = true;
      CategoryService service = new CategoryService();
      service.setNameAndParent(Basic.bundle.getText("category one"), (Categoria)userObject);
      Categoria category = service.save();
      DefaultMutableTreeNode node = new DefaultMutableTreeNode( category );
      parentNode.add( node );
      ((DefaultTreeModel)categoryTree.getModel()).reload( parentNode );
      // The new node's path is built from the parent's path so the tree can scroll to it and open
      // its editor.
      TreePath path2 = path.pathByAddingChild( node );
      categoryTree.scrollPathToVisible( path2 );
      categoryTree.startEditingAtPath( path2 );
    } catch( AppException ex) {
      ExMessage.show( rootPane, ex );
    }
  }
  
  /**
   * Double-click handler for the product table that acts on the selected cell. Column 2 removes
   * the product after a yes/no confirmation, column 1 opens its detail panel, and other columns do
   * nothing.
   */
  private void handleTableClick()
  {
  int row = productTable.getSelectedRow();
  int col = productTable.getSelectedColumn();
  Producto product;
  
    if( col == 2 ) {
      // Cancel product.
      if( JOptionPane.showConfirmDialog( rootPane, Message.bundle.getText("sure remove article"), 
          Message.bundle.getText("remove"), JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION ) {
        return;
      }
      try {
        product = (Producto)productTableModel.getItem(row);
        // The product is removed through DataService with the current session, then from the
        // model, and the table is refreshed.
        DataService service = new DataService( product, AppContext.session );
        service.remove();
        productTableModel.removeItem( product );
        productTable.tableChanged( new TableModelEvent(productTableModel));
        JOptionPane.showMessageDialog(rootPane, Message.bundle.format("product has been delete", new Object[]{ product }));
      } catch( AppException ex ) {
        ExMessage.show( rootPane, ex );
      }
    } else if( col == 1 ) {
      // Details.
      product = (Producto)productTableModel.getItem( row );
      ProductPanel2 panel = new ProductPanel2( product );
      panel.setVisible( true );
      // A non-null result is the edited product and is put back into the model; a null result
      // leaves the row as it was.
      if( panel.getResult() != null ) {
        productTableModel.put(panel.getResult());
        productTable.tableChanged(new TableModelEvent( productTableModel ));
      }
    }
  }
  
  /**
   * Uses the search field text within the selected category, or across all products when the root
   * or nothing is selected.
   */
  private void searchProducts()
  {
    Categoria category = null;
    TreePath path = categoryTree.getSelectionPath();
    if( path != null && path.getPathCount() >= 2 ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      category = (Categoria)node.getUserObject();
    }
    loadProducts( category, productSearchField.getText());
  }
  
  /**
   * Opens the SAT catalog search. The catalog is created and run on first use and kept in
   * AppContext, so later searches reuse it. A chosen entry is looked up by code and fills
   * selectedSatCode and both SAT fields. Lookup errors are only logged, not shown.
   */
  private void openSatCodeSearch()
  {
    if( AppContext.satCodeCatalog == null ) {
      AppContext.satCodeCatalog = new SatCodeCatalog();
      AppContext.satCodeCatalog.run();
    }
    ProductSearchDialog dlg = new ProductSearchDialog( AppContext.satCodeCatalog.getItems());
    dlg.setVisible( true );
    // Closing the dialog without a choice keeps the current SAT code.
    if( dlg.getSelected() == null ) {
      return;
    }
    try {
      selectedSatCode = CatSatProducto.findByCode(((SatCodeSelection)dlg.getSelected()).getCode());
      satCodeField.setText( selectedSatCode.getCode());
      satKeyField.setText( selectedSatCode.getDescription());
    } catch( AppException ex) {
      Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
    }
  }
  /**
   * Sets selectedSatCode from a selection's code. If the lookup returns null (unknown code) or the
   * selection itself is null, both fields are cleared and selectedSatCode ends up null.
   */
  private void setSatCodeFromSearch( SatCodeSelection selection )
  {
    try {
      if( selection != null ) {
        selectedSatCode = CatSatProducto.findByCode(selection.getCode());
        if( selectedSatCode != null ) {
          satCodeField.setText(selectedSatCode.getCode());
          satKeyField.setText( selectedSatCode.getDescription());
        } else {
          satCodeField.setText( "" );
          satKeyField.setText( "" );
        }
      } else {
        selectedSatCode = null;
        satCodeField.setText( "" );
        satKeyField.setText( "" );
      }
    } catch( AppException ex) {
      ExMessage.show( rootPane, ex);
    }
  }
  
  /**
   * Applies selectedSatCode to the selected table rows, or to every row in the table when none is
   * selected, all within one inTransaction call. Afterwards the table is reloaded from the tree
   * selection and the search text, so a single product shown by addProductFromSearch is replaced
   * by that search's results.
   */
  private void assignSatCode()
  {
  final int[]  rows;
  
    if( selectedSatCode == null ) {
      JOptionPane.showMessageDialog( rootPane, Message.bundle.getText( "select sat code" ));
      return;
    }
    // OK_OPTION and YES_OPTION share the same value in JOptionPane, so a Yes answer passes this
    // check.
    if( JOptionPane.showConfirmDialog( null, 
        Message.bundle.getText( "sure assign sat code" ),
        Message.bundle.getText("sat code"), JOptionPane.YES_NO_OPTION ) 
        != JOptionPane.OK_OPTION ) {
      return;
    }
    // Rows are captured in a final local so the lambda can read them.
    rows = productTable.getSelectedRows();
    try {
      AppContext.persistence.inTransaction(em -> {
        if (rows.length == 0) {
          // With no selection, the raw item list is cast to Producto so that every row gets the
          // code.
          List<Producto> tableModel = (List<Producto>) (List) productTableModel.getItems();
          for (Producto product : tableModel) {
            product.changeSatCode(selectedSatCode, AppContext.session, em);
            em.merge(product);
          }
        } else {
          for (int i = 0; i < rows.length; i++) {
            Producto product = (Producto) productTableModel.getItem(rows[i]);
            product.changeSatCode(selectedSatCode, AppContext.session, em);
            em.merge(product);
          }
        }
      });

      // Reloads the table so it shows the stored codes.
      searchProducts();
    } catch( AppException ex) {
      ExMessage.show( rootPane, ex );
    }
  }
  
  /**
   * Deletes the selected category through CategoryService after checking that a non-root node is
   * selected, removes its node, and moves the selection to the parent. editingCategory is held for
   * the whole step, so that selection change does not reload products, and it is reset in finally.
   */
  private void deleteCategory()
  {
    TreePath path = categoryTree.getSelectionPath();
    if( path == null ) {
      JOptionPane.showMessageDialog( rootPane, Message.bundle.getText( "select category" ));
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    if(node.equals( rootNode )) {
      JOptionPane.showMessageDialog( rootPane, Message.bundle.getText( "select category" ));
      return;
    }
    editingCategory = true;
    try {
      Categoria category = (Categoria)node.getUserObject();
      CategoryService.delete( category );
      // Actualizar tree:
      ((DefaultTreeModel)categoryTree.getModel()).removeNodeFromParent( node );
      ((DefaultTreeModel)categoryTree.getModel()).reload( node.getParent());
      categoryTree.setSelectionPath( path.getParentPath());
      JOptionPane.showMessageDialog( rootPane, Message.bundle.format( "category has been deleted", new Object[]{ category }));
    } catch( AppException ex) {
      ExMessage.show( rootPane, ex );
    } finally {
      editingCategory = false;
    }
  }
  
  /**
   * Edit current category in the category tree,
   * in other case if nothing is selected do nothing.
   */
  private void editCategory()
  {
  TreePath path;
  DefaultMutableTreeNode node;
  
    path = categoryTree.getSelectionPath();
    if( path == null ) {
      return;
    }
    node = (DefaultMutableTreeNode)path.getLastPathComponent();
    Object cat = node.getUserObject();
    if( cat instanceof String ) {
      // Only Categoria nodes can be edited.
      return;
    }
    Categoria category = (Categoria)cat;
    // getResult is read right after setVisible returns. A non-null result replaces the node's
    // category and the node is redrawn, but the product table is not reloaded.
    CategoryEditor edit = new CategoryEditor( category );
    edit.setVisible( true );
    cat = edit.getResult();
    if( cat != null ) {
      node.setUserObject( cat );
      ((DefaultTreeModel)categoryTree.getModel()).nodeStructureChanged(node);
    }
  }
  
  /**
   * Load all categories to the category tree.
   */
  private void loadCategoryTree() 
  {
    try {
      addCategoryNodes( Categoria.getRoots(), rootNode );
    } catch( AppException ex ) {
      ExMessage.show( rootPane, ex );
    }
    // The root row is expanded even when loading failed, so the top-level categories are visible.
    categoryTree.expandRow( 0 );
  }
  
  /**
   * Busca un producto y lo muestra como único elemento de la tabla.
   */
  private void addProductFromSearch()
  {
    // The dialog opens with empty search text and the default price list.
    InventorySearchDialog dialog = new InventorySearchDialog( "", priceList );

    dialog.setVisible( true );
    if( dialog.isAccepted()) {
      productTableModel.clear();
      productTableModel.addItem( dialog.getSelectedProduct());
      productTable.tableChanged( new TableModelEvent(productTableModel));
    }
  }
  
  /**
   * Reloads the product table for a newly selected category unless editingCategory is set. The
   * root node holds a String, so the cast throws ClassCastException; it is caught, and selecting
   * the root leaves the table as it was.
   */
  class CategorySelectionListener implements TreeSelectionListener 
  {
    @Override
    public void valueChanged( TreeSelectionEvent event )
    {
      TreePath path = event.getPath();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      try {
        Categoria category = (Categoria)node.getUserObject();
        if( category != null && !editingCategory ) {
          loadProducts( (Categoria)category, "" );
        }
      } catch( ClassCastException ex ) {
      }
    }
  }
  
  // <editor-fold defaultstate="collapsed" desc="NetBeans generated code">
  private void initComponents() {

    // Generated layout: a top row holds the category toolbar, the product search field, the SAT
    // code field, the SAT description and the assign toolbar, with a split pane below holding the
    // tree on the left and the product table on the right.
    toolBar = new javax.swing.JToolBar();
    addCategoryButton = new javax.swing.JButton();
    deleteCategoryButton = new javax.swing.JButton();
    splitPane = new javax.swing.JSplitPane();
    treeScrollPane = new javax.swing.JScrollPane();
    categoryTree = new javax.swing.JTree();
    productScrollPane = new javax.swing.JScrollPane();
    productTable = new com.fenvolio.propsui.components.CashCutTable();
    assignToolBar = new javax.swing.JToolBar();
    assignButton = new com.fenvolio.propsui.components.ActionButton();
    productSearchField = new com.fenvolio.propsui.components.TextField();
    satCodeField = new com.fenvolio.propsui.components.TextField();
    productLabel = new com.fenvolio.propsui.components.CaptionLabel2();
    satCodeLabel = new com.fenvolio.propsui.components.CaptionLabel2();
    satKeyField = new com.fenvolio.propsui.components.InfoLabel();

    toolBar.setRollover(true);

    addCategoryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/fenvolio/bspos/image/plus.png"))); // NOI18N
    addCategoryButton.setFocusable(false);
    addCategoryButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    addCategoryButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolBar.add(addCategoryButton);

    deleteCategoryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/fenvolio/bspos/image/delete.png"))); // NOI18N
    deleteCategoryButton.setFocusable(false);
    deleteCategoryButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    deleteCategoryButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    toolBar.add(deleteCategoryButton);

    // The tree side starts 200 pixels wide.
    splitPane.setDividerLocation(200);

    // Placeholder model; initialize replaces this tree and its model.
    javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
    categoryTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
    treeScrollPane.setViewportView(categoryTree);

    splitPane.setLeftComponent(treeScrollPane);

    productScrollPane.setViewportView(productTable);

    splitPane.setRightComponent(productScrollPane);

    assignToolBar.setRollover(true);

    assignButton.setFocusable(false);
    assignButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    assignButton.setText("assign");
    assignButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    assignToolBar.add(assignButton);

    productLabel.setText("product:");

    satCodeLabel.setText("sat code:");

    satKeyField.setText("sat key");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // Fixed widths: search field 180, SAT code 88, description 205. The flexible gap pushes the
    // assign toolbar to the right edge.
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(splitPane)
          .addGroup(layout.createSequentialGroup()
            .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(productLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(productSearchField, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(satCodeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(satCodeField, javax.swing.GroupLayout.PREFERRED_SIZE, 88, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(satKeyField, javax.swing.GroupLayout.PREFERRED_SIZE, 205, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, Short.MAX_VALUE)
            .addComponent(assignToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addContainerGap())
    );
    // Both toolbars are 35 high; the split pane takes the remaining height, preferring 537.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
          .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(productLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(productSearchField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(satCodeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(satCodeField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(satKeyField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(assignToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
        .addContainerGap())
    );

    pack();
  }// </editor-fold>//GEN-END:initComponents



  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton addCategoryButton;
  private com.fenvolio.propsui.components.ActionButton assignButton;
  private javax.swing.JToolBar assignToolBar;
  /**
   * Reassigned in initialize to the editable subclass.
   */
  private javax.swing.JTree categoryTree;
  private javax.swing.JButton deleteCategoryButton;
  private com.fenvolio.propsui.components.CaptionLabel2 productLabel;
  private com.fenvolio.propsui.components.TextField productSearchField;
  private javax.swing.JScrollPane productScrollPane;
  private com.fenvolio.propsui.components.CashCutTable productTable;
  private com.fenvolio.propsui.components.TextField satCodeField;
  private com.fenvolio.propsui.components.CaptionLabel2 satCodeLabel;
  /**
   * Shows the description of selectedSatCode.
   */
  private com.fenvolio.propsui.components.InfoLabel satKeyField;
  private javax.swing.JSplitPane splitPane;
  private javax.swing.JToolBar toolBar;
  private javax.swing.JScrollPane treeScrollPane;
  // End of variables declaration//GEN-END:variables
}
