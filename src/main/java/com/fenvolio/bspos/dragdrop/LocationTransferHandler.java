/*
 * Lets a JTree of locations accept dropped product lists and assigns each dropped product to the
 * location under the drop point. canImport checks only the data flavor. importData reads the drop
 * path, takes the Ubicacion from the target node and updates every product inside one persistence
 * transaction for the current branch. It then reselects the node.
 */
package com.fenvolio.bspos.dragdrop;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.category.tree.ProductDataFlavors;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.context.AppContext;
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

public class LocationTransferHandler extends TransferHandler {

    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        if(info.isDataFlavorSupported(ProductDataFlavors.PRODUCT_LIST))
            return true;
        return false;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support){
        try{
            JTree.DropLocation dropLocation = ((JTree) support.getComponent()).getDropLocation();
            TreePath dropPath = dropLocation.getPath();
            // Paths shorter than two components are rejected, so a drop on the root alone, or
            // outside any node, moves nothing.
            if(dropPath == null || dropPath.getPathCount()<2)return false;
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) dropPath.getLastPathComponent();
            Ubicacion ubicacion = (Ubicacion) parentNode.getUserObject();
            // Each product is looked up again by id inside the transaction, so every update is
            // applied to an instance loaded by that entity manager.
            List<Producto> data = (List<Producto>) support.getTransferable().getTransferData(ProductDataFlavors.PRODUCT_LIST);
            AppContext.persistence.runInTransaction(em->{
                for(Producto producto: data){
                    DataService.setUbicacion(em.find(Producto.class, producto.getId()), ubicacion, AppContext.currentBranch, em);
                }
            });
            // select the parent and then the drop node again so selection listeners reload it
            ((JTree)support.getComponent()).setSelectionPath(dropPath.getParentPath());
            ((JTree)support.getComponent()).setSelectionPath(dropPath);
            return true;
        }catch (UnsupportedFlavorException | IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, null, ex);
            return false;
        } catch (AppException e) {
            ExMessage.showError(e);
        }
        return false;
    }
}
