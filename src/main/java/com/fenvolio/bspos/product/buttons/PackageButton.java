/*
 * Button for one component of a product package, drawn by a border that shows the quantity, code,
 * description and image of the component product. A press either deletes the component or opens
 * its editing dialog, and the PackageListener is then told which component changed.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsbs.service.ProductPackageService;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

public class PackageButton extends JButton {

    private ProductoPaquete productPackage;
    private PackageListener listener;

    public PackageButton(ProductoPaquete productPackage, PackageListener listener) {
        this.productPackage = productPackage;
        this.listener = listener;
        Producto product = productPackage.getProduct();
        setBorder(new com.fenvolio.propsui.borders.PackageItemBorder(productPackage.getQuantity(), product.getCode(), product.getDescription(), product.getImage()));
        configure(product.getCode(), product.getDescription());
    }

    private void configure(String productCode, String productName) {
        // The paragraph width in the HTML tooltip wraps long descriptions at about 400 pixels.
        setToolTipText("<html><p width=\"400\">" + productCode + " " + productName + "</p></html>");
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Right click goes through the package service; any other button opens the component dialog
                if (e.getButton() == MouseEvent.BUTTON3) {
                    // Deleting uses the current session; if it fails, the error is only logged and
                    // the listener is not notified.
                    try {
                        new ProductPackageService(productPackage).delete(AppContext.session);
                        listener.onComponentChanged(productPackage);
                    } catch (AppException ex) {
                        Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                    }
                } else {
                    new PackageComponentDialog(productPackage).setVisible(true);
                    // The listener is called right after setVisible returns, whether or not
                    // anything changed in the dialog.
                    listener.onComponentChanged(productPackage);
                }
            }

        });
        // The button is not opaque, so areas the border leaves unpainted show the parent's
        // background.
        setOpaque(false);
    }

}
