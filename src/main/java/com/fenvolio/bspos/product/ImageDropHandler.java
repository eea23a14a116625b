/*
 * Takes an image file dropped on a product's label, re-encodes it as PNG and stores it as that
 * product's image. The label must carry two client properties: "product", the DataService holding
 * the product, and "panel", the ProductPanel used to save a product not yet stored. After storing,
 * it publishes a change for the product and redraws the label border from the same bytes.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.sync.ChangeNotifier;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

public class ImageDropHandler extends TransferHandler {

    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        // Only drops that offer a file list are accepted; other flavors are refused before
        // importData is reached.
        if (info.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        try {
            JLabel lbl = (JLabel) info.getComponent();
            List<File> files;
            files = (List<File>) info.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (files.isEmpty()) {
                return false;
            }
            // Only the first dropped file is used, and any others are ignored.
            File file = files.get(0);
            // Integer division makes this a whole-kilobyte check: 256,000 bytes gives 250 and
            // passes, while 257,024 bytes gives 251 and is refused.
            if (file.exists() && file.length() / 1024 > 250) {
                JOptionPane.showMessageDialog(null, Message.messages.translate("forbidden image great than") + " " + (250.0) + "KB");
                return false;
            }
            // ImageIO.read returns null when no installed reader understands the file, so
            // non-image files end the import here.
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                return false;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Whatever the source format was, the stored bytes are PNG.
            ImageIO.write(image, "png", bytes);
            try {
                DataService data = (DataService) lbl.getClientProperty("product");
                // A product that was never stored is saved before the image is attached
                if (data.getProduct() == null) {
                    ((ProductPanel) lbl.getClientProperty("panel")).saveProduct();
                }
                data.setImage(bytes.toByteArray());
                ChangeNotifier.notifyChange(true, data.getProduct());
                lbl.setBorder(new com.fenvolio.propsui.border.ImageBorder(bytes.toByteArray()));
            } catch (AppException ex) {
                ExMessage.show(ex);
            }
        } catch (UnsupportedFlavorException | IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        }
        return true;
    }
}
