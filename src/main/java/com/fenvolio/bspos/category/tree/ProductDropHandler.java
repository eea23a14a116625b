/*
 * Accepts product lists dropped on the category tree and moves the products to the category of the
 * node they land on. In one transaction, each product is reloaded by id, changed and merged. The
 * tree selection is then toggled so that the frame's listener reloads that category's products.
 */
package com.fenvolio.bspos.category.tree;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ProductDropHandler extends TransferHandler 
{
  @Override
  public boolean canImport( TransferSupport support )
  {
    // Only the flavor is checked here; importData checks the drop target.
    if( support.isDataFlavorSupported( ProductDataFlavors.PRODUCT_LIST_FLAVOR )) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public boolean importData( TransferSupport support )
  {
    try {   
      JTree.DropLocation dropLoc = (JTree.DropLocation)((JTree)support.getComponent()).getDropLocation();
      TreePath path = dropLoc.getPath();
      // Drops on the root, which holds no category, are refused.
      if( path == null || path.getPathCount() < 2 ) {
        return false;
      }
      DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode)path.getLastPathComponent();
      final Categoria category = (Categoria)dropNode.getUserObject();
      Transferable t = support.getTransferable();
      List<Producto> products = (List<Producto>)t.getTransferData(ProductDataFlavors.PRODUCT_LIST_FLAVOR);

      // Afterwards the selection moves to the parent and back, which fires a selection event even
      // when the node was already selected.
      AppContext.persistence.inTransaction(em -> {
        for (Producto product : products) {
          // Re-read by id so the change applies to this entity manager's instance.
          Producto productInstance = em.find(Producto.class, product.getId());
          productInstance.changeCategory(category, AppContext.session, em);
          em.merge(productInstance);
        }
      });
      ((JTree)support.getComponent()).setSelectionPath(path.getParentPath());
      ((JTree)support.getComponent()).setSelectionPath(path);
      return true;
    } catch( UnsupportedFlavorException | IOException ex ) {
      Logger.getGlobal().log( Level.SEVERE, null, ex );
    } catch( AppException ex ) {
      ExMessage.show(ex);
    }
    return false;
  }
  
}
