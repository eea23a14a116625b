/*
 * Button that shows one product of a package through its border, with the code and description in
 * a wrapped tooltip; a left mouse press hands its package entry to the listener.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPaquete;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

public class ProductButton extends JButton {

    private ProductoPaquete productPackage;
    private PackageListener listener;

    public ProductButton(ProductoPaquete productPackage, PackageListener listener) {
        this.productPackage = productPackage;
        this.listener = listener;
        Producto product = productPackage.getProduct();
        setBorder(new com.fenvolio.propsui.borders.ProductBorder(product.getCode(), product.getDescription(), product.getImage()));
        configure(product.getCode(), product.getDescription());
    }

    private void configure(String productCode, String productName) {
        setToolTipText("<html><p width=\"400\">" + productCode + " " + productName + "</p></html>");
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the left button notifies, and right or middle presses do nothing. Because
                // this is handled on mouse press, keyboard activation of the button does not reach
                // the listener.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    listener.onComponentChanged(productPackage);
                }
            }

        });
        setOpaque(false);
    }

}
