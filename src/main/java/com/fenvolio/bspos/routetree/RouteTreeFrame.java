/*
 * Window that lists clients in a tree grouped by route and prints barcode slips for them.
 * Construction lays out the widgets, swaps the placeholder model for one rooted at a translated
 * route label, installs RouteTreeCellRenderer, fills the tree from the client and sale queries and
 * expands the root. Below the root, each route node holds ClientLastSale children, and a final
 * unsaved route named Sin ruta holds clients with no route. The print button acts on the selected
 * node: a client prints one slip, and a route prints every client in it after confirmation.
 */
package com.fenvolio.bspos.routetree;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RouteTreeFrame extends FormFrame {

	private DefaultMutableTreeNode rootNode;
	private JScrollPane treeScroll;
	private JToolBar toolBar;
	private JTree tree;
	private ActionButton printButton;

	public RouteTreeFrame() throws AppException {
		super();
		init();
	}

	private void init() {
		initComponents();
		// Replaces the placeholder "root" model from initComponents; loadTree adds nodes under
		// this node, so it must exist first.
		rootNode = new DefaultMutableTreeNode(Basic.instance.get("route"));
		tree.setModel(new DefaultTreeModel(rootNode));
		tree.setCellRenderer(new RouteTreeCellRenderer());
		Basic.translate(getComponents());
		pack();

		loadTree();

		// Expanding row 0, the root, shows the route nodes while their clients stay collapsed.
		tree.expandRow(0);

	}

	private void initComponents() {

		treeScroll = new JScrollPane();
		tree = new JTree();
		toolBar = new JToolBar();
		printButton = new ActionButton();

		DefaultMutableTreeNode tn = new javax.swing.tree.DefaultMutableTreeNode("root");
		tree.setModel(new DefaultTreeModel(tn));
		treeScroll.setViewportView(tree);

		toolBar.setRollover(true);

		printButton.setFocusable(false);
		printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		printButton.setText("print barcode");
		printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		printButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				printBarcode(evt);
			}
		});
		toolBar.add(printButton);

		GroupLayout l = new GroupLayout(getContentPane());
		getContentPane().setLayout(l);
		l.setHorizontalGroup(
			l.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(l.createSequentialGroup().addContainerGap()
			.addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(treeScroll, GroupLayout.DEFAULT_SIZE, 537, 32767)
						.addGroup(GroupLayout.Alignment.TRAILING, l.createSequentialGroup().addGap(0, 0, 32767).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
		l.setVerticalGroup(
			l.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, l.createSequentialGroup().addContainerGap().addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(treeScroll, GroupLayout.DEFAULT_SIZE, 445, 32767).addContainerGap()));

		pack();
	}

	private void printBarcode(ActionEvent evt) {
		TreePath p = tree.getSelectionPath();
		if (p == null) {
			JOptionPane.showMessageDialog(rootPane, Message.instance.get("select row"));
			return;
		}
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) p.getLastPathComponent();
		Object userObject = selectedNode.getUserObject();
		// A String payload is the root label, which has nothing to print.
		if (userObject instanceof String) {
			return;
		}else if(userObject instanceof ClientLastSale) {
			try {
				ClientLastSale cls = (ClientLastSale) userObject;
				MainFrame.cashDrawer.print(new PlazoFactory(cls.getClient(), AppContext.instance));
			} catch (PrintException ex) {
				ExMessage.show(rootPane, ex);
			}
		}else if(userObject instanceof Ruta) {
			int ok = JOptionPane.showConfirmDialog(rootPane, Message.instance.get("sure print all barcode in route"), Message.instance.get("barcode print"), JOptionPane.OK_CANCEL_OPTION);
			if(ok!=JOptionPane.OK_OPTION)
				return;
			try {
				// An empty route prints nothing. Printing stops at the first PrintException:
				// clients printed before it stay printed and the rest are skipped.
				for (int i = 0; i < selectedNode.getChildCount(); i++) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
					// Every child of a route node is a client node built by loadTree, so this cast
					// holds.
					ClientLastSale cls = (ClientLastSale) child.getUserObject();
					MainFrame.cashDrawer.print(new PlazoFactory(cls.getClient(), AppContext.instance));
				}
			} catch (PrintException ex) {
				ExMessage.show(rootPane, ex);
			}
		}
	}

	private void loadTree() {
		try {
			// Clients come grouped by route; a new route node starts whenever the route changes
			Ruta r = null;
			DefaultMutableTreeNode ruta = null;
			// The double cast only relabels the element type and checks no element. Grouping
			// relies on the query returning clients ordered by route: routes A, A, B, A would give
			// nodes A, B and a second A.
			for (Cliente c : (List<Cliente>) (List) Cliente.findWithRuta()) {
				if (r == null || !r.equals(c.getRuta())) {
					r = c.getRuta();
					ruta = new DefaultMutableTreeNode(r);
					rootNode.add(ruta);
				}
				// Each client node asks for that client's last sale date, so loading runs one such
				// query per client.
				ruta.add(new DefaultMutableTreeNode(new ClientLastSale(Venta.findLastSaleDate(c), c)));
			}
			// This route is never saved; it only labels the group of clients without a route, and
			// selecting it prints through the same route branch.
			Ruta rutaEJ = new Ruta();
			rutaEJ.setName("Sin ruta");
			DefaultMutableTreeNode ruta2 = new DefaultMutableTreeNode(rutaEJ);
			rootNode.add(ruta2);
			for (Cliente c : (List<Cliente>) (List) Cliente.findWithoutRuta()) {
				ruta2.add(new DefaultMutableTreeNode(new ClientLastSale(Venta.findLastSaleDate(c), c)));
			}
		} catch (AppException ex) {
			// A query failure shows the error and keeps whatever nodes were already added.
			ExMessage.show(rootPane, ex);
		}
	}
}
