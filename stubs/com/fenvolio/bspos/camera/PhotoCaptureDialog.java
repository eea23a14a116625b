/*
 * STAND-IN for the camera capture window (com.fenvolio.bspos.camera.PhotoCaptureDialog): the camera is not
 * rebuilt. "Taking" the photo reads the image file that the setting "camera image" names; the dialog shows
 * it with accept and cancel, and on accept hands its bytes over. See README, "Stand-ins".
 */
package com.fenvolio.bspos.camera;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Modal capture window: the photo taken, accept or cancel. */
public class PhotoCaptureDialog extends JDialog {

    private ByteArrayOutputStream photo;
    private boolean accepted;

    public PhotoCaptureDialog() {
        setModal(true);
        setTitle(Basic.bundle.translate("take photo"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel view = new JLabel("", SwingConstants.CENTER);
        JButton acceptButton = new JButton(Basic.bundle.translate("accept"));
        JButton cancelButton = new JButton(Basic.bundle.translate("cancel"));
        String path = AppContext.settings.get("camera image");
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                throw new IllegalArgumentException(path);
            }
            photo = new ByteArrayOutputStream();
            photo.write(data);
            double scale = Math.min(1.0, Math.min(320.0 / image.getWidth(), 240.0 / image.getHeight()));
            view.setIcon(new ImageIcon(image.getScaledInstance((int) (image.getWidth() * scale),
                    (int) (image.getHeight() * scale), Image.SCALE_SMOOTH)));
        } catch (Exception ex) {
            view.setText(Basic.bundle.translate("camera not available") + ": " + path);
            acceptButton.setEnabled(false);
        }
        acceptButton.addActionListener(e -> { accepted = true; dispose(); });
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);
        getContentPane().add(view, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    public boolean isAccepted() {
        return accepted;
    }

    /** The photo (the image file's bytes) if accepted, otherwise null. */
    public ByteArrayOutputStream getPhotoStream() {
        return accepted ? photo : null;
    }
}
