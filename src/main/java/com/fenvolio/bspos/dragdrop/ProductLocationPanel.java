/*
 * Lets the user keep a tree of storage locations on the left and browse, edit and delete products
 * on the right, with image drops onto products handled by ProductTransferHandler. Selecting a
 * location node loads that location's products into the table through loadProducts. Pressing Enter
 * in the search box reruns the query with the typed words, limited to the selected location, or
 * across all products when nothing below the root is selected. Locations are created, renamed in
 * place, edited in a dialog and deleted through DataService, and each change is mirrored in the
 * DefaultTreeModel. The supressLoad flag is shared between these actions and the selection
 * listener so that selection changes caused by adding or deleting a node do not reload the table.
 */
package com.fenvolio.bspos.dragdrop;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.location.LocationEditDialog;
import com.fenvolio.bspos.product.ProductListTableModel;
import com.fenvolio.bspos.product.ProductPanel2;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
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
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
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

public class ProductLocationPanel extends FormFrame
{

	private JButton btnAddLoc;
	private JButton btnDeleteLoc;
	private CashCutTable productTable;
	private JScrollPane treeScroll;
	private JScrollPane tableScroll;
	private JSplitPane splitPane;
	private JToolBar toolBar;
	private CaptionLabel2 lblProduct;
	private JTree locationTree;
	/**
	 * Holds the translated root label as a String user object, while each location node below it
	 * holds an Ubicacion, which is why several methods check path depth or the object type before
	 * casting.
	 */
	private DefaultMutableTreeNode rootNode;
	
	private TextField txtSearch;
	private ProductListTableModel tableModel;
	private DefaultTreeCellEditor cellEditor;
	/**
	 * Location being renamed in place: set by isPathEditable when an edit starts, then used and
	 * cleared by saveEditedLocation or by the cancel listener.
	 */
	private Ubicacion editingLocation;
        /**
         * While true, the selection listener skips loading products; set by addLocation and
         * deleteLocation, and cleared when an edit stops or is cancelled, or in deleteLocation's
         * finally block.
         */
        private boolean supressLoad;

	public ProductLocationPanel()
	{
		init();
	}

	private void init()
	{
		// buildLayout must run first because it creates the scroll panes, table, buttons and
		// search field used below; the placeholder tree it builds is replaced here.
		buildLayout();
		// TREE Initialization
		rootNode = new DefaultMutableTreeNode(Basic.instance.translate("root"));
		locationTree = new JTree(rootNode) {

			@Override
			public boolean isPathEditable(TreePath path) 
			{
				if(path==null) return false;
				// Only nodes below the root are editable: a path [root, A] has a count of 2 and
				// passes, while the root alone has a count of 1; a node labelled SYS stays
				// read-only. As a side effect, the edited Ubicacion is remembered for
				// saveEditedLocation.
				if(path.getPathCount()>=2)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
					if(node.getUserObject().toString().equals("SYS"))
						return false;
					editingLocation = (Ubicacion)node.getUserObject();
					return true;
				}
				return false;
			}
		};
		locationTree.setModel(new DefaultTreeModel(rootNode));
		// Puts the new tree into the scroll pane in place of the placeholder tree from
		// buildLayout.
		treeScroll.setViewportView(locationTree);
		
		CellEditorListener cellEditLis = new CellEditorListener()
		{
			@Override
			public void editingStopped(ChangeEvent e) 
			{
				// Fires when an in-place edit is committed, including the one that addLocation
				// starts for a new location.
				saveEditedLocation();
			}

			@Override
			public void editingCanceled(ChangeEvent e) 
			{
				// Cancelling keeps the stored name and re-enables the product loading that
				// addLocation suspended.
				editingLocation = null;
				supressLoad = false;	
			}
		};
		
		// TABLE Initialization
		tableModel = new ProductListTableModel();
		productTable.setModel(tableModel);		
		tableModel.configureTable(productTable);
		
		// Drag and drop Initialization
		productTable.setDropMode(DropMode.USE_SELECTION);
		productTable.setDragEnabled(true);
		productTable.setTransferHandler(new ProductTransferHandler());
		DefaultTreeCellRenderer defRenderer = new DefaultTreeCellRenderer();
		DefaultCellEditor defEditor = new DefaultCellEditor(new JTextField());
		// The editor takes the same renderer as the tree so its text field lines up with the
		// rendered icon.
		cellEditor = new DefaultTreeCellEditor(locationTree, defRenderer, defEditor);
		cellEditor.addCellEditorListener(cellEditLis);
		// Single selection lets every action work from getSelectionPath alone.
		locationTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		locationTree.addTreeSelectionListener(new LocationSelectionListener());
		locationTree.setCellRenderer(defRenderer);
		locationTree.setCellEditor(cellEditor);
		locationTree.setEditable(true);
		locationTree.setDragEnabled(true);
		locationTree.setTransferHandler(new LocationTransferHandler());
		
		// Put translations
		Basic.translateComponents(getComponents());
		pack();
		
		btnAddLoc.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{	
				addLocation();
			}
		});
		btnDeleteLoc.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				deleteLocation();
			}

		});
		
		productTable.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				// Single clicks only select; a double-click acts on the column that was clicked.
				if (e.getClickCount() < 2) return;
				handleProductClick();
			}
		});
		txtSearch.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				// Only Enter runs the search; focus and selection are restored so the next query
				// can be typed over the old one.
				if (e.getKeyCode() != KeyEvent.VK_ENTER) return;
				searchProducts();
				txtSearch.requestFocusInWindow();
				txtSearch.selectAll();
			}
		});
		
		locationTree.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() < 2) return;
				editLocation();
			}
		});
		// Fills the tree once all listeners and handlers are in place.
		loadLocationTree();
	}
	
	/**
	 * Creates and arranges the widgets: the toolbar with add and delete buttons, the caption and
	 * the search field share one row, and below them a split pane holds the location tree, 200
	 * pixels wide at first, and the product table.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void buildLayout()
	{
		toolBar = new JToolBar();
		btnAddLoc = new JButton();
		btnDeleteLoc = new JButton();
		splitPane = new JSplitPane();
		treeScroll = new JScrollPane();
		locationTree = new JTree();
		tableScroll = new JScrollPane();
		productTable = new CashCutTable();
		txtSearch = new TextField();
		lblProduct = new CaptionLabel2();

		toolBar.setRollover(true);

		btnAddLoc.setIcon(new ImageIcon(getClass().getResource("/com/fenvolio/bspos/image/plus.png"))); // NOI18N
		btnAddLoc.setFocusable(false);
		btnAddLoc.setHorizontalTextPosition(SwingConstants.CENTER);
		btnAddLoc.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(btnAddLoc);

		btnDeleteLoc.setIcon(new ImageIcon(getClass().getResource("/com/fenvolio/bspos/image/delete.png"))); // NOI18N
		btnDeleteLoc.setFocusable(false);
		btnDeleteLoc.setHorizontalTextPosition(SwingConstants.CENTER);
		btnDeleteLoc.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnDeleteLoc.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	                onDeleteAction(evt);
	            }
	        });
		toolBar.add(btnDeleteLoc);

		splitPane.setDividerLocation(200);

		DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("root");
		locationTree.setModel(new DefaultTreeModel(treeNode1));
		treeScroll.setViewportView(locationTree);

		splitPane.setLeftComponent(treeScroll);

		tableScroll.setViewportView(productTable);

		splitPane.setRightComponent(tableScroll);

		lblProduct.setText("product:"); // NOI18N

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 885, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(23, 23, 23)
							.addComponent(lblProduct, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addGap(0, 0, Short.MAX_VALUE)))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblProduct, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
					.addContainerGap())
		);

		pack();
	}

	private void onDeleteAction(java.awt.event.ActionEvent evt) 
	{
		// deletion is handled by the listener added in init()
	}
	
	private void saveEditedLocation()
	{
		if(editingLocation!=null)
		{
			// Names are stored in upper case: typing "shelf a" saves "SHELF A".
			String newlocation = cellEditor.getCellEditorValue().toString().toUpperCase();
			try 
			{
				editingLocation = DataService.renameLocation(newlocation, editingLocation);
				// The node gets the Ubicacion returned by DataService, so its user object stays an
				// Ubicacion, which the selection listener and searchProducts cast to; then the
				// table reloads that location's products with no search words.
				DefaultMutableTreeNode node =
					(DefaultMutableTreeNode) locationTree.getSelectionPath().getLastPathComponent();
				node.setUserObject(editingLocation);
				((DefaultTreeModel) locationTree.getModel()).nodeStructureChanged(node);
				loadProducts(editingLocation,"");
				supressLoad = false;
			} 
			catch (AppException ex) 
			{
				// When the rename fails, editingLocation still holds the object from before the
				// call, so putting it back on the node shows the old name again.
				DefaultMutableTreeNode node =
					(DefaultMutableTreeNode) locationTree.getSelectionPath().getLastPathComponent();
				node.setUserObject(editingLocation);
				((DefaultTreeModel) locationTree.getModel()).nodeChanged(node);
				supressLoad = false;
				ExMessage.show(rootPane, ex);					
			}
			editingLocation = null;
		}
	}

	private void addLocationNodes(List<Ubicacion> locAr, DefaultMutableTreeNode father) throws AppException 
	{
		// Appends one child per location in list order, giving a flat level under father; an empty
		// list adds nothing.
		for (Ubicacion l : locAr)
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(l);
			father.add(node);
		}
	}

	private void loadProducts(Ubicacion location,String palabra)
	{
		try 
		{
			// Builds a wildcard pattern from the words: "red shirt" becomes "%red%shirt%", and an
			// empty string gives "%%".
			String search = "%" + palabra.replace(" ", "%") + "%";
			List<Producto> pAr;
			// Without a location the search covers all products by text; with one it is limited to
			// that location and the session user.
			if(location==null)
				pAr = Producto.searchByText(search);
			else
				pAr = Producto.searchByLocation(search, location, Session.current.user);
			tableModel.setProducts(pAr);
			// An event built from only its source tells the table that all rows changed, so it
			// redraws from the new list.
			productTable.tableChanged(new TableModelEvent(tableModel));
		} 
		catch (AppException ex) 
		{
			ExMessage.show(rootPane, ex);				
		}
	}
	
	private void addLocation()
	{
		try 
		{
			TreePath treePath = locationTree.getSelectionPath();
			// Needs a selected node; the new location is added under it, whether that node is the
			// root or another location.
			if (treePath == null || treePath.getPathCount() < 1) return;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			String s = node.getUserObject().toString();
			if (s.equals(Basic.instance.translate("root"))) 
			{
				Object padre = null;
			}
			// Suspends product loading from selection changes while the node is added and edited;
			// the cell editor listener clears the flag.
			supressLoad = true;
			String locPre = Basic.instance.translate("location one"); 
			// The location is stored at once under a translated default name, then opened for
			// in-place editing so the user can rename it.
			Ubicacion setLoc = DataService.createLocation(locPre, Session.current.user);
			DefaultMutableTreeNode locNode = new DefaultMutableTreeNode(setLoc);
			node.add(locNode);
			((DefaultTreeModel) locationTree.getModel()).reload(node);
			TreePath finalPath = treePath.pathByAddingChild(locNode);
			locationTree.scrollPathToVisible(finalPath);
			// Starting the edit passes through isPathEditable, which records the new location in
			// editingLocation for saveEditedLocation.
			locationTree.startEditingAtPath(finalPath);
		} 
		catch (AppException ex)
		{
			ExMessage.show(rootPane, ex);		
		}
	}
	
	private void handleProductClick()
	{
		// A double-click on column 2 deletes the product after confirmation, and one on column 1
		// opens it in ProductPanel2; other columns do nothing.
		int selRow = productTable.getSelectedRow();
		int selCol = productTable.getSelectedColumn();
		if (selCol == 2) 
		{
			int opt = JOptionPane.showConfirmDialog(rootPane,
					Message.instance.translate("sure remove article"),
					Message.instance.translate("remove"),
					JOptionPane.YES_NO_OPTION);
			if (opt != JOptionPane.YES_OPTION)
			{
				return;
			}
			try 
			{
				Producto p = (Producto) tableModel.getItem(selRow);
				DataService data = new DataService(p, Session.current);
				data.deleteProduct();
				// The row leaves the model only after deleteProduct succeeds, so a failure keeps
				// it visible.
				tableModel.removeProduct(p);
				productTable.tableChanged(new TableModelEvent(tableModel));
				JOptionPane.showMessageDialog(rootPane,
						Message.instance.format("product has been delete", new Object[]{p}));
			} 
			catch (AppException ex) 
			{
				ExMessage.show(rootPane, ex);
			}
		}
		else if (selCol == 1)
		{
			Producto p = (Producto)tableModel.getItem(selRow);
			ProductPanel2 pdpanel = new ProductPanel2(p);
			pdpanel.setVisible(true);
			// The result is read as soon as setVisible returns; a null result leaves the row as it
			// was.
			if(pdpanel.getResult() != null)
			{				
				tableModel.updateProduct(pdpanel.getResult());
				productTable.tableChanged(new TableModelEvent(tableModel));
			}	
		}
	}
		
	private void searchProducts()
	{
		// Only a node below the root selects a location; with the root or nothing selected,
		// location stays null and the search covers all products.
		Ubicacion location = null;
		TreePath treePath = locationTree.getSelectionPath();
		if(treePath!=null && treePath.getPathCount()>=2)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
			location = (Ubicacion)node.getUserObject();
		}
		loadProducts(location, txtSearch.getText());
	}
		
	private void deleteLocation()
	{
		TreePath treePath = locationTree.getSelectionPath();
		if (treePath == null)
		{
			JOptionPane.showMessageDialog(rootPane, 
					Message.instance.translate("select location"));
			return;
		}
		DefaultMutableTreeNode locationNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		// The root holds a label, not a location, so it cannot be deleted.
		if (locationNode.equals(rootNode))
		{
			JOptionPane.showMessageDialog(rootPane,
					Message.instance.translate("select location"));
			return;
		}
		// Keeps the parent selection made below from reloading the table; the finally block clears
		// the flag on every path.
		supressLoad = true;
		try
		{
			Ubicacion locationObj = (Ubicacion)locationNode.getUserObject();
			// Storage is changed before the tree, so if the call fails the node stays where it is.
			DataService.deleteLocation(locationObj,Session.current.user);
			((DefaultTreeModel) locationTree.getModel()).removeNodeFromParent(locationNode);
			((DefaultTreeModel) locationTree.getModel()).reload(locationNode.getParent());
			locationTree.setSelectionPath(treePath.getParentPath());
			JOptionPane.showMessageDialog(rootPane,
					Message.instance.format("location has been deleted",
						new Object[]{locationObj}));
		} 
		catch (AppException ex) 
		{
			ExMessage.show(rootPane, ex);
		}
		finally 
		{
			supressLoad = false;
		}
	}
	
	private void editLocation()
	{
		TreePath treePath = locationTree.getSelectionPath();
		if (treePath == null) return;
		DefaultMutableTreeNode locationNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		Object userObject = locationNode.getUserObject();
		// The root's String label is skipped; only location nodes open the dialog.
		if (userObject instanceof String) return;
		Ubicacion locationObj = (Ubicacion) userObject;
		LocationEditDialog dialog = new LocationEditDialog(locationObj);
		dialog.setVisible(true);
		Object result = dialog.getResult();
		if(result != null)
		{			
			// The dialog's result replaces the node's object, and nodeStructureChanged redraws the
			// node with its new label.
			locationNode.setUserObject(result);
			((DefaultTreeModel) locationTree.getModel()).nodeStructureChanged(locationNode);
		}
	}
	
	private void loadLocationTree()
	{
		try
		{
			// The user's locations are added as one flat level under the root.
			List<Ubicacion> localizaciones = Ubicacion.findAll(Session.current.user);
			addLocationNodes(localizaciones, rootNode);
		} 
		catch (AppException ex)
		{
			ExMessage.show(rootPane, ex);		
		}
		// Runs even when loading failed, expanding the root so its children show.
		locationTree.expandRow(0);
	}
	
	/**
	 * Loads a location's products each time the selection moves to a location node, unless
	 * supressLoad is set.
	 */
	class LocationSelectionListener implements TreeSelectionListener{

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode) e.getPath().getLastPathComponent();
			try 
			{
				// The root's String label fails this cast, so selecting the root leaves the table
				// unchanged.
				Ubicacion location = (Ubicacion)node.getUserObject();
				if(location!=null && !supressLoad)
				{
					loadProducts(location,"");
				}
			} 
			catch(ClassCastException e1)
			{
				// the root node holds a label, not a location
			}
		}

	}

}
