/*
 * Builds a grid panel with one colored button per product tag. Clicking a button passes that tag
 * and the product to ProductTagService.updateTag and then calls refreshTags on the owning
 * ProductPanel. Each button's background is decoded from the tag's color string. Its text color is
 * picked from that background's brightness so the name stays readable.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoEtiqueta;
import com.fenvolio.propsbs.service.ProductTagService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TagButtons {

    public static JPanel createPanel(List<ProductoEtiqueta> productTags, Producto product, ProductPanel pPanel) {
        // Zero rows with five columns lets GridLayout add rows as needed; for example, 7 tags give
        // two rows, the second holding 2 buttons.
        JPanel panel = new JPanel(new GridLayout(0, 5, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        for (ProductoEtiqueta productTag : productTags) {
            Etiqueta tag = productTag.getTag();
            JButton button = createButton(tag, product, pPanel);
            panel.add(button);
        }

        return panel;
    }

    private static JButton createButton(Etiqueta tag, Producto product, ProductPanel pPanel) {
        // Color.decode throws NumberFormatException for a string it cannot parse, and that
        // exception leaves createPanel uncaught.
        Color tagColor = Color.decode(tag.getColor());

        JButton button = new JButton();
        button.setOpaque(true);
        button.setBackground(tagColor);
        button.setPreferredSize(new Dimension(120, 25)); // Estandarizar tamaño
        button.setText(tag.getName());
        button.setToolTipText(tag.getName());
        button.addActionListener(e -> {
            try {
                // If the service throws AppException, the error goes to the global logger and
                // refreshTags is skipped, so the panel keeps showing its previous tags.
                ProductTagService.updateTag(tag, product);
                pPanel.refreshTags();
            } catch (AppException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setVerticalAlignment(SwingConstants.CENTER);

        // Texto blanco sobre fondos oscuros y negro sobre fondos claros
        Color textColor = isDarkColor(tagColor) ? Color.WHITE : Color.BLACK;
        button.setForeground(textColor);

        return button;
    }

    private static boolean isDarkColor(Color color) {
        // Calcula el nivel de luminosidad para determinar si el color es oscuro
        double brightness = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255;
        return brightness < 0.5;
    }
}
