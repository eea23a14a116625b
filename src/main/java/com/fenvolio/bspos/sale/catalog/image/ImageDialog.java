/*
 * Shows a product image in a scrollable window, decoded from raw bytes with ImageIO. An image
 * larger than three quarters of the screen in either dimension is scaled down with its aspect
 * ratio kept. Smaller images are shown at their own size. Missing or undecodable data shows a
 * translated "no image" text in a fixed-size area instead.
 */
package com.fenvolio.bspos.sale.catalog.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

/**
 * Muestra la imagen de un producto en grande: a su tamano, o reducida para caber en la pantalla.
 * Se cierra con Escape o con el boton de cerrar.
 */
public class ImageDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    private final JLabel imageLabel = new JLabel("", SwingConstants.CENTER);

    /** @param data la imagen (PNG, JPEG, GIF o BMP); sin datos legibles muestra "no image" */
    public ImageDialog(byte[] data) {
        // Null for null, empty or undecodable data, which takes the placeholder branch.
        Image image = read(data);
        if (image != null) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            int maxWidth = screen.width * 3 / 4;
            int maxHeight = screen.height * 3 / 4;
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            // The smaller of the two ratios keeps the aspect ratio, and the cap at 1 means small
            // images are never enlarged. For a 4000x2000 image on a 1920x1080 screen, the limits
            // are 1440x810, the ratios 0.36 and 0.405, and the scale 0.36, giving 1440x720.
            double scale = Math.min(1d, Math.min((double) maxWidth / width, (double) maxHeight / height));
            if (scale < 1d) {
                image = image.getScaledInstance((int) Math.round(width * scale), (int) Math.round(height * scale),
                        Image.SCALE_SMOOTH);
            }
            imageLabel.setIcon(new ImageIcon(image));
        } else {
            imageLabel.setText(Basic.bundle.translate("no image"));
            // The placeholder gets a fixed size so the packed window is not just the width of the
            // text.
            imageLabel.setPreferredSize(new Dimension(300, 200));
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(imageLabel), BorderLayout.CENTER);
        // Keeps the window usable when the image is very small.
        setMinimumSize(new Dimension(240, 180));
        pack();
        completeSetup();
    }

    @Override
    protected String getWindowTitle() {
        return Basic.bundle.translate("image");
    }

    private static Image read(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // ImageIO.read returns null when no installed reader recognises the data, and the
            // constructor treats that the same as no data.
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException ex) {
            // A read error is logged and treated as no image, so the dialog still opens.
            Logger.getGlobal().log(Level.WARNING, ex.getMessage(), ex);
            return null;
        }
    }
}
