/*
 * Dialog that shows one product and lets the user choose, or create, its location in the current
 * branch. On construction the combo box is filled with a leading empty entry plus the branch's
 * locations, and the product's current location is preselected when there is one. The + button
 * opens LocationEditDialog and adds the new location to the list. Accepting only closes the
 * dialog; the caller reads the choice through getSelectedLocation, where null means no location.
 */
package com.fenvolio.bspos.location;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoUbicacion;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JToolBar;

public class ProductLocationDialog extends BaseDialog{
    private final ComboBox cBLocations = new ComboBox();
    private final Producto product;

    public ProductLocationDialog(Producto product) {
        this.product = product;
        buildUi();
    }

    private void buildUi(){
        try {
            setLayout(new GridBagLayout());
            GridBagConstraints gBC = new GridBagConstraints();
            ActionButton btnAccept = new ActionButton("accept");
            JToolBar toolBar = new JToolBar();
            toolBar.add(btnAccept);
            gBC.gridx = 0;
            gBC.gridy = 0;
            gBC.insets = new Insets(10, 10, 10, 10);
            // The toolbar spans all three columns and is anchored right; gridwidth goes back to 1
            // right after so later rows use single cells.
            gBC.gridwidth = 3;
            gBC.anchor = GridBagConstraints.EAST;
            add(toolBar, gBC);
            gBC.gridwidth = 1;

            gBC.gridx = 0;
            gBC.gridy++;
            add(new CaptionLabel2("product"), gBC);
            TextField tFProduct = new TextField();
            tFProduct.setEditable(false);
            tFProduct.setPreferredSize(new Dimension(250, (int) tFProduct.getPreferredSize().getHeight()));
            gBC.gridx = 1;
            gBC.weightx = 1;
            gBC.fill = GridBagConstraints.HORIZONTAL;
            add(tFProduct, gBC);
            gBC.weightx = 0;
            gBC.fill = GridBagConstraints.NONE;

            gBC.gridx = 0;
            gBC.gridy++;
            add(new CaptionLabel2("location"), gBC);
            gBC.gridx = 1;
            gBC.weightx = 1;
            gBC.fill = GridBagConstraints.HORIZONTAL;
            add(cBLocations, gBC);
            ActionButton2 btnAddLocation = new ActionButton2("+");
            gBC.weightx=0;
            gBC.gridx = 2;
            gBC.fill = GridBagConstraints.NONE;
            add(btnAddLocation, gBC);
            // Makes Enter trigger accept.
            getRootPane().setDefaultButton(btnAccept);

            btnAccept.addActionListener(this::onAccept);
            btnAddLocation.addActionListener(this::onAddLocation);

            // The null entry comes first so choosing no location is always possible.
            cBLocations.addItem(null);
            // Without a current branch no locations are loaded and the product field stays blank,
            // leaving only the empty entry.
            if(AppContext.currentBranch!=null)
                for(Object l : Ubicacion.findBySucursal(AppContext.currentBranch.id))
                    cBLocations.addItem(l);
            if(AppContext.currentBranch!=null) {
                tFProduct.setText(product.getNombre());
                ProductoUbicacion productoUbicacion = ProductoUbicacion.findByProducto(product, AppContext.currentBranch.id);
                if (productoUbicacion != null) {
                    // Preselects the product's stored location for this branch; with no record the
                    // empty entry is chosen.
                    cBLocations.setSelectedItem(productoUbicacion.getUbicacion());
                } else {
                    cBLocations.setSelectedItem(null);
                }
            }
            Basic.translateAll(getComponents());
            pack();
            setLocationRelativeTo(null);
            finishSetup();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    public Ubicacion getSelectedLocation(){
        return (Ubicacion) cBLocations.getSelectedItem();
    }

    @Override
    protected void close() {
        dispose();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.get("location");
    }

    private void onAddLocation(ActionEvent e) {
        LocationEditDialog lED = new LocationEditDialog();
        lED.setVisible(true);
        Object location = lED.getResult();
        // Only a non-null result is added and selected, and it is appended after the existing
        // locations.
        if(location!=null){
            cBLocations.addItem(location);
            cBLocations.setSelectedItem(location);
        }
    }

    private void onAccept(ActionEvent e) {
        // The dialog only closes here; the caller reads the choice afterwards through
        // getSelectedLocation.
        close();
    }

}
