/*
 * Receives product drops on the department tree: a drop is accepted when the data offers the
 * product list flavor, and the products are moved to the department under the drop point. All
 * moves run in one transaction. The target node is then reselected so the frame's selection
 * listener reloads the table.
 */
package com.fenvolio.bspos.department.tree;

import com.fenvolio.bspos.category.tree.ProductDataFlavors;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

public class ProductDropHandler extends TransferHandler {

    @Override
    public boolean canImport(TransferSupport support) {
        // Only the flavor is checked; whether the target is a department is checked on drop.
        if (support.isDataFlavorSupported(ProductDataFlavors.PRODUCT_LIST)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean importData(TransferSupport ts) {
        try {
            JTree tree = (JTree) ts.getComponent();
            DefaultMutableTreeNode node;
            JTree.DropLocation dl = (JTree.DropLocation) tree.getDropLocation();
            TreePath path = dl.getPath();
            // A drop on nothing or on the root node is refused.
            if (path == null || path.getPathCount() < 2) {
                return false;
            }
            node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Departamento dept  = (Departamento)node.getUserObject();
            List<Producto> productos = (List<Producto>) ts.getTransferable().getTransferData(ProductDataFlavors.PRODUCT_LIST);
            // Each product is loaded fresh by id and moved under the current user, so all of them
            // change in the same transaction.
            AppContext.transactions.execute((em)->{
            for (Producto producto : productos) {
                Producto persistedProduct = em.find(Producto.class, producto.getId());
                persistedProduct.changeDepartment(dept, AppContext.currentUser, em );
                em.merge(persistedProduct);
            }            
            });
            //Reselecciona el departamento para recargar sus productos
            tree.setSelectionPath(path.getParentPath());
            // Selecting the parent first makes this selection a real change, so the frame's
            // listener fires and reloads the department's products.
            tree.setSelectionPath(path);
        } catch (UnsupportedFlavorException | IOException ex) {
            // Unreadable transfer data is logged and the drop reports failure.
            Logger.getGlobal().log(Level.SEVERE, null, ex);
            return false;
        } catch (AppException ex) {
            // A failed move is shown to the user and the drop reports failure.
            ExMessage.show(ex);
            return false;
        }
        return true;
    }

}
